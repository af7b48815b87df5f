/*
 * Bottom sheet that shows every verse of one chapter and lets the user pick verses to copy or
 * share. The fragment's "info" argument, split on "_", supplies the book and chapter numbers.
 * setupDialog starts a background load through BibleRepository and refills the shared verses list
 * when the Book arrives. Each tap toggles a position in the selected map, which drives both the
 * row shading and the count label. The action button turns the selection into text with
 * buildShareText, according to the mode set through setSelectionMode before the sheet is shown,
 * and then closes the sheet.
 */
package com.garneria.lib.core.sheets;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.activities.ShareVerseActivity;
import com.garneria.lib.core.common.controller.AsyncTasks;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.model.Book;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.ui.decoration.DividerDecoration;
import com.garneria.lib.core.util.dialog.Analytics;
import com.garneria.lib.core.util.dialog.DialogUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class VerseSelectSheet extends BottomSheetDialogFragment {

    private TextView countLabel;
    /**
     * The same list object is handed to VerseAdapter, so it must be refilled in place rather than
     * replaced.
     */
    ArrayList<Marking> verses = new ArrayList<>();
    private VerseAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Chosen by setSelectionMode; with the default NONE, the action button only closes the sheet.
     */
    private Analytics.ShareMode selectionMode = Analytics.ShareMode.NONE;
    /**
     * Keys are adapter positions into verses, and the value is only a marker: a key being present
     * means the verse is selected. Insertion order is kept, so the shared text follows the order
     * in which verses were tapped, not verse order.
     */
    LinkedHashMap<Integer, Boolean> selected = new LinkedHashMap<>();
    /**
     * Dismisses the fragment when its sheet is dragged hidden.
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
        // A re-created fragment closes at once, since its selection mode and selected map are
        // plain fields that would come back at their defaults.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.sheet_verse_select, null);
        dialog.setContentView(view);

        Resources res = getResources();

        // Side margins go on the bottom sheet container, which is the parent of the inflated view
        // inside the dialog's CoordinatorLayout.
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();

        params.setMargins(res.getDimensionPixelSize(R.dimen.sheet_margin), 0, res.getDimensionPixelSize(R.dimen.sheet_margin), 0);
        parent.setLayoutParams(params);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity().getApplicationContext(), ContextCompat.getDrawable(getActivity(), R.drawable.divider)));

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        countLabel = (TextView) view.findViewById(R.id.selection_count_label);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        view.findViewById(R.id.close_button).setOnClickListener(v -> onCloseClick(v));
        // Nothing is selected yet, so this shows the prompt text rather than a count.
        updateCountLabel();
        view.findViewById(R.id.action_button).setOnClickListener(v -> onActionClick(v));
        adapter = new VerseAdapter(getActivity(), verses);
        recyclerView.setAdapter(adapter);

        // The argument must hold at least a book and a chapter as integers, for example "43_3_16"
        // loads book 43, chapter 3; any further segment is ignored.
        String[] segments = getArguments().getString("info").split("_");
        // The progress bar stays up until either showVerses or showError runs.
        setLoading(true);
        AsyncTasks.AsyncRequest req = AsyncTasks.createTask(() -> loadVerses(segments));
        req.setResponseListener((AsyncTasks.ResponseListener<Book>) book -> showVerses(view, book));
        req.setErrorListener(error -> showError(error));
        req.start();

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onActionClick(View view) {
        // If nothing is selected, or the chapter has not loaded yet, the user gets a toast and the
        // sheet stays open.
        if (selected.isEmpty() || verses.isEmpty()) {
            DialogUtils.showToast(getActivity(), "Please select alteast One Verse to continue.");
            return;
        } else {
            // Only COPY_TYPE and SHARE_TYPE act here; any other mode falls through to the dismiss
            // below.
            switch (selectionMode) {
                case COPY_TYPE:
                    // Copy puts plain text on the clipboard, while share passes HTML text to
                    // ShareVerseActivity under the "info" extra.
                    String text = buildShareText(selected, true);
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Verse's copied to clipboard", Toast.LENGTH_LONG).show();
                    break;
                case SHARE_TYPE:
                    String htmlText = buildShareText(selected, false);
                    Intent intent = new Intent(getActivity(), ShareVerseActivity.class);
                    intent.putExtra("info", htmlText);
                    startActivity(intent);
                    break;
            }
        }
        dismiss();
    }

    private Book loadVerses(String[] info) {
        // Runs inside the background task; the first two segments are parsed as book and chapter,
        // and a non-numeric segment throws NumberFormatException.
        return BibleRepository.getInstance().getFullChapterInfo(getActivity(), Integer.parseInt(info[0]), Integer.parseInt(info[1]));
    }

    private void showVerses(View view, Book book) {
        setLoading(false);
        // The adapter holds this same list, so clearing and refilling it changes what the adapter
        // reads; it is told so, or a list laid out before the verses came stays empty.
        verses.clear();
        verses.addAll(book.verses);
        adapter.notifyDataSetChanged();
        // The title takes the book name and chapter from the first verse, for example "<bookName>
        // 3"; an empty chapter leaves the title unchanged.
        if (verses.size() > 0) {
            Marking marking = verses.get(0);
            ((TextView) view.findViewById(R.id.sheet_title)).setText(marking.bookName + " " + marking.chapter);
        }
    }

    private void showError(Exception error) {
        // On failure only the spinner is hidden; the list stays empty.
        setLoading(false);
    }

    private void updateCountLabel() {
        // The label uses singular or plural wording: one selection reads "<mode label> 1 Verse."
        // and three read "<mode label> 3 Verses.".
        if (selected.size() > 0) {
            if (selected.size() == 1) {
                countLabel.setText(selectionMode.getLabel() + " " + selected.size() + " Verse.");
            } else {
                countLabel.setText(selectionMode.getLabel() + " " + selected.size() + " Verses.");
            }
        } else {
            countLabel.setText("Click to Select Verses");
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setSelectionMode(Analytics.ShareMode mode) {
        this.selectionMode = mode;
    }

    class VerseAdapter extends RecyclerView.Adapter<VerseAdapter.VerseViewHolder> {
        ArrayList<Marking> verses;

        public VerseAdapter(Context context, ArrayList<Marking> verses) {
            this.verses = verses;
        }

        @Override
        public VerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse_select, parent, false);
            return new VerseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VerseViewHolder holder, int position) {
            Marking marking = verses.get(position);
            holder.reference.setText((marking.verse) + "");
            holder.verseText.setText(marking.text);
            // Unselected rows get a color whose alpha byte is zero, so no shade shows, while
            // selected rows get a half-transparent gray.
            if (selected.get(position) == null) {
                holder.itemView.setBackgroundColor(0xaaaaaa);
            } else {
                holder.itemView.setBackgroundColor(0x80AAAAAA);
            }
            // The position bound here is the key that onItemClick toggles in selected.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));

        }

        private void onItemClick(int position, View view) {
            // Toggles membership: a first tap adds the position and a second tap removes it.
            if (selected.get(position) == null) {
                selected.put(position, true);
            } else {
                selected.remove(position);
            }
            // Every row is rebound so the changed row's shade updates, and then the count label is
            // refreshed.
            notifyDataSetChanged();
            updateCountLabel();
        }

        @Override
        public int getItemCount() {
            return (verses == null ? 0 : verses.size());
        }

        class VerseViewHolder extends RecyclerView.ViewHolder {

            protected TextView reference;
            protected TextView verseText;

            public VerseViewHolder(View itemView) {
                super(itemView);
                reference = (TextView) itemView.findViewById(R.id.verse_number);
                verseText = (TextView) itemView.findViewById(R.id.verse_text);
            }
        }
    }

    /**
     * this builds text that needs to be shared
     *
     * @param selected    Input to be shared
     * @param asPlainText true will generate text message that can shared as a plain message other wise HTML message (rich text) is generated
     * @return Text ready to be shared
     */
    public String buildShareText(Map<Integer, Boolean> selected, boolean asPlainText) {
        String bufferText = "";
        Marking marking = null;
        String reference = "";

        // Entries are read in tap order. Each verse text is appended with no separator, and each
        // verse number is added with a leading comma, so taps on verses 16 then 18 give ",16,18".
        for (Map.Entry<Integer, Boolean> entry : selected.entrySet()) {
            marking = verses.get(entry.getKey());
            bufferText += (marking.text);
            reference += "," + marking.verse;
        }

        // The book and chapter come from the last marking read, which shares them with the others
        // because all verses belong to one chapter. substring(1) drops the leading comma, giving
        // "<bookName> 3:16,18". The loop runs at least once, since onActionClick returns early
        // when selected is empty.
        if (!asPlainText) {
            return "<b>" + marking.bookName + " " + marking.chapter + ":" + reference.trim().substring(1) + "</b><br/>" + bufferText;
        } else {
            // The plain form puts the reference on its own line and trims the joined text; the
            // HTML form above bolds the reference and breaks the line with <br/>.
            return (marking.bookName + " " + marking.chapter + ":" + reference.trim().substring(1) + "\n" + bufferText.trim());
        }
    }


}
