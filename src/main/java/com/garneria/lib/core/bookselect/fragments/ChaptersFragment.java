/*
 * Shows a grid of chapter numbers for the navigator's current book, titled with that book's name,
 * and highlights the navigator's current chapter. populateViews pulls both values from the
 * navigator when the view is created and again on each OnPageChangeRefresh, so the grid follows
 * book changes made on the books page. Tapping a cell stores that 0-based chapter, resets the
 * verse to 0 and calls setNewpage(2). VarColumnGridLayoutManager fits as many columns as the grid
 * width allows.
 */
package com.garneria.lib.core.bookselect.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;

public class ChaptersFragment extends CommonFragment{


    private RecyclerView mgrid;
    private TextView mtitle;
    View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.grid_layout, container, false);
        mgrid = (RecyclerView) rootView.findViewById(R.id.grid);
        mtitle = (TextView) rootView.findViewById(R.id.title);
        mgrid.setLayoutManager(new VarColumnGridLayoutManager(getActivity(),
                getActivity().getResources().getDimensionPixelSize(R.dimen.column_min_width)));
        // Turns off nested scrolling, so the grid does not pass its scroll gestures to a scrolling
        // parent.
        mgrid.setNestedScrollingEnabled(false);
        mgrid.setAdapter(new gridadapter(getActivity()));
        populateViews();
        return rootView;
    }


    private void populateViews(){
        // Needs onCreateView to have set mtitle and mgrid. setActivated also calls
        // notifyDataSetChanged, which re-reads the chapter count when the book has changed.
        mtitle.setText(mcallbacks.getCurrentBookName().trim());
        ((gridadapter) mgrid.getAdapter()).setActivated(mcallbacks.getCurrentChapter());
    }
    @Override
    public void OnPageChangeRefresh() {
        populateViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    public class gridadapter extends RecyclerView.Adapter<MyViewHolder> {

        Context mContext;
        int activated = 0;

        public gridadapter(Context context) {
            mContext = context;
        }




        @Override
        public int getItemCount() {
            // Read from the navigator on each call rather than cached, so the item count follows
            // the current book.
            return mcallbacks.getChaptersinCurrentBook();
        }

        public void setActivated(int newActive) {
            activated = newActive;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {


            // position is the 0-based chapter index and the label is one-based, so position 0
            // shows "1".
            holder.book.setText(position + 1 + "");
            if (activated == position) {
                holder.book.setTextColor(getResources().getColor(R.color.text_highlight));
                // setBackground exists only from API 16 (Jelly Bean), so older devices use
                // setBackgroundDrawable for the same drawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.book.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.booknumber_active_bg));
                } else {
                    holder.book.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.booknumber_active_bg));
                }
            } else {
                holder.book.setTextColor(getResources().getColor(R.color.text_default));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.book.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.booknumber_bg));
                } else {
                    holder.book.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.booknumber_bg));
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mcallbacks.setCurrentChapter(position);
                    // The highlight is read back from the navigator after storing, so it shows the
                    // value the navigator holds.
                    setActivated(mcallbacks.getCurrentChapter());
                    mcallbacks.setCurrentVerse(0);
                    mcallbacks.setNewpage(2);
                }
            });

        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_layout, parent, false);

            return new MyViewHolder(itemView);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView book;

        public MyViewHolder(View v) {
            super(v);
            book = (TextView) v.findViewById(R.id.grid_item_text);
        }
    }

    /**
     * Picks the column count from the measured width: a grid 1080 px wide with a 200 px minimum
     * gets 1080 / 200 = 5 columns.
     */
    public class VarColumnGridLayoutManager extends GridLayoutManager {

        private int minItemWidth;

        public VarColumnGridLayoutManager(Context context, int minItemWidth) {
            super(context, 1);
            this.minItemWidth = minItemWidth;
        }

        private void updateSpanCount() {
            // Before the grid is measured getWidth() is 0, so the count would be 0; it is raised
            // to 1 because GridLayoutManager rejects a span count below 1.
            int spanCount = getWidth() / minItemWidth;
            if (spanCount < 1) {
                spanCount = 1;
            }
            this.setSpanCount(spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The span count is updated before the parent lays out children, so a width change
            // such as rotation takes effect in the same pass.
            updateSpanCount();
            super.onLayoutChildren(recycler, state);
        }

    }

    @Override
    public NestedScrollView getScrollingView() {
        return null;
    }

}
