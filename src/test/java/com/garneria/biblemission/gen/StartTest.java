/*
 * Checks under Robolectric what starting the app does. It covers the services set up at start, the
 * intro's path to the first chapter, skipping the intro once the "intro_seen" preference is true,
 * and moving old databases from external storage into the app's files folder. Each test drives the
 * app through AppHost and reads back preferences, files or the screen's texts. A test that must
 * skip the intro commits "intro_seen" before it launches.
 */
package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.garneria.lib.core.StorageMigrator;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.intro.FirstActivity;
import com.garneria.lib.linkshare.invites.InviteSdkManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used both for the default preferences and for getFilesDir().
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpAdsPushAndInvites() {
        // Settling runs the start work on the main looper before the three checks read what it
        // set.
        AppHost.settle();
        // The start code must register exactly three test device ids; the check is on the size of
        // the whole list.
        assertEquals(3, MobileAds.getRequestConfiguration().getTestDeviceIds().size());
        // The topic is the package name with underscores in place of dots.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("com_garneria_biblemission_gen"));
        assertNotNull(InviteSdkManager.INSTANCE.getFirebaseConfig());
    }

    @Test
    public void introGetStartedOpensTheFirstChapter() {
        Activity intro = AppHost.launch();
        assertTrue(intro instanceof FirstActivity);
        // The intro's next arrow comes from the onboarder library's own resources, not the app's.
        View next = intro.findViewById(com.codemybrainsout.onboarder.R.id.ivNext);
        // Three taps on the next arrow bring the intro to the page that shows "Get Started";
        // settling lets the page change end before the tap by text.
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        AppHost.settle();
        AppHost.tap(intro.getWindow().getDecorView(), "Get Started");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("intro_seen", false));

        // follow returns the activity the intro started, so the check sees where "Get Started"
        // leads.
        Activity home = AppHost.follow(intro);
        assertTrue(home instanceof Homescreen);
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(texts.contains("Ruth 1"));
        // The texts list keeps view order, with each verse number just before its text: first+1 is
        // verse 1's text and first+2 is the number "2".
        int first = texts.indexOf("1");
        assertTrue(texts.get(first + 1).startsWith("Now it came to pass in the days when the judges ruled"));
        assertEquals("2", texts.get(first + 2));
    }

    @Test
    public void laterLaunchSkipsTheIntroAndHandsOnItsExtras() {
        // commit() writes at once, so the value is in place before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("intro_seen", true).commit();
        // The extra given at launch must reach Homescreen's intent unchanged even though the intro
        // is skipped.
        Activity home = AppHost.launch(new Intent().putExtra("from", "notification"));
        assertTrue(home instanceof Homescreen);
        assertEquals("notification", home.getIntent().getStringExtra("from"));
    }

    @Test
    public void startMovesTheOldDatabasesOnce() throws Exception {
        // The three files are made as empty SQLite databases in the "GenevaBible" folder under
        // external storage.
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "GenevaBible");
        oldFolder.mkdirs();
        for (String name : new String[]{"data.db", "loc.db", "daily.db"}) {
            SQLiteDatabase.openOrCreateDatabase(new File(oldFolder, name), null).close();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("intro_seen", true).commit();
        AppHost.launch();
        // Each file must exist in the files folder and be gone from the old one, so the files are
        // moved, not copied.
        for (String name : new String[]{"data.db", "loc.db", "daily.db"}) {
            assertTrue(new File(context.getFilesDir(), name).exists());
            assertFalse(new File(oldFolder, name).exists());
        }
        // Once done, a database that turns up in the old folder later stays there.
        SQLiteDatabase.openOrCreateDatabase(new File(oldFolder, "loc.db"), null).close();
        // A direct second call after the first launch must leave the new loc.db where it is.
        StorageMigrator.INSTANCE.migrateDatabases(context);
        assertTrue(new File(oldFolder, "loc.db").exists());
    }

    @Test
    public void aDatabaseThatCannotBeMovedFailsAndIsTriedAgain() throws Exception {
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "GenevaBible");
        oldFolder.mkdirs();
        // A directory already sitting at the target name blocks the move of daily.db.
        new File(oldFolder, "daily.db").createNewFile();
        new File(context.getFilesDir(), "daily.db").mkdirs();
        try {
            StorageMigrator.INSTANCE.migrateDatabases(context);
            // AssertionError is an Error, not a RuntimeException, so it escapes the catch and
            // fails the test if no exception came.
            throw new AssertionError("no failure");
        } catch (RuntimeException e) {
            assertEquals("Cannot update App to Android 10", e.getMessage());
        }
        // After the failure the migrated flag stays false and the source file stays, so a later
        // start tries again.
        assertFalse(StorageMigrator.INSTANCE.isMigrated(context));
        assertTrue(new File(oldFolder, "daily.db").exists());
    }
}
