/*
 * Tests backup and restore through the Sync screen, which is opened from Homescreen's menu. setUp
 * points the "firebase.database.dir" system property at a temporary folder, so a backup lands
 * there as firebase-database.json and the test can read it back. tearDown puts the earlier value
 * back. tapAndConfirm holds the shared steps: tap a Sync button, accept the confirmation dialog,
 * wait out the progress dialog and return the final message.
 */
package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.Stats;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 21: backup and restore (Sync) with the Realtime Database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * A new empty folder for each test, so one test's backup file never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String databaseDir;
    private Activity home;

    @Before
    public void setUp() {
        // setProperty returns the previous value, which is kept for tearDown.
        databaseDir = System.setProperty("firebase.database.dir", folder.getRoot().getPath());
        // Static fields outlive a test under Robolectric while the application is built anew, so
        // the held helper is dropped before launch.
        BibleDatabaseHelper.instance = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("intro_seen", true).commit();
        // Launch skips the intro because of the preference committed just before it.
        home = AppHost.launch();
    }

    @After
    public void tearDown() {
        System.setProperty("firebase.database.dir", databaseDir);
    }

    private Activity openSync() {
        // The backup menu item on Homescreen starts Sync; follow returns that started activity.
        shadowOf(home).clickMenuItem(R.id.action_backup);
        return AppHost.follow(home);
    }

    /** Taps a button of Sync and confirms; returns the message shown after. */
    private static String tapAndConfirm(Activity sync, int button) {
        sync.findViewById(button).performClick();
        // Settling shows the confirmation dialog before its positive button is looked up and
        // clicked.
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Waits while the newest dialog is a showing ProgressDialog; once the work ends, the
        // newest dialog is the result whose message view is read below.
        AppHost.settleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void backupThenRestoreBringsTheDataBackAndReloadsThePage() throws Exception {
        // Saves one bookmark, one highlight and one cross-reference, so each of the three arrays
        // in the backup holds one entry at index 0.
        BibleDatabaseHelper data = BibleDatabaseHelper.getInstance(home);
        Annotation bookmark = new Annotation();
        bookmark.bookNum = 1;
        bookmark.chapNum = 1;
        bookmark.verseNum = 2;
        bookmark.verseText = "And the name of the man was Elimelech";
        bookmark.note = "Naomi's family";
        data.saveAnnotation(bookmark);
        Stats highlight = new Stats();
        highlight.startIndex = 1;
        highlight.endIndex = 1;
        highlight.colorIndex = 1;
        highlight.hits = 1;
        data.saveHighlight(highlight);
        CrossReference reference = new CrossReference();
        reference.fromBook = 1;
        reference.fromChap = 1;
        reference.fromVerse = 1;
        reference.toBook = 2;
        reference.toChap = 1;
        reference.toVerse = 1;
        data.saveCrossRef(reference);

        Activity sync = openSync();
        // Sync shows the signed-in user before any button is tapped.
        assertTrue(AppHost.texts(sync.getWindow().getDecorView()).contains("LoggedIn as : user@localhost"));
        assertEquals("Back Up is Successful.", tapAndConfirm(sync, R.id.backup_button));
        // The backup sits under userdata, then local-user, then the package name with underscores,
        // with one array per table.
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "firebase-database.json").toPath())))
                .getJSONObject("userdata").getJSONObject("local-user").getJSONObject("com_garneria_biblemission_gen");
        assertEquals("Naomi's family", backup.getJSONArray("bookmarks").getJSONObject(0).getString("note"));
        assertEquals(2, backup.getJSONArray("crossreferences").getJSONObject(0).getInt("toBook"));
        assertEquals(1, backup.getJSONArray("highlightinfo").getJSONObject(0).getInt("hits"));

        // Deleting all three rows locally makes sure the values read after the restore come from
        // the backup.
        data.deleteAnnotation(bookmark);
        data.deleteHighlight(highlight);
        data.deleteCrossRef(reference);
        // The home page must not show the cross-reference count before the restore, so seeing it
        // afterwards proves the page reloaded.
        assertFalse(AppHost.texts(home.getWindow().getDecorView()).contains("1 Cross-references"));
        tapAndConfirm(sync, R.id.restore_button);
        assertEquals("Naomi's family", data.getNotes().get(0).note);
        assertEquals(1, data.getHighlights().get(0).hits);
        assertEquals(2, data.getCrossRefs().get(0).toBook);
        // settleUntil keeps settling until the condition holds and returns whether it did.
        assertTrue(AppHost.settleUntil(() -> AppHost.texts(home.getWindow().getDecorView()).contains("1 Cross-references")));
    }

    @Test
    public void noConnectionOrARefusedWriteSaysSo() throws Exception {
        Activity sync = openSync();
        // The current network is kept so it can be put back for the second half.
        ConnectivityManager connectivity = (ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means no connection, so the backup must report that it cannot
        // reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Unable to Connect Server. Try Again", tapAndConfirm(sync, R.id.backup_button));
        // No file is written when there is no connection.
        assertFalse(new File(folder.getRoot(), "firebase-database.json").exists());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // newFile makes a regular file, so its path cannot serve as a folder and the write is
        // refused.
        System.setProperty("firebase.database.dir", folder.newFile().getPath()); // no folder to write to
        assertTrue(tapAndConfirm(openSync(), R.id.backup_button).startsWith("Cannot write "));
    }
}
