/*
 * Binds a chapter's verses to a RecyclerView as verse rows followed by one header row at the end.
 * Rows are styled at bind time from Homescreen and AppGlobals settings. Taps on a row or its
 * cross-reference button go to the VerseListener set by setListener, and a tap on the header goes
 * to the listener given to setHeader. When verses is null or Homescreen.readingStyle is set, the
 * list shows nothing at all.
 */
package com.garneria.lib.core.home.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.model.entry.Stats;

import java.util.ArrayList;

public class VerseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View.OnClickListener headerClickListener;
    /**
     * View type ids; any two distinct values work, as long as onCreateViewHolder and
     * getItemViewType agree.
     */
    private static int TYPE_VERSE = 2;
    private static int TYPE_HEADER = 1;

    private String header;
    private VerseListener listener;

    public interface VerseListener {
        void onVerseClick(Marking marking);

        void onCrossRefClick(Marking marking);
    }


    private Context context;
    private ArrayList<Marking> verses;

    /**
     * Keeps the caller's list rather than a copy, so changes to it appear only after a notify
     * call.
     */
    public VerseAdapter(Context context, ArrayList<Marking> verses) {
        this.context = context;
        this.verses = verses;
    }

    private void onHeaderClicked(View v) {
        if (headerClickListener != null) {
            headerClickListener.onClick(v);
        }
    }

    private void onCrossRefClicked(Marking marking, View crossRefButton) {
        listener.onCrossRefClick(marking);
    }

    /**
     * Does nothing until setListener has been called.
     */
    private void onVerseClicked(Marking marking, View row) {
        if (listener != null) {
            listener.onVerseClick(marking);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header, so 3 verses give 4 items. An empty list still gives 1
        // item, which shows only the header.
        return verses != null && !Homescreen.readingStyle ? verses.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the header; with 3 verses, positions 0 to 2 are verses and 3 is the
        // header. The count-of-1 case is the same rule applied to an empty list.
        return getItemCount() == 1 || position == getItemCount() - 1 ? TYPE_HEADER : TYPE_VERSE;
    }

    /**
     * Rebinds every item, because the header is bound like any other item.
     */
    public void setHeader(String title, View.OnClickListener clickListener) {
        headerClickListener = clickListener;
        header = title;
        notifyDataSetChanged();
    }

    public void setListener(VerseListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText(header);

            // Listeners are set on every bind because holders are recycled between positions.
            headerViewHolder.title.setOnClickListener(v -> onHeaderClicked(v));
        } else {
            VerseViewHolder verseViewHolder = (VerseViewHolder) holder;

            // Position maps straight to the list index because the header comes last, not first.
            Marking marking = verses.get(position);
            verseViewHolder.number.setText("" + marking.verse);
            if (Homescreen.darkBackground) {
                verseViewHolder.text.setTextColor(AppGlobals.darkTextColor);
                verseViewHolder.number.setTextColor(AppGlobals.darkTextColor);
            } else {
                verseViewHolder.text.setTextColor(AppGlobals.textColor);
                verseViewHolder.number.setTextColor(AppGlobals.textColor);
            }
            verseViewHolder.text.setTextSize(Homescreen.textSize);
            // An annotation's color overrides the theme color set just above, so colorIndex must
            // be a valid index into highlightColors.
            if (marking.annotation != null) {
                verseViewHolder.text.setTextColor(AppGlobals.highlightColors[marking.annotation.colorIndex]);
            }

            SpannableString spannableString = new SpannableString(marking.text.trim());

            if (marking.stats != null) {
                Stats stats = marking.stats;
                // Only a value of exactly 1 styles the text. misses underlines the whole verse and
                // hits gives it a highlight background, and both can apply at once.
                if (stats.misses == 1) {
                    spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                }
                if (stats.hits == 1) {
                    spannableString.setSpan(new BackgroundColorSpan(AppGlobals.highlightBackgroundColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            verseViewHolder.text.setText(spannableString);

            // crossReferences must be non-null; with 2 entries the button reads "2
            // Cross-references".
            int crossRefCount = marking.crossReferences.size();
            if (crossRefCount > 0) {
                verseViewHolder.crossRefContainer.setVisibility(View.VISIBLE);
                verseViewHolder.crossRefButton.setText(String.format("%1$d Cross-references", crossRefCount));
                verseViewHolder.crossRefButton.setClickable(true);
                verseViewHolder.crossRefButton.setOnClickListener(v -> {
                    onCrossRefClicked(marking, v);
                });
            } else {
                // This branch resets clickability and hides the container because a recycled
                // holder may still carry the previous verse's visible button.
                verseViewHolder.crossRefButton.setClickable(false);
                verseViewHolder.crossRefContainer.setVisibility(View.GONE);
            }

            // The lambda captures this position's marking, so a tap reports the verse that is
            // shown.
            verseViewHolder.row.setOnClickListener(v -> {
                onVerseClicked(marking, v);

            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.header_layout, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            View rowView = LayoutInflater.from(context).inflate(R.layout.verse_layout, parent, false);
            return new VerseViewHolder(rowView);
        }
    }

    /**
     * Child views are looked up once per inflated row and reused across binds.
     */
    class VerseViewHolder extends RecyclerView.ViewHolder {


        protected TextView number, text;
        protected Button crossRefButton;

        protected View row, crossRefContainer;

        public VerseViewHolder(View itemView) {
            super(itemView);

            number = itemView.findViewById(R.id.verse_number);
            text = itemView.findViewById(R.id.verse_text);
            row = itemView.findViewById(R.id.verse_row);
            crossRefButton = itemView.findViewById(R.id.cross_ref_button);
            crossRefContainer = itemView.findViewById(R.id.cross_ref_container);
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);
        }
    }
}
