/*
 * Bottom sheet that lists the cross references of one Marking, which is handed in through setVerse
 * before the sheet is shown. setupDialog inflates the layout, expands the sheet and attaches
 * ItemAdapter, which holds the same Marking and reads its crossReferences list directly. A delete
 * runs the database removal on an IO task. When that task answers, the reference is removed from
 * the list, the Callback is told, and the sheet closes once the list is empty. Tapping a row
 * closes the sheet and passes the Callback a book, chapter and verse string for the other end of
 * the reference.
 */
package com.garneria.lib.core.sheets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.common.controller.AsyncTasks;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.ui.decoration.DividerDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet listing the cross references stored in one Marking's crossReferences. Tapping a row opens the
 * verse at the other end of the reference, and the delete button removes it from the database.
 */
public class SavedItemsSheet extends BottomSheetDialogFragment {

    /**
     * Set by setVerse and may stay null; in that case the title keeps its layout text and the
     * adapter shows no rows.
     */
    Marking verse;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Callback listener;
    /**
     * Dismisses the fragment once the sheet is dragged hidden, so the dialog and the fragment go
     * away together.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment re-created from saved state closes at once, since verse and listener are
        // plain fields that are not restored.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.sheet_saved_items, null);
        dialog.setContentView(view);

        Resources res = getResources();

        // The parent is the bottom sheet container in the dialog's CoordinatorLayout; the side
        // margins are set on its params, and the behavior is read from them.
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();

        params.setMargins(res.getDimensionPixelSize(R.dimen.sheet_margin), 0, res.getDimensionPixelSize(R.dimen.sheet_margin), 0);
        parent.setLayoutParams(params);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.divider)));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        // Opening the sheet expanded shows the whole list at once instead of only the peek height.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

        // The title reads book name, chapter and verse; for example chapter 3 and verse 16 give
        // "<bookName> 3:16".
        if (verse != null) {
            ((TextView) view.findViewById(R.id.sheet_title)).setText(verse.bookName + " " + verse.chapter + ":" + verse.verse);
        }
        view.findViewById(R.id.close_button).setOnClickListener(v -> onCloseClick(v));
        // The adapter holds this same Marking, so removals in onItemRemoved change verse.crossReferences
        // itself.
        adapter = new ItemAdapter(getActivity(), verse);
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setVerse(Marking verse) {
        this.verse = verse;
    }

    public interface Callback {
        void onItemSelected(String target);

        void onItemRemoved(Marking verse, int position);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        Marking marking;

        public ItemAdapter(Context context, Marking verse) {
            this.marking = verse;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null Marking gives zero rows, so onBindViewHolder is never reached without one.
            return (marking == null ? 0 : marking.crossReferences.size());
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The direction comes from comparing the Marking's book id, chapter and verse with the
            // reference's from side. For example, a Marking at 43:3:16 with a reference from
            // 43:3:16 to 62:4:9 shows "<toBookName> 4:9" with the outgoing icon; a reference that
            // instead runs to 43:3:16 shows its from side with the incoming icon.
            CrossReference item = marking.crossReferences.get(position);
            String title = "";
            String text = "";
            // Show the other end of the reference, seen from the current verse
            if (marking.bookId == item.fromBook && marking.chapter == item.fromChap && marking.verse == item.fromVerse) {
                title = item.toBookName.trim() + " " + item.toChap + ":" + item.toVerse;
                text = item.toVerseText;
                holder.title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.reference_outgoing), null, null, null);
            } else {
                title = item.fromBookName.trim() + " " + item.fromChap + ":" + item.fromVerse;
                text = item.fromVerseText;
                holder.title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.reference_incoming), null, null, null);
            }

            holder.title.setText(title);
            // Index 0 is the start drawable set just above, and it gets the same tint color in
            // either direction.
            DrawableCompat.setTint(holder.title.getCompoundDrawables()[0], ContextCompat.getColor(getActivity(), R.color.color_tint));

            holder.subtitle.setText(text.trim());
            // The position is captured at bind time to pick the row's reference; the removal
            // finds that reference again, as other removals may finish first.
            holder.deleteButton.setOnClickListener(view -> onDeleteClick(position, view));
            // The row tap uses the bound item itself, not its position.
            holder.container.setOnClickListener(view -> onItemClick(item, view));
        }

        private void onDeleteClick(int position, View view) {
            if (marking != null) {
                // The reference is looked up at click time from the position bound earlier, and
                // from then on the same object is carried through the delete and the removal.
                CrossReference item = marking.crossReferences.get(position);
                // The database delete runs as an IO task, and the in-memory list is changed only
                // in the response listener, once the task answers.
                AsyncTasks.AsyncRequest req = AsyncTasks.createIoTask(() -> {
                    deleteItem(item);
                });
                req.setResponseListener((AsyncTasks.ResponseListener<Void>) discard -> onItemRemoved(item, discard));
                req.start();
            }

        }

        private void deleteItem(CrossReference item) {
            BibleDatabaseHelper.getInstance(getActivity()).deleteCrossRef(item);
        }

        /**
         * The span is removed before the listener runs, so the listener sees the list without it.
         * It is found by identity, since earlier removals may have moved it from its bound row.
         */
        private void onItemRemoved(CrossReference item, Void discard) {
            // The index is read before the remove, so the listener gets the place where the
            // reference sat; if the reference is already gone, indexOf gives -1 and remove changes
            // nothing.
            int position = marking.crossReferences.indexOf(item);
            marking.crossReferences.remove(item);
            if (listener != null) {
                listener.onItemRemoved(marking, position);
            }
            // A full refresh rebinds every row, so the remaining delete buttons capture their new
            // positions.
            this.notifyDataSetChanged();

            // Emptying the list closes the sheet, so it never stays open with no rows.
            if (marking.crossReferences.size() < 1) {
                dismiss();
            }
        }

        private void onItemClick(CrossReference item, View view) {
            // The sheet is dismissed first; the listener is still called afterwards because it is
            // a field of this fragment.
            dismiss();
            if (listener != null) {
                if (marking.bookId == item.fromBook && marking.chapter == item.fromChap && marking.verse == item.fromVerse) {
                    // The target names the other end as book id, chapter and verse joined by
                    // underscores, for example "62_4_9", which is the same shape VerseSelectSheet
                    // splits on "_".
                    listener.onItemSelected(item.toBook + "_" + item.toChap + "_" + item.toVerse);
                } else {
                    listener.onItemSelected(item.fromBook + "_" + item.fromChap + "_" + item.fromVerse);
                }
            }
        }

        /**
         * Holds the row views, which are looked up once for each inflated row.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            protected TextView title;
            protected TextView subtitle;
            protected View container;
            protected Button deleteButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item_title);
                subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
                container = itemView.findViewById(R.id.item_container);
                deleteButton = (Button) itemView.findViewById(R.id.delete_button);
            }
        }
    }

}
