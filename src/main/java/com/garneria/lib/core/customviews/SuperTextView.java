/*
 * Turns a list of Marking entries into one styled, clickable passage. For each entry it adds a
 * small coloured superscript number, the text coloured by its highlight or the theme, optional
 * underline or background from stats, and a clickable cross-reference count. Clicks on text and
 * counts go to the listener set through setOnItemClickListener. spanRanges records where each
 * verse's text sits in the built string.
 */
package com.garneria.lib.core.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.home.view.VerseAdapter;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.globals.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;

public class SuperTextView extends TextView {

    private VerseAdapter.VerseListener listener;
    /**
     * Maps verse number to "start-end" character offsets of its text. It is never cleared, so
     * entries from earlier setContent calls stay unless the same verse number is written again.
     */
    public HashMap<Integer, String> spanRanges = new HashMap<>();

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinkMovementMethod is needed for the ClickableSpans below to receive touches.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Spannable buildText(ArrayList<Marking> list) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //with indentation
        builder.append("       ");
        // Every span below is placed by counting back from builder.length() just after an append,
        // so each one covers exactly the text appended last.
        for (Marking marking : list) {
            // Starts a new indented paragraph for verses after 4 that are a multiple of 6 or whose
            // trimmed text starts with "T"; for example verse 6 breaks, and verse 3 never does.
            if (marking.verse > 4 && (marking.verse % 6 == 0 || marking.text.trim().startsWith("T"))) {
                builder.append("\n\n       ");
            }
            // Spaces on both sides keep the number apart from the text around it; the span covers
            // the spaces too.
            String verseNumberText = " " + marking.verse + " ";
            builder.append(verseNumberText).setSpan(new ScaledSuperscriptSpan(0.7f), builder.length() - verseNumberText.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The number colour depends on Homescreen.darkBackground as read when the text is
            // built, so a later theme change needs another setContent.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(Homescreen.darkBackground ? "#ff808080" : "#ff880000")), builder.length() - verseNumberText.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // An annotated entry takes its colour from highlightColors at its colorIndex;
            // otherwise the dark or light text colour is used.
            builder.append(marking.text).setSpan(new ForegroundColorSpan(marking.annotation != null ? AppGlobals.highlightColors[marking.annotation.colorIndex] : Homescreen.darkBackground ? AppGlobals.darkTextColor : AppGlobals.textColor), builder.length() - marking.text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Example: text "abc" appended so the builder ends at 13 gives "10-13".
            spanRanges.put(marking.verse, (builder.length() - marking.text.length()) + "-" + builder.length());

            // ItemSpan makes the verse text clickable; the number and the count are outside its
            // range.
            builder.setSpan(new ItemSpan(marking), builder.length() - marking.text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only exact counts of 1 add styling; other counts leave the text plain.
            if (marking.stats != null) {
                if (marking.stats.misses == 1)
                    builder.setSpan(new UnderlineSpan(), builder.length() - marking.text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (marking.stats.hits == 1)
                    builder.setSpan(new BackgroundColorSpan(AppGlobals.highlightBackgroundColor), builder.length() - marking.text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (marking.crossReferences.size() > 0) {
                // Example: 3 cross-references give " [ 3 ] ", which opens cross-references on click.
                String count = String.format(" [ %1$d ] ", marking.crossReferences.size());
                // CountSpan is separate from ItemSpan, so a tap on the count reports a
                // cross-reference click, not a verse click.
                builder.append(count).setSpan(new CountSpan(marking), builder.length() - count.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        // The passage always ends with a newline, even for an empty list.
        builder.append("\n");
        return builder;
    }

    public void setContent(ArrayList<Marking> list) {
        setText(SpannableString.valueOf(buildText(list)));
    }

    /**
     * Clickable span over one verse's text that reports the verse and briefly flashes the view.
     */
    class ItemSpan extends ClickableSpan {
        Marking item;

        public ItemSpan(Marking item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onVerseClick(item);

            // The animator changes the backgroundColor of the clicked view, the whole text view,
            // and fades it to transparent over 200 ms.
            ObjectAnimator colorFade = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), 1073741824
                    , Color.TRANSPARENT);
            colorFade.setDuration(200);
            colorFade.start();
        }

        /**
         * Keeps verse text free of the usual link underline; colour still comes from the
         * ForegroundColorSpan.
         */
        @Override public void updateDrawState(TextPaint ds) {
            ds.linkColor = 0xFFFFFF;
            ds.setUnderlineText(false);
        }
    }

    /**
     * Clickable span over the " [ n ] " count that sends the entry to onCrossRefClick.
     */
    class CountSpan extends ClickableSpan {
        Marking item;

        public CountSpan(Marking item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onCrossRefClick(item);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff880000);
            ds.linkColor = 0xff880000;
            ds.setUnderlineText(false);
        }
    }

    /**
     * Draws the verse number at half size and raises it by part of the ascent difference.
     */
    private class ScaledSuperscriptSpan extends SuperscriptSpan {

        protected float shiftRatio = 0F;
        protected int divisor = 2;

        /**
         * Only ratios strictly between 0 and 1 are kept; any other value leaves shiftRatio at 0.
         */
        ScaledSuperscriptSpan(float shiftRatio) {
            if (shiftRatio > 0 && shiftRatio < 1d)
                this.shiftRatio = shiftRatio;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            float ascent = ds.ascent();
            ds.setTextSize(ds.getTextSize() / divisor);
            // Adds (1 - r) * (old ascent - new ascent). Example: old ascent -20, halved ascent
            // -10, r 0.7: (-20 + 14) - (-10 + 7) = -3, moving the number up 3 pixels.
            ds.baselineShift = (int) (ds.baselineShift + ((ascent - ascent * shiftRatio) - (ds.getFontMetrics().ascent - shiftRatio * ds.getFontMetrics().ascent)));
        }

        /**
         * Measurement repeats the drawing changes so the line is measured at the same size and
         * shift as it is drawn.
         */
        @Override
        public void updateMeasureState(TextPaint ds) {
            updateDrawState(ds);
        }
    }

    /**
     * May be null; clicks then still flash the view but report nothing.
     */
    public void setOnItemClickListener(VerseAdapter.VerseListener listener) {
        this.listener = listener;
    }
}
