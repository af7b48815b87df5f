/*
 * Shows a grid of verse numbers for the navigator's current chapter, titled with the book name and
 * the one-based chapter number, and highlights the current verse. populateViews re-reads these
 * values from the navigator when the view is created and on each OnPageChangeRefresh. Tapping a
 * cell stores that 0-based verse and moves the highlight; unlike the chapter grid, it does not
 * call setNewpage. The column count follows the grid width as in ChaptersFragment.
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

public class VerseFragment extends CommonFragment{


    private RecyclerView mgrid;
    private TextView mtitle;
    private View rootView;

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
        mgrid.setAdapter(new gridadapter(getActivity()));
        populateViews();
        return rootView;
    }


    private void populateViews(){
        // The chapter is stored 0-based, so index 2 produces a title ending in " - 3". Needs
        // onCreateView to have set mtitle and mgrid.
        mtitle.setText(mcallbacks.getCurrentBookName().trim() + " - " + (mcallbacks.getCurrentChapter()+1));
        ((gridadapter) mgrid.getAdapter()).setActivated(mcallbacks.getCurrentVerse());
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
            // Read from the navigator on each call, so after a chapter change the next rebind uses
            // the new verse count.
            return Integer.valueOf(mcallbacks.getVersesinCurrentChapter());
        }

        public void setActivated(int newActive) {
            activated = newActive;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Verse labels are one-based: position 0 shows "1".
            holder.book.setText(position + 1 + "");
            if (activated == position) {
                holder.book.setTextColor(getResources().getColor(R.color.text_highlight));
                // setBackground was added in API 16 (Jelly Bean), so older versions use
                // setBackgroundDrawable.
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
                    // The stored verse is 0-based, matching position.
                    mcallbacks.setCurrentVerse(position);
                    setActivated(mcallbacks.getCurrentVerse());
                    setActivated(position);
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
     * Columns = grid width / minimum item width, at least 1; a 720 px grid with a 150 px minimum
     * gets 4 columns (720 / 150 = 4.8, rounded down).
     */
    public class VarColumnGridLayoutManager extends GridLayoutManager {

        private int minItemWidth;

        public VarColumnGridLayoutManager(Context context, int minItemWidth) {
            super(context, 1);
            this.minItemWidth = minItemWidth;
        }

        private void updateSpanCount() {
            // Integer division rounds down. A width of 0 before the first measure gives 0, which
            // is raised to 1 because GridLayoutManager needs at least one span.
            int spanCount = getWidth() / minItemWidth;
            if (spanCount < 1) {
                spanCount = 1;
            }
            this.setSpanCount(spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Recomputed at the start of every layout pass, so resizes are picked up before
            // children are placed.
            updateSpanCount();
            super.onLayoutChildren(recycler, state);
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
