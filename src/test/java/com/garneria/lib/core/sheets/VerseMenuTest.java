/*
 * Robolectric tests cover the verse menu sheet opened by tapping a verse, and the dialogs it leads
 * to: bookmarks, highlights and underlines, cross-references and the information sheet. A further
 * test checks the FlowLayout used for the sheet's chip row. Most tests work on Ruth 1:3, with the
 * readingstyle preference set before the reader opens. shownSheet returns whichever dialog
 * fragment is showing, so one helper serves the menu, the selector and the cross-reference list.
 * Changes are checked both in BibleDatabaseHelper and in the open page's text colour or spans.
 */
package com.garneria.lib.core.sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garneria.biblemission.gen.AppHost;
import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.customviews.FlowLayout;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.Marking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerseMenuTest {

    /**
     * This is the exact text of Ruth 1:3, used both to tap the verse and to find its view.
     */
    private static final String RUTH_1_3 = "And Elimelech Naomi's husband died; and she was left, and her two sons.";
    private final Context context = RuntimeEnvironment.getApplication();

    private Homescreen openReader(boolean paragraphs) {
        // The style is written before the reader opens: true shows paragraphs and false shows the
        // verse list.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("readingstyle", paragraphs).commit();
        return AppHost.openReader(0);
    }

    /**
     * The shown sheet or dialog fragment's window.
     */
    private View shownSheet(Homescreen home) {
        // Returns the first dialog fragment whose dialog exists and is showing, or null when none
        // is. Fragments whose dialog was never created are skipped.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    private View menuOfRuth13(Homescreen home) {
        AppHost.tap(home.findViewById(R.id.chapter_pager), RUTH_1_3);
        return shownSheet(home);
    }

    private TextView verseText(Homescreen home) {
        return (TextView) AppHost.withText(home.findViewById(R.id.chapter_pager), RUTH_1_3);
    }

    /**
     * Drives the go-to selector in order: the book, then the chapter on page 1, then the verse on
     * page 2, then the confirm button. Numbers are tapped by their text.
     */
    private void selectVerse(View selector, String book, int chapter, int verse) {
        AppHost.tap(selector, book);
        ViewPager pager = selector.findViewById(R.id.view_pager);
        AppHost.tap(((ViewGroup) pager.getChildAt(1)).findViewById(R.id.grid), "" + chapter);
        AppHost.tap(((ViewGroup) pager.getChildAt(2)).findViewById(R.id.grid), "" + verse);
        selector.findViewById(R.id.select_fab).performClick();
        AppHost.settle();
    }

    @Test
    public void bookmarkIsSavedShownUpdatedAndDeleted() {
        Homescreen home = openReader(false);
        AppHost.tap(menuOfRuth13(home), "Bookmark");
        Dialog edit = ShadowDialog.getLatestDialog();
        RadioGroup colours = edit.findViewById(R.id.color_group);
        ((RadioButton) colours.getChildAt(3)).setChecked(true);
        ((EditText) edit.findViewById(R.id.input_text)).setText("Sorrow");
        AppHost.tap(edit.getWindow().getDecorView(), "SAVE");
        List<Annotation> saved = BibleDatabaseHelper.getInstance(context).getNotes();
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).colorIndex);
        assertEquals("Sorrow", saved.get(0).note);
        // The saved colour shows on the verse text straight away.
        assertEquals(AppGlobals.highlightColors[3], verseText(home).getCurrentTextColor());

        AppHost.tap(menuOfRuth13(home), "Bookmark");
        edit = ShadowDialog.getLatestDialog();
        // Reopening the dialog for a bookmarked verse shows UPDATE and fills in the stored colour
        // and note.
        assertTrue(AppHost.texts(edit.getWindow().getDecorView()).contains("UPDATE"));
        assertTrue(((RadioButton) ((RadioGroup) edit.findViewById(R.id.color_group)).getChildAt(3)).isChecked());
        assertEquals("Sorrow", ((EditText) edit.findViewById(R.id.input_text)).getText().toString());
        // DELETE removes the row, and the verse returns to the plain text colour.
        AppHost.tap(edit.getWindow().getDecorView(), "DELETE");
        assertTrue(BibleDatabaseHelper.getInstance(context).getNotes().isEmpty());
        assertEquals(AppGlobals.textColor, verseText(home).getCurrentTextColor());
    }

    @Test
    public void highlightAndUnderlineToggleInParagraphStyle() {
        Homescreen home = openReader(true);
        TextView paragraph = home.findViewById(R.id.chapter_pager).findViewById(R.id.super_text_view);
        // In paragraph style, each verse is a ClickableSpan in one text view. Clicking the span
        // over Ruth 1:3 opens that verse's menu.
        int start = paragraph.getText().toString().indexOf(RUTH_1_3);
        ClickableSpan verse = ((Spanned) paragraph.getText()).getSpans(start, start + 1, ClickableSpan.class)[0];

        verse.onClick(paragraph);
        AppHost.settle();
        AppHost.tap(shownSheet(home), "Highlight");
        // The span is fetched again before the second click, and the menu then offers Remove
        // Highlight.
        verse = ((Spanned) paragraph.getText()).getSpans(start, start + 1, ClickableSpan.class)[0];
        verse.onClick(paragraph);
        AppHost.settle();
        View menu = shownSheet(home);
        assertTrue(AppHost.texts(menu).contains("Remove Highlight"));
        AppHost.tap(menu, "Underline");
        Spanned text = (Spanned) paragraph.getText();
        // The highlight and the underline sit together on the verse as one background span and one
        // underline span.
        assertEquals(1, text.getSpans(start, start + 1, BackgroundColorSpan.class).length);
        assertEquals(1, text.getSpans(start, start + 1, UnderlineSpan.class).length);
        assertEquals(1, BibleDatabaseHelper.getInstance(context).getHighlights().get(0).hits);

        // Before each removal, the menu is reopened through the verse's current span.
        for (String label : new String[]{"Remove Highlight", "Remove Underline"}) {
            ((Spanned) paragraph.getText()).getSpans(start, start + 1, ClickableSpan.class)[0].onClick(paragraph);
            AppHost.settle();
            AppHost.tap(shownSheet(home), label);
        }
        assertEquals(0, ((Spanned) paragraph.getText()).getSpans(start, start + 1, UnderlineSpan.class).length);
        // Both marks are gone from the text, and no highlight row is stored.
        assertTrue(BibleDatabaseHelper.getInstance(context).getHighlights().isEmpty());
    }

    @Test
    public void crossReferenceLinksTwoVersesAndIsListedAndRemoved() {
        Homescreen home = openReader(false);
        AppHost.tap(menuOfRuth13(home), "Cross-reference");
        // Choosing the same verse as the target is refused with a toast, and nothing is stored.
        selectVerse(shownSheet(home), "Ruth", 1, 3);
        assertEquals("Same Verse cannot be Cross-referenced.", ShadowToast.getTextOfLatestToast());
        assertTrue(BibleDatabaseHelper.getInstance(context).getCrossRefs().isEmpty());

        AppHost.tap(menuOfRuth13(home), "Cross-reference");
        selectVerse(shownSheet(home), "Jonah", 1, 9);
        // The link stores the book name and the verse text for both ends.
        CrossReference link = BibleDatabaseHelper.getInstance(context).getCrossRefs().get(0);
        assertEquals("Ruth", link.fromBookName);
        assertEquals(RUTH_1_3, link.fromVerseText);
        assertEquals("Jonah", link.toBookName);
        assertTrue(link.toVerseText.startsWith("And he said unto them, I am an Hebrew"));

        // The verse row shows its count of cross-references, and tapping it lists them.
        AppHost.tap(home.findViewById(R.id.chapter_pager), "1 Cross-references");
        AppHost.tap(shownSheet(home), "Jonah 1:9");
        // Tapping the listed target opens Jonah 1, where verse 9 shows the same count label.
        assertEquals("Jonah 1", home.getSupportActionBar().getTitle());
        assertTrue(AppHost.texts(home.findViewById(R.id.chapter_pager)).contains("1 Cross-references"));

        AppHost.tap(home.findViewById(R.id.chapter_pager), "1 Cross-references");
        View list = shownSheet(home);
        // Listed from Jonah, the link names its other end, Ruth 1:3.
        assertTrue(AppHost.texts(list).contains("Ruth 1:3"));
        AppHost.tap(list, "Delete");
        assertTrue(BibleDatabaseHelper.getInstance(context).getCrossRefs().isEmpty());
        // Deleting the only link also closes the list sheet.
        assertNull(shownSheet(home));
    }

    @Test
    public void informationSheetShowsTheVersesMarksAndTheListDeletesTwoAtOnce() throws Exception {
        AppHost.newProcess();
        BibleDatabaseHelper database = BibleDatabaseHelper.getInstance(context);
        // Two links are built by hand: from Ruth 1:3 to Jonah 1:9, and from Jude 1:2 to Ruth 1:3.
        // This gives Ruth 1:3 one outgoing and one incoming link.
        Marking verse = new Marking();
        verse.bookId = 1;
        verse.chapter = 1;
        verse.verse = 3;
        verse.bookName = "Ruth";
        verse.text = RUTH_1_3;
        database.addCrossRef(context, verse, 2, 1, 9);
        Marking other = new Marking();
        other.bookId = 4;
        other.chapter = 1;
        other.verse = 2;
        other.bookName = "Jude";
        other.text = "Mercy unto you, and peace, and love, be multiplied.";
        database.addCrossRef(context, other, 1, 1, 3);
        // The bookmark has colour 5 and a note; no highlight is added.
        Annotation bookmark = new Annotation();
        bookmark.bookNum = 1;
        bookmark.chapNum = 1;
        bookmark.verseNum = 3;
        bookmark.verseText = RUTH_1_3;
        bookmark.colorIndex = 5;
        bookmark.note = "Sorrow";
        database.saveAnnotation(bookmark);

        Homescreen home = openReader(false);
        AppHost.tap(menuOfRuth13(home), "Information");
        View sheet = shownSheet(home);
        List<String> texts = AppHost.texts(sheet);
        assertTrue(texts.containsAll(List.of("Ruth 1:3", RUTH_1_3, "Sorrow", "2", "Jonah 1:9", "Jude 1:2")));
        // The note label takes the bookmark's colour. The bookmark icon shows and the highlight
        // icon does not.
        assertEquals(AppGlobals.highlightColors[5], ((TextView) sheet.findViewById(R.id.note_label)).getCurrentTextColor());
        assertTrue(sheet.findViewById(R.id.bookmark_icon).isShown());
        assertTrue(!sheet.findViewById(R.id.highlight_icon).isShown());
        int outgoing = ((TextView) AppHost.withText(sheet, "Jonah 1:9")).getCurrentTextColor();
        int incoming = ((TextView) AppHost.withText(sheet, "Jude 1:2")).getCurrentTextColor();
        // Outgoing and incoming links are drawn in different colours.
        assertTrue(outgoing != incoming);

        AppHost.tap(sheet, "Close");
        AppHost.tap(home.findViewById(R.id.chapter_pager), "2 Cross-references");
        RecyclerView rows = shownSheet(home).findViewById(R.id.recycler_view);
        // Row 0's delete has not finished when the click returns. The loop polls the database, at
        // most 500 times 10 ms, so row 1 is clicked while both rows are still listed.
        rows.getChildAt(0).findViewById(R.id.delete_button).performClick();
        for (int i = 0; i < 500 && database.getCrossRefs().size() > 1; i++) {
            Thread.sleep(10); // the first is deleted, the sheet not told yet
        }
        rows.getChildAt(1).findViewById(R.id.delete_button).performClick();
        AppHost.settle();
        // Both links are gone, and the sheet has closed.
        assertTrue(database.getCrossRefs().isEmpty());
        assertNull(shownSheet(home));
    }

    /** The sheet's chip row: a padded, right-aligned FlowLayout with a full-width child and a chip. */
    @Test
    public void theChipRowKeepsItsRowsInsideItsPaddingAndSize() {
        FlowLayout flow = new FlowLayout(context, null);
        // Ten pixels of padding on each side leave 180 of the 200 width for children.
        flow.setPadding(10, 0, 10, 0);
        flow.setGravity(Gravity.RIGHT);
        View wide = new View(context);
        // The full-width child fills exactly the padded inner width, from 10 to 190.
        flow.addView(wide, new FlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View chip = new View(context);
        flow.addView(chip, new FlowLayout.FlowLayoutParams(50, 30));
        // The width is exactly 200 and the height is capped at 100; the measured height comes out
        // at that cap.
        flow.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertEquals(List.of(200, 100), List.of(flow.getWidth(), flow.getHeight()));
        assertEquals(List.of(10, 190), List.of(wide.getLeft(), wide.getRight()));
        // With right gravity, the 50-wide chip ends at the inner right edge: 190 - 50 = 140.
        assertEquals(List.of(140, 190), List.of(chip.getLeft(), chip.getRight()));
    }
}
