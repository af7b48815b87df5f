/*
 * Bottom sheet that summarises the marks on one verse: title and text, whether it is bookmarked
 * with its note, highlight and underline icons, and a flowing list of cross-references.
 * setAnnotation must be called before the sheet is shown, because setupDialog reads it once and
 * closes the sheet if it is null. The sheet opens expanded and closes when swiped hidden.
 */
package com.garneria.lib.core.sheets;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.garneria.lib.core.R;
import com.garneria.lib.core.customviews.FlowLayout;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.globals.AppGlobals;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class HighlightSheet extends BottomSheetDialogFragment {

    Marking annotation;
    /**
     * Turns a fully hidden sheet into a real dismissal.
     */
    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                HighlightSheet.this.dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

    };

    public void setAnnotation(Marking ann){
        annotation = ann;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The annotation field is not saved, so a recreated sheet closes instead of showing
        // without data.
        if (savedInstanceState !=null) {
            dismiss();
        }
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.highlight_sheet, null);
        dialog.setContentView(contentView);

        // Coordinator Layout
        Resources resources = getResources();
        View parentView = (View) contentView.getParent();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();

        // Same side insets as the menu sheet, so both sheets line up.
        int marginPx = resources.getDimensionPixelSize(R.dimen.sheet_margin);
        layoutParams.setMargins(marginPx, 0, marginPx, 0);
        parentView.setLayoutParams(layoutParams);



        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // Opens fully expanded rather than at the peek height, so every section is visible at
        // once.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(behaviorCallback);
        }

        // Exits before any view lookups, since every later step reads fields of the annotation.
        if (this.annotation == null) {
            dismiss();
            return;
        }

        // On cancel button
        dialog.findViewById(R.id.cancel_button).setOnClickListener((View view) -> {
                onCancelClicked(view);
        });

        TextView titleLabel = (TextView)dialog.findViewById(R.id.sheet_title);
        titleLabel.setText(annotation.bookName + " " + annotation.chapter + ":" + annotation.verse);

        TextView subtitleLabel = (TextView)dialog.findViewById(R.id.sheet_text);
        subtitleLabel.setText(annotation.text);

        // bookmark
        ImageView bookmarkIcon = (ImageView)dialog.findViewById(R.id.bookmark_icon);
        TextView noteLabel = (TextView)dialog.findViewById(R.id.note_label);
        // annotation.annotation is the bookmark entry; a bookmark with an empty note still shows
        // the icon but hides the note row.
        if (annotation.annotation != null) {
            bookmarkIcon.setVisibility(View.VISIBLE);
            noteLabel.setVisibility(View.VISIBLE);
            // The note text takes the bookmark's highlight colour; colorIndex must be inside
            // highlightColors.
            noteLabel.setTextColor(AppGlobals.highlightColors[annotation.annotation.colorIndex]);
            if (!annotation.annotation.note.isEmpty()) {
                noteLabel.setText(annotation.annotation.note);
            }
            else {
                noteLabel.setVisibility(View.GONE);
            }
        }
        else{
            bookmarkIcon.setVisibility(View.GONE);
            noteLabel.setVisibility(View.GONE);
        }

        ImageView highlightIcon = (ImageView)dialog.findViewById(R.id.highlight_icon);
        ImageView underlineIcon = (ImageView)dialog.findViewById(R.id.underline_icon);

        // A count of exactly 1 shows the icon: hits for highlight and misses for underline.
        if (annotation.stats != null) {
            if (annotation.stats.hits == 1) {
                highlightIcon.setVisibility(View.VISIBLE);
            }
            else{
                highlightIcon.setVisibility(View.GONE);
            }
            if (annotation.stats.misses == 1) {
                underlineIcon.setVisibility(View.VISIBLE);

            }
            else{
                underlineIcon.setVisibility(View.GONE);
            }
        }
        else{
            highlightIcon.setVisibility(View.GONE);
            underlineIcon.setVisibility(View.GONE);
        }

        TextView spanCount = (TextView)dialog.findViewById(R.id.cross_reference_count);
        FlowLayout spanLayout = (FlowLayout)dialog.findViewById(R.id.cross_reference_layout);
        // crossReferences must be non-null.
        if (annotation.crossReferences.size() > 0) {
            spanCount.setVisibility(View.VISIBLE);
            spanCount.setText(""+annotation.crossReferences.size());
            // References that start at this verse show their target in the outgoing colour; all
            // others show their source in the incoming colour. For example, on 3:16 a reference
            // from 3:16 to 5:2 shows "5:2".
            for (CrossReference ref:annotation.crossReferences) {
                TextView itemView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cross_reference_item, spanLayout, false);
                if (ref.fromBook == annotation.bookId && ref.fromChap == annotation.chapter && ref.fromVerse == annotation.verse) {
                    itemView.setText(ref.toBookName + " " + ref.toChap + ":" + ref.toVerse);
                    itemView.setTextColor(ContextCompat.getColor(getActivity(), R.color.cross_reference_outgoing));
                } else {
                    itemView.setText(ref.fromBookName + " " + ref.fromChap + ":" + ref.fromVerse);
                    itemView.setTextColor(ContextCompat.getColor(getActivity(), R.color.cross_reference_incoming));
                }
                ;
                // Views are added to the layout in the same order as crossReferences.
                spanLayout.addView(itemView);
            }
        }
        else{
            spanCount.setVisibility(View.GONE);

        }

    }

    /**
     * Closes the sheet without any other action.
     */
    private void onCancelClicked(View v) {
        dismiss();
    }
}
