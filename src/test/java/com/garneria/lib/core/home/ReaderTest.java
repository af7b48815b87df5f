/*
 * Robolectric tests cover the chapter reader: unpacking the bundled database, paging across
 * chapters, reader settings, chapter notes and auto scroll. The page helper picks the
 * ReaderFragment whose bookParts, joined by underscores, match the chapter key at the pager's
 * current item. This keeps assertions on the page on screen rather than on a neighbour the pager
 * keeps alive. Settings are changed through the settings sheet and checked both on the open page
 * and in the default shared preferences.
 */
package com.garneria.lib.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garneria.biblemission.gen.AppHost;
import com.garneria.lib.core.R;
import com.garneria.lib.core.common.fragments.AutoScrollFragment;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.home.data.BibleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ReaderFragment page(Homescreen home) {
        ViewPager pager = home.findViewById(R.id.chapter_pager);
        String key = BibleRepository.getInstance().getChapterKeys(context).get(pager.getCurrentItem());
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReaderFragment && String.join("_", ((ReaderFragment) fragment).bookParts).equals(key)) {
                return (ReaderFragment) fragment;
            }
        }
        // This is reached when no fragment matches the current key, for example before the page
        // has been created.
        throw new AssertionError("no page for " + key);
    }

    /**
     * Scrolls the page's list to its last row, where the chapter note sits, and returns the page's
     * root view for text lookups.
     */
    private View scrollToNote(ReaderFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle();
        return page.getView();
    }

    /**
     * Clicks a menu item and returns the window of the dialog fragment with the given tag. The
     * settle comes before the lookup so that the fragment has been added.
     */
    private View sheet(Homescreen home, int menuItem, String tag) {
        shadowOf(home).clickMenuItem(menuItem);
        AppHost.settle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void readerPagesEveryChapterFromTheUnpackedDatabase() {
        // Any unpacked copy is deleted first, so opening the reader must create the file again.
        File database = new File("/data/data/" + context.getPackageName() + "/databases/bible.sqlite");
        database.delete();
        Homescreen home = AppHost.openReader(4);
        assertTrue(database.exists());

        ViewPager pager = home.findViewById(R.id.chapter_pager);
        // There are ten chapter keys in book_chapter form. Index 4 is "2_1", which is titled Jonah
        // 1.
        assertEquals(Arrays.asList("1_1", "1_2", "1_3", "1_4", "2_1", "2_2", "2_3", "2_4", "3_1", "4_1"),
                new ArrayList<>(BibleRepository.getInstance().getChapterKeys(context).values()));
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Jonah 1", home.getSupportActionBar().getTitle());

        List<String> texts = AppHost.texts(page(home).getView());
        // The first text is the verse number, followed by the verse itself.
        assertEquals("1", texts.get(0));
        assertTrue(texts.get(1).startsWith("Now the word of the LORD came unto Jonah the son of Amittai"));
        texts = AppHost.texts(scrollToNote(page(home)));
        // At the bottom, the last verse number, 17, is third from the end, and the note prompt is
        // last.
        assertEquals("17", texts.get(texts.size() - 3));
        assertEquals("ADD NOTES TO THIS CHAPTER.", texts.get(texts.size() - 1));
    }

    @Test
    public void readerSettingsAreStoredAndOpenPagesFollow() {
        Homescreen home = AppHost.openReader(0);
        ReaderFragment page = page(home);

        View settings = sheet(home, R.id.action_reader_settings, "reader_settings");
        SeekBar textSize = settings.findViewById(R.id.text_size_seek_bar);
        textSize.setProgress(textSize.getMax()); // the end of the bar: the largest size
        // setProgress does not fire onStopTrackingTouch, so the shadow's listener is called
        // directly; this call is what stores the size.
        shadowOf(textSize).getOnSeekBarChangeListener().onStopTrackingTouch(textSize);
        assertEquals(45, PreferenceManager.getDefaultSharedPreferences(context).getInt("textsize", 0));
        textSize.setProgress(10);
        shadowOf(textSize).getOnSeekBarChangeListener().onStopTrackingTouch(textSize);
        AppHost.settle();
        TextView verse = page.getView().findViewById(R.id.verse_text);
        // The open page's verse text follows the new size: a stored value of 25, scaled by the
        // display's scaledDensity.
        assertEquals(25f * context.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.01f);

        ((SwitchCompat) settings.findViewById(R.id.reading_style_switch)).setChecked(true);
        AppHost.settle();
        // Paragraph style hides the verse list and shows the whole chapter in one text view.
        assertFalse(page.getView().findViewById(R.id.recycler_view).isShown());
        TextView paragraph = page.getView().findViewById(R.id.super_text_view);
        assertTrue(paragraph.isShown());
        assertTrue(paragraph.getText().toString().contains(" 1 Now it came to pass"));
        // Each verse number is a superscript span, and this chapter has 22 of them.
        assertEquals(22, ((Spanned) paragraph.getText()).getSpans(0, paragraph.length(), SuperscriptSpan.class).length);

        ((SwitchCompat) sheet(home, R.id.action_reader_settings, "reader_settings").findViewById(R.id.background_switch)).setChecked(true);
        AppHost.settle();
        ((SwitchCompat) sheet(home, R.id.action_reader_settings, "reader_settings").findViewById(R.id.screen_on_switch)).setChecked(true);
        AppHost.settle();
        // With keep-screen-on enabled, the reader's window carries FLAG_KEEP_SCREEN_ON.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Among the colour spans over characters 20 to 21, the last one found is expected to carry
        // the dark text colour once the background switch is on.
        ForegroundColorSpan[] colours = ((Spanned) paragraph.getText()).getSpans(20, 21, ForegroundColorSpan.class);
        assertEquals(AppGlobals.darkTextColor, colours[colours.length - 1].getForegroundColor());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Progress 10 was stored as 25, and the three switches were saved as true.
        assertEquals(25, preferences.getInt("textsize", 0));
        assertTrue(preferences.getBoolean("readingstyle", false) && preferences.getBoolean("background", false)
                && preferences.getBoolean("screenon", false));
    }

    @Test
    public void chapterNoteIsRenamedAndAnEmptyNameRestoresTheDefault() {
        Homescreen home = AppHost.openReader(0);
        // Tapping the note prompt at the end of the chapter opens a rename dialog.
        AppHost.tap(scrollToNote(page(home)), "ADD NOTES TO THIS CHAPTER.");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_text)).setText("Naomi goes home");
        AppHost.tap(rename.getWindow().getDecorView(), "SAVE");
        // The name is stored under the chapter key 1_1.
        assertEquals("Naomi goes home", PreferenceManager.getDefaultSharedPreferences(context).getString("1_1", null));
        assertTrue(AppHost.texts(scrollToNote(page(home))).contains("Naomi goes home"));

        AppHost.tap(scrollToNote(page(home)), "Naomi goes home");
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_text)).setText("");
        AppHost.tap(rename.getWindow().getDecorView(), "SAVE");
        assertTrue(AppHost.texts(scrollToNote(page(home))).contains("ADD NOTES TO THIS CHAPTER."));
    }

    @Test
    public void autoScrollMovesToTheNextChapterAtTheBottom() {
        // Speed 15 is stored before the reader opens, so the auto scroll started below uses it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AutoScrollFragment.AUTO_SCROLL_SPEED, 15).commit();
        Homescreen home = AppHost.openReader(5);
        View list = page(home).getView().findViewById(R.id.recycler_view);
        shadowOf(home).clickMenuItem(R.id.action_auto_scroll);
        // After one second of main-looper time, the list can scroll back up, so it has moved down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.canScrollVertically(-1));
        // Sixty more seconds take it past the bottom, and the pager moves from chapter page 5 to
        // 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppHost.settle();
        assertEquals(6, ((ViewPager) home.findViewById(R.id.chapter_pager)).getCurrentItem());
    }
}
