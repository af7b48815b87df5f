/*
 * Robolectric tests drive three screens reached from the reader's menu: the bookmarks list, the
 * history sheet and the contact form. Each test seeds rows straight through BibleDatabaseHelper,
 * opens the screen from a menu item, clicks views, and then checks both the visible text and what
 * the database holds afterwards. The bookmarks test passes the finished screen's result back to
 * the reader by hand, so navigation is checked from the list to the open chapter.
 * BookmarkSheetHeaders reads the history adapter's header ids, so day grouping can be compared
 * without drawing the sticky headers.
 */
package com.garneria.lib.core.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.biblemission.gen.AppHost;
import com.garneria.lib.core.R;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.model.entry.Annotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedScreensTest {

    /**
     * Every database call in this class goes through BibleDatabaseHelper.getInstance with this
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves an annotation in book 1, named Ruth, at the given chapter and verse, with a colour
     * index and a note. The verse text is built from the numbers; for example, bookmark(1, 16,
     * ...) gives "Text of 1:16". An empty note is stored as it is.
     */
    private void bookmark(int chapter, int verse, int colour, String note) {
        Annotation annotation = new Annotation();
        annotation.date = System.currentTimeMillis();
        annotation.bookNum = 1;
        annotation.chapNum = chapter;
        annotation.verseNum = verse;
        annotation.bookName = "Ruth";
        annotation.verseText = "Text of " + chapter + ":" + verse;
        annotation.colorIndex = colour;
        annotation.note = note;
        BibleDatabaseHelper.getInstance(context).saveAnnotation(annotation);
    }

    @Test
    public void bookmarksScreenListsFiltersDeletesAndGoesBack() {
        AppHost.newProcess();
        bookmark(1, 16, 2, "Whither thou goest");
        bookmark(1, 1, 6, "");
        Homescreen home = AppHost.openReader(0);
        shadowOf(home).clickMenuItem(R.id.action_bookmarks);
        // The reader starts the bookmarks screen for a result. The request is kept so that the
        // result can be handed back to the reader at the end.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity screen = AppHost.start(request.intent);
        RecyclerView list = screen.findViewById(R.id.bookmark_list);
        List<String> texts = AppHost.texts(list);
        // Ruth 1:1 is listed first, ahead of 1:16, which was saved before it. Its heading takes
        // highlight colour 6, the index it was saved with.
        assertEquals("Ruth 1 : 1", texts.get(0));
        assertEquals(AppGlobals.highlightColors[6], ((TextView) AppHost.withText(list, "Ruth 1 : 1")).getCurrentTextColor());
        assertTrue(texts.contains("NOTE: Whither thou goest"));

        shadowOf(screen).clickMenuItem(R.id.action_sort);
        // The sort popup is read from the fragment's sortPopup field, and the fragment is found
        // under its class name as the tag.
        PopupWindow popup = ((BookmarkFragment) ((androidx.appcompat.app.AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(BookmarkFragment.class.getName())).sortPopup;
        assertTrue(popup.isShowing());
        RadioGroup colours = popup.getContentView().findViewById(R.id.first_filter_group);
        // Checking the third button of the first group leaves one of the two bookmarks.
        colours.check(colours.getChildAt(2).getId());
        AppHost.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(screen).clickMenuItem(R.id.action_sort);
        RadioGroup more = popup.getContentView().findViewById(R.id.second_filter_group);
        // The fifth button of the second group brings the count back to both bookmarks.
        more.check(more.getChildAt(4).getId());
        AppHost.settle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Deleting Ruth 1:1 asks first, then the open page drops its colour.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_button).performClick();
        // The confirmation dialog must be accepted; only then does the stored count drop from two
        // to one.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(1, BibleDatabaseHelper.getInstance(context).getNotes().size());
        // Ruth 1:1's verse on the reader page, which stays open underneath, goes back to the plain
        // text colour once its bookmark is gone.
        TextView verse = (TextView) AppHost.withText(home.findViewById(R.id.chapter_pager), "Now it came to pass in the days when the judges ruled, that there was a famine in the land. And a certain man of Bethlehemjudah went to sojourn in the country of Moab, he, and his wife, and his two sons.");
        assertEquals(AppGlobals.textColor, verse.getCurrentTextColor());

        // Tapping Open on the remaining row, 1:16, finishes the bookmarks screen.
        AppHost.tap(list, "Open");
        assertTrue(screen.isFinishing());
        // Robolectric does not carry a result between activities by itself, so the finished
        // screen's result code and intent are delivered to the reader against the request it made.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHost.settle();
        assertEquals("Ruth 1", home.getSupportActionBar().getTitle());
        // The chapter shown is the one holding the opened bookmark, Ruth 1:16.
        assertTrue(AppHost.texts(home.findViewById(R.id.chapter_pager)).stream()
                .anyMatch(text -> text.startsWith("And Ruth said, Intreat me not to leave thee")));
    }

    @Test
    public void historySheetGroupsVisitsByDayGoesThereAndRemoves() {
        AppHost.newProcess();
        BibleDatabaseHelper history = BibleDatabaseHelper.getInstance(context);
        // Three visits are added, and the Ruth visit is (1, 1, 1).
        history.addHistory(context, 2, 3, 4);
        history.addHistory(context, 1, 1, 1);
        // Moves the stored date of the Ruth visit back so that it lands on an earlier day than the
        // other two visits.
        history.getWritableDatabase().execSQL("UPDATE his SET date = date - 172800000 WHERE bk = 1");
        history.addHistory(context, 4, 1, 2);
        Homescreen home = AppHost.openReader(0);
        shadowOf(home).clickMenuItem(R.id.action_history);
        AppHost.settle();
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("history")).getDialog().getWindow().getDecorView();
        RecyclerView list = sheet.findViewById(R.id.recycler_view);
        BookmarkSheetHeaders headers = new BookmarkSheetHeaders(list);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> texts = AppHost.texts(list);
        assertEquals("Ruth - 1 : 1", texts.get(texts.size() - 2));
        // The first two rows share a header id and the third row has another, so the three visits
        // fall into two day groups.
        assertEquals(headers.id(0), headers.id(1));
        assertTrue(headers.id(1) != headers.id(2));

        // A history row navigates the reader directly, with no result hand-off.
        AppHost.tap(list, "Ruth - 1 : 1");
        assertEquals("Ruth 1", home.getSupportActionBar().getTitle());

        shadowOf(home).clickMenuItem(R.id.action_history);
        AppHost.settle();
        // The sheet is opened again, so its window and list are looked up fresh rather than
        // reused.
        sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("history")).getDialog().getWindow().getDecorView();
        list = sheet.findViewById(R.id.recycler_view);
        // Row 0 is removed until the adapter is empty. The list is settled after each click so
        // that the next row has a view holder at position 0.
        while (list.getAdapter().getItemCount() > 0) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_button).performClick();
            AppHost.settle();
        }
        // An empty list shows the empty view, and the stored history is empty too.
        assertTrue(sheet.findViewById(R.id.empty_view).isShown());
        assertTrue(history.getHistory().isEmpty());
    }

    @Test
    public void contactUsSendsTheMessageWithTheMailApp() {
        Homescreen home = AppHost.openReader(0);
        shadowOf(home).clickMenuItem(R.id.action_contact);
        Activity contact = AppHost.follow(home);
        ((EditText) contact.findViewById(R.id.feedback_text)).setText("Please add Psalms.");
        AppHost.tap(contact.getWindow().getDecorView(), "Send");
        // The started intent carries the mail intent in its EXTRA_INTENT extra; that inner intent
        // is the one checked.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        // The mail is a SENDTO with a bare mailto: URI. The recipient is in EXTRA_EMAIL and the
        // typed feedback is the body text.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Please add Psalms.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The day headers as the sticky decoration gets them from the history adapter.
     */
    private static class BookmarkSheetHeaders {
        private final RecyclerView list;

        BookmarkSheetHeaders(RecyclerView list) {
            this.list = list;
        }

        /**
         * Returns the header id the history adapter gives for an adapter position. Equal ids mean
         * the rows sit under one day header.
         */
        long id(int position) {
            return ((com.garneria.lib.core.sheets.BookmarkSheet.BookmarkAdapter) list.getAdapter()).getHeaderId(position);
        }
    }
}
