/*
 * Bottom-sheet menu for one marked verse that offers bookmark, highlight, underline,
 * cross-reference and information actions. The caller supplies the verse with setAnnotation and
 * the receiver with setListener before the sheet is shown, because setupDialog reads the
 * annotation to build the title and labels. Each button logs an analytics event, closes the sheet,
 * then passes the same annotation to the matching listener method. Swiping the sheet fully down
 * also closes it.
 */
package com.garneria.lib.core.sheets;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garneria.lib.core.R;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.util.dialog.Analytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AnnotationMenuSheet extends BottomSheetDialogFragment {


    /**
     * Receives the user's choice; every method gets the annotation that was set, which may be null
     * if setAnnotation was never called.
     */
    public interface AnnotationMenuListener {
        public void onBookmark(Marking annotation);
        public void onHighlight(Marking annotation);
        public void onUnderline(Marking annotation);
        public void onCrossReference(Marking annotation);
        public void onInformation(Marking annotation);
    }

    private Marking annotation = null;
    private AnnotationMenuListener listener;

    /**
     * Turns a fully hidden sheet into a real dismissal so the dialog does not stay open with no
     * visible content.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                AnnotationMenuSheet.this.dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // intentionally left blank
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Annotation and listener are plain fields that are not saved, so a recreated sheet would
        // have no verse and no receiver; it closes instead.
        if (savedInstanceState !=null) {
            dismiss();
        }
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.annotation_menu_sheet, null);
        dialog.setContentView(contentView);

        // The content view's parent is the sheet container, and its layout params carry the
        // bottom-sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

        // Coordinator Layout
        Resources resources = getResources();

        View parentView = (View) contentView.getParent();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();

        // Side margins inset the sheet from the screen edges; the top and bottom margins are zero.
        int marginPx = resources.getDimensionPixelSize(R.dimen.sheet_margin);
        layoutParams.setMargins(marginPx, 0, marginPx, 0);
        parentView.setLayoutParams(layoutParams);

        int peekHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.peek_height);
        ((BottomSheetBehavior) behavior).setPeekHeight(peekHeight);

        // Title becomes, e.g., "John 3:16" when a verse is set.
        if (annotation != null) {
            ((TextView) contentView.findViewById(R.id.menu_title)).setText(
                    annotation.bookName + " " + annotation.chapter + ":" + annotation.verse);
        }
        // A stats count of 1 means the mark already exists, so the label offers removal: misses
        // covers underline and hits covers highlight.
        if ((annotation != null) && (annotation.stats != null)) {
            TextView underlineLabel = ((TextView) contentView.findViewById(R.id.underline_label));
            if (annotation.stats.misses == 1) {
                underlineLabel.setText("Remove Underline");
            }
            else{
                underlineLabel.setText(("Underline"));
            }
            TextView highlightLabel = ((TextView) contentView.findViewById(R.id.highlight_label));
            if (annotation.stats.hits == 1) {
                highlightLabel.setText("Remove Highlight");
            }
            else{
                highlightLabel.setText("Highlight");
            }
        }



        // bookmark
        contentView.findViewById(R.id.bookmark_button).setOnClickListener((View v) -> {
            onBookmarkClicked(v);
        });

        contentView.findViewById(R.id.underline_button).setOnClickListener((View v) -> {
            onUnderlineClicked(v);
        });
        contentView.findViewById(R.id.highlight_button).setOnClickListener((View v) -> {
            onHighlightClicked(v);
        });
        contentView.findViewById(R.id.cross_reference_button).setOnClickListener((View v) -> {
            onCrossReferenceClicked(v);
        });
        contentView.findViewById(R.id.information_button).setOnClickListener((View v) -> {
            onInformationClicked(v);
        });
    }

    /**
     * Must be set before a button is tapped; with no listener a tap only logs and closes.
     */
    public void setListener(AnnotationMenuListener ln) {
        listener = ln;
    }

    public void setAnnotation(Marking m) {
        annotation = m;
    }

    /**
     * Each handler dismisses before calling the listener, so the listener can open another sheet
     * without this one still showing.
     */
    private void onBookmarkClicked(View v){
        Analytics.logger.logEvent("home", "overlay_bookmark_clicked");
        dismiss();
        if (listener != null) {
            listener.onBookmark(annotation);
        }
    }

    private void onUnderlineClicked(View v){
        Analytics.logger.logEvent("home", "overlay_underline_clicked");
        dismiss();
        if (listener != null) {
            listener.onUnderline(annotation);
        }
    }

    private void onHighlightClicked(View v){
        Analytics.logger.logEvent("home", "overlay_highlight_clicked");
        dismiss();
        if (listener != null) {
            listener.onHighlight(annotation);
        }
    }

    private void onCrossReferenceClicked(View v) {
        Analytics.logger.logEvent("home", "overlay_crossreference_clicked");
        dismiss();
        if (listener != null) {
            listener.onCrossReference(annotation);
        }
    }


    private void onInformationClicked(View v) {
        Analytics.logger.logEvent("home", "overlay_information_clicked");
        dismiss();
        if (listener != null) {
            listener.onInformation(annotation);
        }
    }
}
