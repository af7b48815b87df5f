/*
 * Shows one chapter, named by an "info" string such as "3_12", either as a RecyclerView of verses
 * or as one long text view in a NestedScrollView, depending on Homescreen.readingStyle. onStart
 * loads the chapter in a background task when nothing is loaded yet, and showChapter refills the
 * shared verses list that both views read. It then applies styling and scrolls to a saved verse.
 * Taps on verses open sheets whose callbacks toggle highlight or underline, edit bookmarks or
 * start a cross-reference; the Marking in memory is updated and redrawn at once while the database
 * write runs as an IO task. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroyView, reapplies theme, layout or text size and reloads when a changed bookmark or
 * cross-reference touches this chapter; onCreate must have filled bookParts first, since most
 * methods parse it.
 */
package com.garneria.lib.core.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.bookselect.BookSelectCallback;
import com.garneria.lib.core.bookselect.SelectDialogFragment;
import com.garneria.lib.core.common.controller.AsyncTasks;
import com.garneria.lib.core.common.fragments.AutoScrollFragment;
import com.garneria.lib.core.customviews.SuperTextView;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.home.view.VerseAdapter;
import com.garneria.lib.core.model.Book;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.model.entry.Stats;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.sheets.AnnotationMenuSheet;
import com.garneria.lib.core.sheets.HighlightSheet;
import com.garneria.lib.core.sheets.SavedItemsSheet;
import com.garneria.lib.core.ui.decoration.DividerDecoration;
import com.garneria.lib.core.util.dialog.Analytics;
import com.garneria.lib.core.util.dialog.DialogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ReaderFragment extends AutoScrollFragment implements BookSelectCallback, AnnotationMenuSheet.AnnotationMenuListener, SavedItemsSheet.Callback, VerseAdapter.VerseListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private ProgressBar progressBar;
    private TextView titleView;
    private SuperTextView textView;
    private NestedScrollView scrollView;
    DividerDecoration itemDecoration;
    AnnotationMenuSheet bookmarkDialog;
    SavedItemsSheet crossReferenceDialog;
    private VerseAdapter adapter;
    /**
     * Replaced by every loadVerses call; the receiver reloads only when this reports done, so a
     * load already running is not restarted, and onDestroyView cancels it so showChapter drops the
     * late result.
     */
    private AsyncTasks.Cancellable loadTask = AsyncTasks.createFuture();
    /**
     * Set by onVerseClick and used as the source verse when onBookChangeSelect creates a
     * cross-reference; while null, a book selection does nothing.
     */
    private Marking selectedVerse = null;
    /**
     * The same list instance is handed to the VerseAdapter and to the text view, so showChapter
     * clears and refills it in place rather than replacing it; onStart loads only while it is
     * empty.
     */
    ArrayList<Marking> verses = new ArrayList<>();
    /**
     * Split from the info string on "_": index 0 is the book number and index 1 the chapter
     * number, parsed with Integer.parseInt wherever they are used, e.g. "3_12" gives book 3,
     * chapter 12.
     */
    String[] bookParts;
    View rootView;

    /**
     * The reload keys (3, 4 and 5) act only when no load is pending, so a burst of broadcasts
     * during a load starts no second one; a missing key reads as -1 and matches no case.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        // True when either end of the reference lies in this chapter, so the pages of both the
        // source and the target chapter reload.
        private boolean isMatchingCrossReference(CrossReference crossReference) {
            return (crossReference.fromBook == Integer.parseInt(bookParts[0])
                    && crossReference.fromChap == Integer.parseInt(bookParts[1])) ||
                    (crossReference.toBook == Integer.parseInt(bookParts[0])
                            && crossReference.toChap == Integer.parseInt(bookParts[1]));

        }

        // Matches on book and chapter only; any verse of this chapter counts.
        private boolean isMatchingAnnotation(Annotation annotation) {
            return annotation.bookNum == Integer.parseInt(bookParts[0]) &&
                    annotation.chapNum == Integer.parseInt(bookParts[1]);

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keys: 0 theme, 1 layout, 2 text size, 3 cross-reference, 4 reload, 5 bookmark
            switch (intent.getIntExtra("key", -1)) {
                case 0: {
                    applyTheme();
                    return;
                }
                case 1: {
                    applyViewMode();
                    return;
                }
                case 2: {
                    updateTextSize();
                    break;
                }
                case 4: {
                    if (loadTask.isDone()) {
                        loadVerses();
                    }
                    break;
                }
                case 3: {
                    if (loadTask.isDone()) {
                        CrossReference crossReference = (CrossReference) intent.getSerializableExtra("cross_reference");
                        if (crossReference != null && isMatchingCrossReference(crossReference)) {
                            loadVerses();
                        }
                    }
                    break;
                }
                case 5: {
                    if (loadTask.isDone()) {
                        Annotation annotation = (Annotation) intent.getSerializableExtra("book_mark");
                        if (annotation != null && isMatchingAnnotation(annotation)) {
                            loadVerses();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Broadcasts key 3 with the new reference, so every registered reader page whose chapter is at
     * either end reloads, this one included; a null result sends nothing and shows no toast.
     */
    private void addCrossReference(CrossReference crossReference) {
        if (crossReference != null) {
            Intent intent = new Intent(getString(R.string.broadcast_action));
            intent.putExtra("key", 3);
            intent.putExtra("cross_reference", crossReference);
            getActivity().sendBroadcast(intent);
            DialogUtils.showToast(getActivity(), "New Cross-reference Added.");
        }
    }

    private void showCrossReferenceError(Exception exception) {
        DialogUtils.showToast(getActivity(), "Error " + exception.getMessage());
    }

    /**
     * The date is stamped and the annotation attached to the in-memory Marking before the write
     * starts, so refreshContent shows the bookmark at once without waiting for the database; the
     * toast comes later from the IO task's response.
     */
    private void addBookmark(Marking marking, Annotation annotation) {
        annotation.date = System.currentTimeMillis();
        marking.annotation = annotation;
        AsyncTasks.AsyncRequest<Void> request = AsyncTasks.createIoTask(() -> insertBookmark(annotation));
        request.setResponseListener((unused -> onBookmarkAdded(unused)));
        request.start();
        refreshContent();
    }

    private void deleteBookmark(Annotation annotation) {
        BibleDatabaseHelper.getInstance(getActivity()).deleteAnnotation(annotation);
    }

    private void onBookmarkDeleted(Void unused) {
        DialogUtils.showToast(getActivity(), "Bookmark Deleted");
    }

    /**
     * Mirror of addBookmark: clears the Marking first and redraws at once, then shows the toast
     * when the delete task finishes.
     */
    private void removeBookmark(Marking marking, Annotation annotation) {
        marking.annotation = null;
        AsyncTasks.AsyncRequest<Void> request = AsyncTasks.createIoTask(() -> deleteBookmark(annotation));
        request.setResponseListener((unused -> onBookmarkDeleted(unused)));
        request.start();
        refreshContent();
    }

    private void insertBookmark(Annotation annotation) {
        BibleDatabaseHelper.getInstance(getActivity()).saveAnnotation(annotation);
    }

    private void onBookmarkAdded(Void unused) {
        DialogUtils.showToast(getActivity(), "Bookmark Added");
    }

    private void onHeaderClicked(Book book, View view) {
        DialogUtils.showRenameDialog(getActivity(), book, chapter -> saveTitle(chapter));
    }

    private void onTitleClicked(Book book, View view) {
        DialogUtils.showRenameDialog(getActivity(), book, chapter -> saveTitle(chapter));
    }

    private void deleteHighlight(Stats stats) {
        BibleDatabaseHelper.getInstance(getActivity()).deleteHighlight(stats);
    }

    private void saveHighlight(Stats stats) {
        BibleDatabaseHelper.getInstance(getActivity()).saveHighlight(stats);
    }

    /**
     * Skips when the fragment is detached, since loadChapter needs getActivity() for the
     * application context; the handle of the started request replaces loadTask for the receiver
     * and onDestroyView to check.
     */
    private void loadVerses() {
        if (getActivity() != null && isAdded()) {
            AsyncTasks.AsyncRequest<Book> request = AsyncTasks.createTask(() -> loadChapter());
            request.setResponseListener((book) -> onChapterLoaded(book));
            request.setErrorListener((exception) -> onLoadError(exception));
            loadTask = request.start();
        }
    }

    /**
     * The info string goes into the arguments under "info"; onCreate falls back to
     * Homescreen.currentSelection when it is absent.
     */
    public static ReaderFragment newInstance(String info) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle args = new Bundle();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns without touching views when the task is not done or was cancelled, e.g. after
     * onDestroyView. Title and list header share one click listener; refreshStyle then runs
     * applyTheme, which ends in refreshContent so the views show the new verses, before the scroll
     * to the saved verse.
     */
    private void showChapter(Book book) {
        if (!loadTask.isDone()) {
            return;
        }
        if (loadTask.isCancelled()) {
            return;
        }
        verses.clear();
        titleView.setText(book.getNote());
        View.OnClickListener onClickListener = (v) -> onHeaderClicked(book, v);
        titleView.setOnClickListener(onClickListener);
        verses.addAll(book.verses);
        adapter.setHeader(book.getNote(), onClickListener);
        refreshStyle();
        scrollToSavedPosition();
    }

    /**
     * Reading mode hands the whole verses list to the text view again and reapplies the text size;
     * list mode tells the adapter everything changed. Called after each in-memory Marking change
     * so the page redraws at once; the null checks cover calls before onCreateView.
     */
    private void refreshContent() {
        if (Homescreen.readingStyle) {
            if (this.textView != null) {
                this.textView.setContent(this.verses);
                this.textView.setTextSize(Homescreen.textSize);
            }
        } else {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty note is ignored. The title is stored under a "book_chapter" key such as "3_12", and
     * commit() writes it synchronously on the calling thread.
     */
    private void saveTitle(Book selectedChapter) {
        if (TextUtils.isEmpty(selectedChapter.getNote())) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .edit()
                .putString(String.format("%1$s_%2$s", bookParts[0], bookParts[1]), selectedChapter.getNote())
                .commit();
        titleView.setText(selectedChapter.getNote());
        // After a rename, later taps on the title go to onTitleClicked instead of onHeaderClicked.
        // Both open the same dialog.
        View.OnClickListener onClickListener = (v) -> onTitleClicked(selectedChapter, v);
        titleView.setOnClickListener(onClickListener);
        adapter.setHeader(selectedChapter.getNote(), onClickListener);
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the two containers and then fills it via refreshContent, since the
     * newly visible one may hold stale content.
     */
    private void applyViewMode() {
        FirebaseCrashlytics.getInstance().log("Afragment setStyle()");
        if (Homescreen.readingStyle) {
            if (this.scrollView != null) {
                this.scrollView.setVisibility(View.VISIBLE);
            }
            if (this.recyclerView != null) {
                this.recyclerView.setVisibility(View.GONE);
            }
        } else {
            if (this.recyclerView != null) {
                this.recyclerView.setVisibility(View.VISIBLE);
            }

            if (this.scrollView != null) {
                this.scrollView.setVisibility(View.GONE);
            }
        }
        refreshContent();
    }

    /**
     * In list mode the size is not set here; notifyDataSetChanged rebinds every row.
     */
    private void updateTextSize() {
        FirebaseCrashlytics.getInstance().log("Afragment setTextSize()");
        if (Homescreen.readingStyle) {
            if (this.textView != null) {
                this.textView.setTextSize(Homescreen.textSize);
            }
        } else {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns when there is no view, since it touches rootView and the RecyclerView. The
     * decoration is removed before its divider is swapped and added back afterwards, so it is not
     * attached twice and the list redraws with the new divider. It ends in applyViewMode, so it
     * also refreshes the content.
     */
    private void applyTheme() {
        FirebaseCrashlytics.getInstance().log("Afragment setTheme()");
        if (getView() == null) {
            return;
        }
        if (getResources().getBoolean(R.bool.is_tablet)) {
            CardView cardView = (CardView) rootView.findViewById(R.id.card_view);
            cardView.setCardBackgroundColor((Homescreen.darkBackground ?
                    AppGlobals.darkBackgroundColor :
                    AppGlobals.backgroundColor));
        }

        if (this.recyclerView != null) {
            this.recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDivider(
                    ContextCompat.getDrawable(getActivity(), Homescreen.darkBackground ?
                            R.drawable.dark_divider :
                            R.drawable.light_divider));
            this.recyclerView.addItemDecoration(itemDecoration);
        }
        applyViewMode();
    }

    /**
     * hits and misses act as the highlight and underline flags; when both are 0 the row is deleted
     * and the Marking loses its stats, otherwise it is timestamped and saved. Example: highlighted
     * only (hits 1, misses 0), highlight tapped again gives hits 0, so the row is deleted. The
     * writes show no toast.
     */
    private void saveHighlightOrUnderline(Marking marking, Stats stats) {
        FirebaseCrashlytics.getInstance().log("Afragment toggleHighlightorUnderline()");
        if (stats.misses == 0 && stats.hits == 0) {
            marking.stats = null;
            AsyncTasks.AsyncRequest<Void> request = AsyncTasks.createIoTask(() -> deleteHighlight(stats));
            request.setResponseListener((unused -> {
            }));
            request.start();
        } else {
            stats.timestamp = System.currentTimeMillis();
            marking.stats = stats;
            AsyncTasks.AsyncRequest<Void> request = AsyncTasks.createIoTask(() -> saveHighlight(stats));
            request.setResponseListener((unused -> {
            }));
            request.start();
        }
        refreshContent();
    }

    /**
     * Runs as the body of the load task; the book and chapter numbers come from bookParts.
     */
    private Book loadChapter() {
        BibleRepository repository = BibleRepository.getInstance();
        return repository.getFullChapterInfo(getActivity().getApplicationContext(),
                Integer.parseInt(bookParts[0]),
                Integer.parseInt(bookParts[1]));
    }

    private void onChapterLoaded(Book book) {
        setLoading(false);
        emptyView.setVisibility(View.VISIBLE);
        showChapter(book);
    }

    /**
     * verses stays empty after a failure, so the next onStart tries the load again.
     */
    private void onLoadError(Exception exception) {
        Analytics.logger.error("afragment", exception);
        setLoading(false);
        DialogUtils.showToast(getActivity(), "Unknown Error : Try flipping pages towards right or relaunch the app to resolve it.");
    }

    /**
     * Runs inside a background task; selectedVerse is the source and the three numbers the target
     * verse.
     */
    private CrossReference fetchCrossReference(int bookId, int chapterNum, int verseNum) {
        return BibleDatabaseHelper.getInstance(getActivity())
                .addCrossRef(getActivity(), selectedVerse, bookId, chapterNum, verseNum);
    }

    /**
     * Remembers the tapped verse so a later cross-reference selection knows its source; any
     * exception while showing the sheet is swallowed and nothing is shown.
     */
    @Override
    public void onVerseClick(Marking marking) {
        try {
            if (getActivity() != null) {
                selectedVerse = marking;
                bookmarkDialog = new AnnotationMenuSheet();
                bookmarkDialog.setAnnotation(marking);
                bookmarkDialog.setListener(this);
                bookmarkDialog.show(getActivity().getSupportFragmentManager(),
                        bookmarkDialog.getTag());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwarded only when the host activity implements CrossReferenceListener; otherwise the
     * selection is ignored.
     */
    @Override
    public void onItemSelected(String target) {
        FirebaseCrashlytics.getInstance().log("Afragment onCrossReferenceSelected()");
        if (target != null && getActivity() instanceof CrossReferenceListener) {
            ((CrossReferenceListener) getActivity()).onCrossReference(target);
        }
    }

    @Override
    public void onInformation(Marking marking) {
        FirebaseCrashlytics.getInstance().log("Afragment onInformationClicked()");
        HighlightSheet sheet = new HighlightSheet();
        sheet.setAnnotation(marking);
        sheet.show(getActivity().getSupportFragmentManager(), sheet.getTag());
    }

    /**
     * Only redraws the page; the index is not used.
     */
    @Override
    public void onItemRemoved(Marking marking, int index) {
        FirebaseCrashlytics.getInstance().log("Afragment onCrossReferenceRemoved()");
        if (marking != null) {
            refreshContent();
        }
    }

    /**
     * A verse without stats gets a new Stats with the underline flag misses set to 1, holding the
     * verse's book name, book id, chapter, verse and text. Existing stats toggle the flag with XOR
     * 1 (0 becomes 1, 1 becomes 0), leaving hits as it is, so a highlight is kept.
     */
    @Override
    public void onUnderline(Marking marking) {
        FirebaseCrashlytics.getInstance().log("Afragment onUnderlineClicked()");
        if (marking != null) {
            Stats stats = marking.stats;
            if (stats == null) {
                stats = new Stats();
                stats.misses = 1;
                stats.hits = 0;
                stats.description = marking.bookName;
                stats.startIndex = marking.bookId;
                stats.endIndex = marking.chapter;
                stats.colorIndex = marking.verse;
                stats.label = marking.text;
            } else {
                stats.misses = stats.misses ^ 1;
            }
            saveHighlightOrUnderline(marking, stats);
        }
    }

    /**
     * Same pattern with hits as the flag. Example: an underlined verse (misses 1) that is
     * highlighted gets hits 1 and is saved with both marks.
     */
    @Override
    public void onHighlight(Marking marking) {
        FirebaseCrashlytics.getInstance().log("Afragment onHighlightClicked()");
        if (marking != null) {
            Stats stats = marking.stats;
            if (stats == null) {
                stats = new Stats();
                stats.misses = 0;
                stats.hits = 1;
                stats.description = marking.bookName;
                stats.startIndex = marking.bookId;
                stats.endIndex = marking.chapter;
                stats.colorIndex = marking.verse;
                stats.label = marking.text;
            } else {
                stats.hits = stats.hits ^ 1;
            }
            saveHighlightOrUnderline(marking, stats);
        }
    }

    /**
     * Passes "book_chapter_verse", e.g. "3_12_5", to the selection dialog and sets this fragment
     * as target with request code 200.
     */
    @Override
    public void onCrossReference(Marking marking) {
        FirebaseCrashlytics.getInstance().log("Afragment onAddCrossReference()");
        if (marking != null) {
            SelectDialogFragment dialogFragment = com.garneria.lib.core.bookselect.SelectDialogFragment
                    .Companion.newInstance(TextUtils.join("_", bookParts) + "_" + marking.verse);
            dialogFragment.setTargetFragment(this, 200);
            dialogFragment.show(getFragmentManager(), "select_fragment");
        }
    }

    /**
     * Order: applyTheme, which ends in applyViewMode and refreshContent, and then the text size.
     */
    void refreshStyle() {
        applyTheme();
        updateTextSize();
    }

    /**
     * Returns whichever container readingStyle makes visible.
     */
    @Override
    public View getScrollingView() {
        return Homescreen.readingStyle ? this.scrollView : this.recyclerView;
    }

    /**
     * The dialog's first callback saves the edited annotation and the second removes it.
     */
    @Override
    public void onBookmark(Marking marking) {
        FirebaseCrashlytics.getInstance().log("Afragment onBookmarkClicked()");
        if (marking != null) {
            DialogUtils.showVerseEditDialog(
                    getActivity(),
                    marking,
                    (annotation) -> {
                        addBookmark(marking, annotation);
                    },
                    (annotation) -> {
                        removeBookmark(marking, annotation);
                    }
            );
        }
    }

    /**
     * Acts only when Homescreen.currentSelection names this book and chapter, then resets it to
     * "1_1_1" so this chapter does not jump again on a later showChapter unless it is book 1,
     * chapter 1. Both branches wait for the next global layout, because line positions and list
     * positions are not ready until the new content is laid out, and remove the listener on its
     * first call so it fires once. Any exception, such as a selection with fewer than three parts
     * or no span for the verse, is caught and printed, and nothing scrolls.
     */
    public void scrollToSavedPosition() {
        try {
            String info = Homescreen.currentSelection;
            String[] parts = info.split("_");
            if (parts[0].equals(bookParts[0]) && parts[1].equals(bookParts[1])) {
                // This local shadows the field of the same name.
                final int selectedVerse = Integer.parseInt(parts[2]);
                Homescreen.currentSelection = "1_1_1";
                if (Homescreen.readingStyle) {
                    // spanRanges holds "start-end" text per verse, and the end offset is used,
                    // e.g. "120-245" gives 245, which is turned into a line and then that line's
                    // top y.
                    final int offset = Integer.parseInt(textView.spanRanges.get(selectedVerse).split("-")[1]);
                    textView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                    int line = textView.getLayout().getLineForOffset(offset);
                                    int y = textView.getLayout().getLineTop(line);
                                    ReaderFragment.this.scrollNestedViewTo(y);
                                }
                            });
                } else {
                    recyclerView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                    // Verse numbers start at 1 and list positions at 0, so verse 5
                                    // scrolls to position 4.
                                    recyclerView.scrollToPosition(selectedVerse - 1);
                                }
                            });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the saved-items sheet with this fragment as its Callback, so onItemSelected and
     * onItemRemoved receive its results; errors while showing it are swallowed.
     */
    @Override
    public void onCrossRefClick(Marking marking) {
        if (getActivity() != null) {
            try {
                FirebaseCrashlytics.getInstance().log("Afragment onItemCrossReferenceClicked() ");
                crossReferenceDialog = new SavedItemsSheet();
                crossReferenceDialog.setVerse(marking);
                crossReferenceDialog.setListener(this);
                crossReferenceDialog.show(getActivity().getSupportFragmentManager(),
                        crossReferenceDialog.getTag());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * crossRef is "book_chapter_verse", e.g. "3_12_5"; if that equals selectedVerse a toast
     * refuses it. Otherwise the reference is created in a background task, broadcast by
     * addCrossReference on success, and errors are shown as a toast. Nothing happens for empty
     * input or without a tapped verse.
     */
    @Override
    public void onBookChangeSelect(String crossRef) {
        if (!TextUtils.isEmpty(crossRef)) {
            String[] refs = crossRef.split("_");
            if (selectedVerse != null) {
                final int bookId = Integer.parseInt(refs[0]);
                final int chapterNum = Integer.parseInt(refs[1]);
                final int verseNum = Integer.parseInt(refs[2]);
                if (selectedVerse.bookId == bookId &&
                        selectedVerse.chapter == chapterNum &&
                        selectedVerse.verse == verseNum) {
                    DialogUtils.showToast(getActivity(), "Same Verse cannot be Cross-referenced.");
                    return;
                }
                AsyncTasks.AsyncRequest<CrossReference> request = AsyncTasks.createTask(() -> fetchCrossReference(bookId, chapterNum, verseNum));
                request.setResponseListener((crossReference -> addCrossReference(crossReference)));
                request.setErrorListener((exception -> showCrossReferenceError(exception)));
                request.start();
            }
        }
    }

    /**
     * bookParts must be set here before any load or broadcast handling. The divider decoration is
     * also built here, so applyTheme can later swap its drawable for the current background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String info = getArguments().getString("info");
        if (info == null) {
            info = Homescreen.currentSelection;
        }
        FirebaseCrashlytics.getInstance().log("Creating fragment for position = " + Homescreen.selectedChapter + " , " + info);
        bookParts = info.split("_");
        Context context = getActivity();
        Drawable divider = ContextCompat.getDrawable(getActivity(),
                Homescreen.darkBackground ? R.drawable.dark_divider :
                        R.drawable.light_divider);

        itemDecoration = new DividerDecoration(context, divider);
        itemDecoration.setLeftOffset(getResources().getDimensionPixelOffset(R.dimen.divider_left_offset));
    }

    /**
     * The layout is inflated without a parent. The progress bar shows until the load ends, and the
     * adapter gets the shared verses list. The receiver is not exported, so other apps' broadcasts
     * don't reach it, and it lives exactly as long as this view, pairing with the unregister in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reader_fragment, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        setLoading(true);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        textView = (SuperTextView) rootView.findViewById(R.id.super_text_view);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        textView.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VerseAdapter(getActivity(), verses);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.broadcast_action));
        ContextCompat.registerReceiver(getActivity(), receiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        return rootView;
    }

    /**
     * Cancelling the pending load makes showChapter ignore its result, so no views are touched
     * after this point.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        if (!loadTask.isDone()) {
            loadTask.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Loads only while verses is empty, so coming back to a loaded page does not reload it, while
     * a page whose load failed tries again.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseCrashlytics.getInstance().log("Afragment : loading data " +
                " onActivityCreated() " + getArguments().getString("info"));
        if (verses.isEmpty() && isAdded()) {
            loadVerses();
        }
    }

    /**
     * Implemented by the host activity to receive the target string picked in the saved-items
     * sheet.
     */
    public interface CrossReferenceListener {
        void onCrossReference(String crossRef);
    }
}
