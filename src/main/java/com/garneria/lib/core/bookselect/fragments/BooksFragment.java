/*
 * Shows the navigator's books as a searchable list and lets the user pick one. Each keystroke in
 * the search field runs ValueFilter, which builds the matching books off the UI thread and then
 * copies them into filteredlist, the list the adapter draws from. The adapter highlights the book
 * whose 0-based index equals the navigator's current book. A tap stores the new book, resets
 * chapter and verse to 0 and calls setNewpage(1). OnPageChangeRefresh re-reads the current book to
 * move the highlight.
 */
package com.garneria.lib.core.bookselect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.model.VerseRef;
import com.garneria.lib.core.ui.decoration.DividerDecoration;

import java.util.ArrayList;

public class BooksFragment extends CommonFragment{
    private static final String TAG = "BooksFragment";
    private RadioGroup mGroup;
    View rootView;
    /**
     * The adapter reads this list and ValueFilter.publishResults is the only place that replaces
     * its contents; it stays empty until the first filter result is published.
     */
    ArrayList<VerseRef> filteredlist = new ArrayList<>();
    private RecyclerView mlist;
    private TextWatcher mSearchTw;
    EditText editSearch;


    @Override
    public void OnPageChangeRefresh() {
        // mlist is null until onCreateView runs, so a refresh before the view exists does nothing.
        if(mlist!=null)
            ((listadapter) mlist.getAdapter()).setActivated(mcallbacks.getCurrentBook());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        rootView = inflater.inflate(R.layout.books_layout, container, false);
        mlist = (RecyclerView) rootView.findViewById(R.id.books_list);
        editSearch = (EditText) rootView.findViewById(R.id.search_edit);
        // Shows a Done action on the soft keyboard for the search field.
        editSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mlist.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerDecoration divider = new DividerDecoration(getActivity(),
                ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        // Insets each divider from the left by the divider_left_offset dimension.
        divider.setLeftOffset(getResources().getDimensionPixelOffset(R.dimen.divider_left_offset));
        mlist.addItemDecoration(divider);
        // Right after the adapter is set, it is given the navigator's current book, so the first
        // bind already highlights it.
        mlist.setAdapter(new listadapter(getActivity()));
        ((listadapter) mlist.getAdapter()).setActivated(mcallbacks.getCurrentBook());
        mSearchTw = new TextWatcher() {

            // Each text change starts a new asynchronous filter pass; Android's Filter cancels
            // earlier requests that have not yet run, so only recent text is applied.
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                ((listadapter) mlist.getAdapter()).getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The filter(null) call that follows takes the show-all branch of performFiltering, and
        // that is what first fills filteredlist.
        editSearch.addTextChangedListener(mSearchTw);
        ((listadapter) mlist.getAdapter()).getFilter().filter(null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Class that handles all book list interactions
     */
    public class listadapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * activated holds a 0-based book index, compared against bookNumber - 1 when binding.
         */
        Context mContext;
        int activated = 0;
        ValueFilter filter;

        public listadapter(Context context) {
            mContext = context;
             filter = new ValueFilter();
        }


        /**
         * We open a book on click with this function
         */
        private void openBook(int position,View view){
            // bookNumber is 1-based while the navigator's current book is 0-based, so book 40
            // becomes index 39. The highlight is then read back from the navigator, and chapter
            // and verse restart at the first one; ChaptersFragment passes 2 to setNewpage at the
            // matching step.
            mcallbacks.setCurrentBook(filteredlist.get(position).bookNumber-1);
            setActivated(mcallbacks.getCurrentBook());
            mcallbacks.setCurrentChapter(0);
            mcallbacks.setCurrentVerse(0);
            mcallbacks.setNewpage(1);
        }

        private ValueFilter getFilter(){
            return filter;
        }
        @Override
        public int getItemCount() {
            // Counts the filtered books, so rows disappear as the search narrows.
            return filteredlist.size();
        }

        /**
         * notifyDataSetChanged rebinds every row, because both the old and the new highlighted
         * rows must change colour.
         */
        public void setActivated(int newActive) {
            activated = newActive;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {


            // Only the row whose index matches activated gets the active colours. Every other row
            // is set back to inactive, which matters because recycled holders keep the previous
            // row's colours.
            if(filteredlist.get(position).bookNumber-1 != activated){
                holder.book.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_inactive));
                holder.container.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_inactive));
            }else{
                holder.book.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_active));
                holder.container.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.background_active));
            }
            boolean highlightNumber;
            // Books whose 0-based index is below books_count get the highlighted number style. With
            // books_count 39, book 39 (index 38) is highlighted and book 40 is not. The string must
            // parse as an integer, or every bind throws.
            if(filteredlist.get(position).bookNumber-1 < Integer.parseInt(getString(R.string.books_count))){
                highlightNumber = true;
            }else{
                highlightNumber = false;
            }
            holder.booknumber.setText(String.valueOf(filteredlist.get(position).bookNumber));
            holder.booknumber.setBackgroundResource(highlightNumber ? R.drawable.booknumber_active_bg : R.drawable.booknumber_bg);
            holder.booknumber.setTextColor(ContextCompat.getColor(getContext(),highlightNumber ? R.color.text_highlight : R.color.text_default));
            holder.book.setText(filteredlist.get(position).bookName.trim());
            // position is fixed when the row is bound; it stays valid because every change to
            // filteredlist or activated is followed by notifyDataSetChanged, which rebinds all
            // rows.
            holder.itemView.setOnClickListener(view -> openBook(position,view));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_item_layout, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    /**
     * Class that handles the rendering of views in row and the binding of data
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView book;
        TextView booknumber;
        View container;

        public MyViewHolder(View v) {
            super(v);
            book = (TextView) v.findViewById(R.id.book_name_text);
            booknumber = (TextView) v.findViewById(R.id.book_number_text);
            container = v.findViewById(R.id.book_container);
        }
    }
    /**
     * Class that performs the filter operation on the books array
     */
    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matches are collected into a new list here, on a worker thread; filteredlist itself
            // is only touched later, in publishResults.
            FilterResults results = new FilterResults();
            // A null or empty constraint returns every book unfiltered.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<VerseRef> filterlist = new ArrayList<>();
                for (int i=0; i < mcallbacks.getBooks().size();i++) {
                    VerseRef br = mcallbacks.getBooks().get(i);
                    // Case-insensitive substring match on the name, so "oh" matches any name
                    // containing "oh", "Oh" or "OH" anywhere.
                    if (br.bookName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterlist.add(br);
                    }
                }
                results.count = filterlist.size();
                results.values = filterlist;
            } else {
                results.count = mcallbacks.getBooks().size();
                // The navigator's own list is passed through; publishResults copies its entries,
                // so filteredlist never becomes that list.
                results.values = mcallbacks.getBooks();
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling on the UI thread replaces the shown rows before the adapter
            // is told to redraw.
            filteredlist.clear();
            filteredlist.addAll((ArrayList<VerseRef>) results.values);
            mlist.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns null: no NestedScrollView is used on this page.
     */
    @Override
    public NestedScrollView getScrollingView() {
        return null;
    }
}
