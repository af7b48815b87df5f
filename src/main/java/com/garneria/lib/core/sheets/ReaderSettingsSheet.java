/*
 * Bottom sheet of reader settings: a text size slider, an auto-scroll speed slider and three
 * switches (background, reading style, screen on), each read from and written to the default
 * shared preferences. setupDialog builds the view and loads the current values. Slider values are
 * saved when the user lets go of the thumb, and switch values are saved as soon as they change.
 * The registered SettingsListener is told of text size and switch changes, while the scroll speed
 * is only stored under the key named by AutoScrollFragment. Each switch change also closes the
 * sheet.
 */
package com.garneria.lib.core.sheets;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.fragments.AutoScrollFragment;
import com.garneria.lib.core.util.dialog.Analytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ReaderSettingsSheet extends BottomSheetDialogFragment {

    /**
     * Set through setListener and held only as a plain field, so it is not part of the fragment's
     * saved state; every call on it is guarded against null.
     */
    private SettingsListener listener;

    /**
     * Slider bounds: each bar runs from 0 to max minus min, so text size 15..45 gives a bar of
     * 0..30 and scroll speed 2..15 gives a bar of 0..13.
     */
    int maxTextSize = 45;
    int minTextSize = 15;
    int maxScrollSpeed = 15;
    int minScrollSpeed = 2;
    /**
     * Dismisses the dialog fragment when the sheet is dragged fully down, so the fragment does not
     * outlive its hidden sheet.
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
        // A non-null bundle means the fragment is being re-created, for example after rotation;
        // the listener set earlier is not restored, so the sheet closes rather than reopen without
        // it.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.sheet_reader_settings, null);
        dialog.setContentView(view);

        Resources res = getResources();

        // The inflated view's parent is the bottom sheet container inside the dialog's
        // CoordinatorLayout, and its layout params carry both the side margins and the sheet
        // behavior.
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();

        params.setMargins(res.getDimensionPixelSize(R.dimen.sheet_margin), 0, res.getDimensionPixelSize(R.dimen.sheet_margin), 0);
        parent.setLayoutParams(params);

        // The behavior is read from those same container params; the hide callback and the peek
        // height, which is how much of the sheet shows when collapsed, are set on it.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        ((BottomSheetBehavior) behavior).setPeekHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.peek_height));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Seek bar progress is stored relative to the minimum text size
        AppCompatSeekBar textSizeBar = (AppCompatSeekBar) view.findViewById(R.id.text_size_seek_bar);
        textSizeBar.setMax(maxTextSize - minTextSize);
        // With no stored value, the default of minTextSize gives progress 0; a stored 20 gives
        // progress 5 and the label "20pt".
        textSizeBar.setProgress(preferences.getInt("textsize", minTextSize) - minTextSize);
        TextView textSizeLabel = (TextView) view.findViewById(R.id.text_size_label);
        textSizeLabel.setText(minTextSize + textSizeBar.getProgress() + "pt");
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb on every move, but nothing is saved until tracking
                // stops.
                textSizeLabel.setText(minTextSize + progress + "pt");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves and reports the absolute size, which is progress plus the minimum;
                // progress 30 stores 45.
                preferences.edit().putInt("textsize", minTextSize + textSizeBar.getProgress()).apply();
                if (listener != null)
                    listener.onTextSizeChanged(minTextSize + textSizeBar.getProgress());
            }
        });

        ((SwitchCompat) view.findViewById(R.id.background_switch)).setChecked(preferences.getBoolean("background", false));
        ((SwitchCompat) view.findViewById(R.id.background_switch)).setOnCheckedChangeListener((button, checked) -> onBackgroundToggled(preferences, button, checked));
        ((SwitchCompat) view.findViewById(R.id.reading_style_switch)).setChecked(preferences.getBoolean("readingstyle", false));
        ((SwitchCompat) view.findViewById(R.id.reading_style_switch)).setOnCheckedChangeListener((button, checked) -> onReadingStyleToggled(preferences, button, checked));
        ((SwitchCompat) view.findViewById(R.id.screen_on_switch)).setChecked(preferences.getBoolean("screenon", false));
        ((SwitchCompat) view.findViewById(R.id.screen_on_switch)).setOnCheckedChangeListener((button, checked) -> onScreenOnToggled(preferences, button, checked));

        AppCompatSeekBar scrollSpeedBar = (AppCompatSeekBar) view.findViewById(R.id.scroll_speed_seek_bar);
        scrollSpeedBar.setMax(maxScrollSpeed - minScrollSpeed);
        // Uses the same offset scheme as text size: a stored speed of 7 gives progress 5, and
        // progress 0 saves 2.
        scrollSpeedBar.setProgress(preferences.getInt(AutoScrollFragment.AUTO_SCROLL_SPEED, minScrollSpeed) - minScrollSpeed);
        scrollSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the preference is written, because SettingsListener has no scroll speed
                // method; code that needs the speed reads it from preferences under this key.
                preferences.edit().putInt(AutoScrollFragment.AUTO_SCROLL_SPEED, minScrollSpeed + scrollSpeedBar.getProgress()).apply();
            }
        });
    }

    /**
     * The three switch handlers follow one order: write the boolean with apply, notify the
     * listener if one is set, then dismiss the sheet.
     */
    private void onBackgroundToggled(SharedPreferences preferences, CompoundButton button, boolean checked) {
        preferences.edit().putBoolean("background", checked).apply();
        if (listener != null) {
            listener.onBackgroundChanged(checked);
        }
        dismiss();
    }

    private void onReadingStyleToggled(SharedPreferences preferences, CompoundButton button, boolean checked) {
        preferences.edit().putBoolean("readingstyle", checked).apply();
        // The analytics event records which style was picked: true logs the paragraph event and
        // false logs the list event.
        Analytics.logger.logEvent("home", checked ? "bottomsheet_menu_paragraph_selected" : "bottomsheet_menu_list_selected");
        if (listener != null) {
            listener.onReadingStyleChanged(checked);
        }
        dismiss();
    }

    private void onScreenOnToggled(SharedPreferences preferences, CompoundButton button, boolean checked) {
        preferences.edit().putBoolean("screenon", checked).apply();
        if (listener != null) {
            listener.onScreenOnChanged(checked);
        }
        dismiss();
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the sheet; the text size arrives as the absolute point size, not as bar
     * progress.
     */
    public interface SettingsListener {
        void onBackgroundChanged(boolean background);
        void onTextSizeChanged(int size);
        void onScreenOnChanged(boolean enabled);
        void onReadingStyleChanged(boolean enabled);
    }
}
