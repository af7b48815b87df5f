/*
 * Robolectric tests move the reader through the go-to selector and through a chapter result
 * string. The selector is a dialog fragment tagged select_fragment, and its view pager holds grids
 * for books, chapters and verses. Picking in one page advances the pager to the next, and the
 * floating button confirms the choice. The tests check the reader's title, the verse text shown
 * and the history row that the jump records.
 */
package com.garneria.lib.core.bookselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garneria.biblemission.gen.AppHost;
import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.model.entry.HistoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoToTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the selector from the menu and returns its dialog's decor view. The settle runs before
     * the tag lookup so that the fragment has been added.
     */
    private View openSelector(Homescreen home) {
        shadowOf(home).clickMenuItem(R.id.action_goto);
        AppHost.settle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("select_fragment"))
                .getDialog().getWindow().getDecorView();
    }

    /**
     * Returns the grid on one pager page; as used below, page 1 holds chapters and page 2 holds
     * verses.
     */
    private RecyclerView grid(View selector, int page) {
        ViewPager pager = selector.findViewById(R.id.view_pager);
        return ((ViewGroup) pager.getChildAt(page)).findViewById(R.id.grid);
    }

    @Test
    public void selectorGoesToTheChosenVerseAndRecordsIt() {
        Homescreen home = AppHost.openReader(4);
        View selector = openSelector(home);
        List<String> texts = AppHost.texts(selector);
        // Opened at chapter page 4, the selector already shows the current book and chapter.
        assertTrue(texts.contains("Jonah") && texts.contains("Jonah - 1"));

        ((EditText) selector.findViewById(R.id.search_edit)).setText("ph");
        AppHost.settle();
        // Typing "ph" narrows the book list to a single match.
        assertEquals(1, ((RecyclerView) selector.findViewById(R.id.books_list)).getAdapter().getItemCount());
        AppHost.tap(selector, "Philemon");
        ViewPager pager = selector.findViewById(R.id.view_pager);
        // Choosing the book moves the pager to page 1, where Philemon has one chapter. Choosing
        // that chapter moves to page 2, which has 25 verses.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, grid(selector, 1).getAdapter().getItemCount());
        AppHost.tap(grid(selector, 1), "1");
        assertEquals(2, pager.getCurrentItem());
        assertEquals(25, grid(selector, 2).getAdapter().getItemCount());
        AppHost.tap(grid(selector, 2), "20");
        selector.findViewById(R.id.select_fab).performClick();
        AppHost.settle();

        assertEquals("Philemon 1", home.getSupportActionBar().getTitle());
        assertTrue(AppHost.texts(home.findViewById(R.id.chapter_pager)).stream()
                .anyMatch(text -> text.startsWith("Having confidence in thy obedience")));
        List<HistoryInfo> history = BibleDatabaseHelper.getInstance(context).getHistory();
        // The newest history entry is the jump itself: book 3, verse 20.
        assertEquals(3, history.get(0).getBookNum());
        assertEquals(20, history.get(0).getVerseNum());
    }

    @Test
    public void goingBackUpAChapterShowsTheChosenVerse() {
        Homescreen home = AppHost.openReader(0);
        RecyclerView list = home.findViewById(R.id.chapter_pager).findViewById(R.id.recycler_view);
        // The list is scrolled to its last row first, so only a working result scrolls it back up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle();
        // The result string 1_1_1 asks for the first verse, which must then be the first visible
        // row.
        home.onChapterResult("1_1_1");
        AppHost.settle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
