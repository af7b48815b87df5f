/*
 * Robolectric tests cover verse search in the reader's bottom sheet. search submits a query and
 * returns the sheet's title, which carries the query and the result count. filter applies an
 * option and a book from the filter dialog and returns the same title. StickyHeaders binds a
 * header holder for each row to read the book name the sticky decoration would show. The tests
 * also cover the minimum query length, an empty result, a recreated screen and a direct repository
 * search.
 */
package com.garneria.lib.core.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.biblemission.gen.AppHost;
import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.model.entry.Marking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test sets this before using the helpers, which all read their views from it.
     */
    private Homescreen home;

    private RecyclerView results() {
        return home.findViewById(R.id.bottom_sheet_layout).findViewById(R.id.recycler_view);
    }

    private String search(String query) {
        ((SearchView) home.findViewById(R.id.search_view)).setQuery(query, true);
        AppHost.settle();
        return ((TextView) home.findViewById(R.id.search_title)).getText().toString();
    }

    private String filter(int option, int book) {
        home.findViewById(R.id.filter_button).performClick();
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup options = dialog.findViewById(R.id.filter_options);
        options.check(options.getChildAt(option).getId());
        ((Spinner) dialog.findViewById(R.id.book_spinner)).setSelection(book);
        AppHost.tap(dialog.getWindow().getDecorView(), "APPLY");
        return ((TextView) home.findViewById(R.id.search_title)).getText().toString();
    }

    @Test
    public void searchListsMarkedVersesUnderBookHeadersAndGoesThere() {
        home = AppHost.openReader(0);
        shadowOf(home).clickMenuItem(R.id.action_search);
        AppHost.settle();

        // A two-letter query is refused with a toast instead of being searched.
        search("gr");
        assertEquals("At least 3 letters required to Search", ShadowToast.getTextOfLatestToast());
        assertEquals("Search 'grace' - 5 verses", search("grace"));
        List<String> texts = AppHost.texts(results());
        // Rows begin with the verse reference in braces, and the first hit is Ruth 2:2.
        assertTrue(texts.get(0).startsWith("{ 2 : 2 } And Ruth the Moabitess said unto Naomi"));
        Spanned first = (Spanned) ((TextView) results().getChildAt(0)).getText();
        int word = first.toString().indexOf("grace");
        // Exactly one colour span covers the matched word within the row.
        assertEquals(1, first.getSpans(word, word + 5, ForegroundColorSpan.class).length);
        StickyHeaders headers = new StickyHeaders(results());
        // There is one header name per row, so the five hits come from two Ruth verses, two
        // Philemon verses and one Jude verse.
        assertEquals(List.of("Ruth", "Ruth", "Philemon", "Philemon", "Jude"), headers.names());

        search("Babylon");
        assertEquals("No Verses found", ((TextView) home.findViewById(R.id.search_empty_view)).getText().toString());
        assertEquals("Search 'this?' - 2 verses", search("this?"));
        // The first of the two hits for 'this?' ends with the question mark itself.
        assertTrue(AppHost.texts(results()).get(0).endsWith("Whose damsel is this?"));

        search("grace");
        // filter picks the radio option and the book spinner entry by index. Options 2 and 1
        // narrow the results to 3 and 2 verses, option 3 with book 3 narrows them to one, and
        // option 0 restores all five.
        assertEquals("Search 'grace' - 3 verses", filter(2, 0));
        assertEquals("Search 'grace' - 2 verses", filter(1, 0));
        assertEquals("Search 'grace' - 1 verse", filter(3, 3));
        assertEquals("Search 'grace' - 5 verses", filter(0, 0));

        // texts was read before filtering, and its third entry is the first Philemon row. Tapping
        // it opens Philemon 1 and records book 3 in history.
        AppHost.tap(results(), texts.get(2));
        assertEquals("Philemon 1", home.getSupportActionBar().getTitle());
        assertEquals(3, BibleDatabaseHelper.getInstance(context).getHistory().get(0).getBookNum());
    }

    @Test
    public void aRecreatedScreenSearchesItsQueryAgainAndTheOldSearchIsDropped() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("intro_seen", true).commit();
        AppHost.newProcess();
        ActivityController<Homescreen> controller = Robolectric.buildActivity(Homescreen.class).setup();
        home = controller.get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals("Search 'grace' - 5 verses", search("grace"));
        Homescreen old = home;
        synchronized (BibleRepository.getInstance()) { // the search can't end before the screen is recreated
            ((SearchView) home.findViewById(R.id.search_view)).setQuery("Jonah", true);
            home = controller.recreate().get();
        }
        AppHost.settle();
        // The old screen still shows the grace result, so the Jonah search it started never
        // updated it.
        assertEquals("Search 'grace' - 5 verses", ((TextView) old.findViewById(R.id.search_title)).getText().toString());
        // The recreated screen runs the Jonah query again on its own.
        assertTrue(((TextView) home.findViewById(R.id.search_title)).getText().toString().startsWith("Search 'Jonah' - "));
    }

    @Test
    public void searchNamesItsResultsAsTheFirstActionOfAProcess() {
        AppHost.newProcess();
        // The LIKE pattern and an extra clause limiting bk to 2 are passed as SQL fragments. They
        // give 21 verses, the first of them in Jonah.
        List<Marking> found = BibleRepository.getInstance().searchVerses(context, "LORD", "'%LORD%'", " AND bk = 2");
        assertEquals(21, found.size());
        assertEquals("Jonah", found.get(0).bookName);
    }

    /**
     * Reads the book headers as the sticky decoration gets them from the adapter.
     */
    private static class StickyHeaders {
        private final RecyclerView list;

        StickyHeaders(RecyclerView list) {
            this.list = list;
        }

        /**
         * Binds a fresh header holder at each position and reads its text, giving one book name
         * per row in adapter order.
         */
        List<String> names() {
            SearchController.VerseAdapter adapter = (SearchController.VerseAdapter) list.getAdapter();
            java.util.ArrayList<String> names = new java.util.ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                SearchController.HeaderHolder holder = adapter.onCreateHeaderViewHolder(list);
                adapter.onBindHeaderViewHolder(holder, i);
                names.add(holder.getText().getText().toString());
            }
            return names;
        }
    }
}
