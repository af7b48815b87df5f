/*
 * Robolectric tests of sharing from the reader: the copy and share sheets, the share-as-image
 * screen, downloaded topics, the daily-verses list and push messages. Helpers drive the UI through
 * AppHost and Robolectric shadows. sheet opens the verse-select dialog, choose picks Copy or Share
 * on a list row, shared finishes on the share screen, and copied reads the clipboard. Topic tests
 * start a local HTTPS server on each visit and cause failures through the default SSL socket
 * factory and the default ResponseCache, restoring both in finally blocks. Push tests set the
 * process importance and collect each MediaPlayer created, to tell whether a message made a sound.
 */
package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garneria.lib.core.R;
import com.garneria.lib.core.dailyverse.VerseDatabase;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.linkshare.invites.Constants;
import com.garneria.lib.linkshare.invites.InviteSdkManager;
import com.garneria.lib.linkshare.notification.MyFirebaseInstanceIDService;
import com.garneria.lib.linkshare.notification.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Principal;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Copy and share verses, share as image, topics, daily verses and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedVersesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's topics cache file. It is compared with the served data, and overwritten to test
     * the cache fallback.
     */
    private final File topicsCache = context.getFileStreamPath("topics.json");
    /**
     * Filled through ShadowMediaPlayer's create listener, set in receiveWhile.
     */
    private final List<MediaPlayer> sounds = new ArrayList<>();

    @Before
    public void introSeen() {
        // Marks the intro as seen before each test starts any screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("intro_seen", true).commit();
    }

    private View sheet(Homescreen home, int menuItem) {
        shadowOf(home).clickMenuItem(menuItem);
        AppHost.settle();
        // The sheet is the DialogFragment tagged verse_select; its whole window is returned for
        // text lookups and taps.
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("verse_select")).getDialog().getWindow().getDecorView();
    }

    private List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    private String copied() {
        // Text of the first item of the primary clip; this throws if nothing was copied.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps a row of a list screen, then Copy (0) or Share (1) in its menu. */
    private void choose(Activity list, String row, int action) {
        // After the row tap, position action is clicked in the latest AlertDialog's list. So 0 and
        // 1 depend on Copy and Share being its first two items.
        AppHost.tap(list.getWindow().getDecorView(), row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        AppHost.settle();
    }

    /** Follows to the share screen, chooses a first background there and reads the verse shown. */
    private String shared(Activity from) {
        Activity share = AppHost.follow(from);
        // The background views are looked up by their drawable's resource id.
        share.findViewById(R.drawable.share_background1).performClick();
        return ((TextView) share.findViewById(R.id.verse_text)).getText().toString();
    }

    @Test
    public void copyPutsTheTappedVersesOnTheClipboard() {
        // The reader is opened at chapter index 8, whose verses are Philemon 1.
        View sheet = sheet(AppHost.openReader(8), R.id.action_copy);
        AppHost.tap(sheet, "Continue");
        assertEquals("Please select alteast One Verse to continue.", ShadowToast.getTextOfLatestToast());
        // The sheet's third text is its count line.
        AppHost.tap(sheet, "3");
        assertEquals("Copy 1 Verse.", AppHost.texts(sheet).get(2));
        // Verse 1 is selected, and verse 2 is selected and then deselected. That leaves verses 3
        // and 1, which is two verses.
        for (String verse : new String[]{"1", "2", "2"}) {
            AppHost.tap(sheet, verse);
        }
        assertEquals("Copy 2 Verses.", AppHost.texts(sheet).get(2));
        AppHost.tap(sheet, "Continue");
        // Verses are copied in tap order, 3 before 1, under one reference line.
        assertTrue(copied().startsWith("Philemon 1:3,1\nGrace to you, and peace, from God our Father and the Lord Jesus Christ.Paul, a prisoner"));
    }

    @Test
    public void shareOfAOneVerseChapterShowsTheVerseOverAPickedBackgroundAndSendsAJpeg() throws Exception {
        Homescreen home = AppHost.openReader(7);
        // Jonah 4 cut to one verse and read slowly: the sheet is laid out before the verse comes.
        File database = new File("/data/data/" + context.getPackageName() + "/databases/bible.sqlite");
        SQLiteDatabase bible = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        View sheet;
        try {
            // Keeps only verse 1 of book 2, chapter 4.
            bible.delete("bible", "bk = ? AND Ch = ? AND Vr > ?", new String[]{"2", "4", "1"});
            // Holding the repository's monitor while the sheet opens makes any code synchronized
            // on that instance wait until the sheet is up.
            synchronized (BibleRepository.getInstance()) {
                sheet = sheet(home, R.id.action_share_verses);
            }
            AppHost.settle();
        } finally {
            bible.close();
            // The edited database file is removed once the sheet has its data.
            database.delete();
        }
        String verse1 = "But it displeased Jonah exceedingly, and he was very angry.";
        // The texts are: header, Close, hint, one verse number with its text, and Continue. The
        // single verse arrived after the sheet was laid out.
        assertEquals(Arrays.asList("Jonah 4", "Close", "Click to Select Verses", "1", verse1, "Continue"), AppHost.texts(sheet));
        AppHost.tap(sheet, "1");
        assertEquals("Share 1 Verse.", AppHost.texts(sheet).get(2));
        AppHost.tap(sheet, "Continue");
        Activity share = AppHost.follow(home);
        TextView verse = share.findViewById(R.id.verse_text);
        assertEquals("Jonah 4:1\n" + verse1, verse.getText().toString());
        shadowOf(share).clickMenuItem(R.id.action_share);
        // With no image chosen, sharing gives a toast and starts nothing.
        assertEquals("Please Select An Image First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // "+ Image" with the storage mounted; the picker hands back the gallery's image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.tap(share.getWindow().getDecorView(), "+\nImage");
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "sunrise.png");
        // A MediaStore row provides the picked Uri. Its DATA column is the path where a 40 x 30
        // PNG is then written.
        Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = context.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker result returns that Uri, and the background shows the 40-pixel-wide image.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap image = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.background_image)).getDrawable()).getBitmap();
        assertEquals(40, image.getWidth());
        share.findViewById(R.drawable.share_background5).performClick();
        // Switching to a built-in background recycles the picked bitmap.
        assertTrue(image.isRecycled());

        share.findViewById(R.id.share_color_red).performClick();
        // Red text with an alpha of 0xd0.
        assertEquals(0xd0ff0000, verse.getCurrentTextColor());
        ((SeekBar) share.findViewById(R.id.opacity_seek_bar)).setProgress(200);
        share.findViewById(R.id.share_backing_dark).performClick();
        // The dark backing takes alpha 200 from the opacity bar set just before.
        assertEquals(Color.argb(200, 0, 0, 0), ((ColorDrawable) verse.getBackground()).getColor());
        ((SeekBar) share.findViewById(R.id.text_size_seek_bar)).setProgress(30);
        // The size bar's value is in sp, so 30 becomes 30 times scaledDensity in pixels.
        assertEquals(30f * context.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.01f);
        float x = verse.getX();
        verse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 20, 0));
        verse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 70, 20, 0));
        // A drag from x 30 to x 70 moves the verse 40 pixels to the right.
        assertEquals(x + 40, verse.getX(), 0.01f);

        shadowOf(share).clickMenuItem(R.id.action_share);
        // The chooser wraps a send intent for a JPEG, with read permission on a content Uri from
        // the app's provider.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("image/jpeg", Intent.FLAG_GRANT_READ_URI_PERMISSION), Arrays.asList(send.getType(), send.getFlags()));
        Uri jpegFile = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(jpegFile.toString().startsWith("content://" + context.getPackageName() + ".provider/shared_images/GenevaBible/share/"));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(jpegFile), null, jpeg);
        // Decoded from that Uri, the image measures 960 x 720.
        assertEquals(Arrays.asList(960, 720, "image/jpeg"), Arrays.asList(jpeg.outWidth, jpeg.outHeight, jpeg.outMimeType));
    }

    /**
     * The topics screen last opened by openTopics, kept so taps can follow after it returns.
     */
    private Activity topics;

    private List<String> openTopics(Activity home) throws Exception {
        HttpsServer server = AppHost.startServer();
        try {
            shadowOf(home).clickMenuItem(R.id.action_topics);
            topics = AppHost.follow(home);
            // Settles at most 100 times while Loading... is shown, then returns whatever is on
            // screen.
            for (int i = 0; texts(topics).contains("Loading...") && i < 100; i++) {
                AppHost.settle();
            }
            return texts(topics);
        } finally {
            // The server stops even when opening the screen fails.
            AppHost.stopServer(server);
        }
    }

    @Test
    public void topicsAreDownloadedAndCachedAndTheirVersesCopiedOrShared() throws Exception {
        List<String> list = openTopics(AppHost.openReader(0));
        // A header, then the topic id, title and reference count for each topic.
        assertEquals(Arrays.asList("Topics", "faith", "Faith", "4 References", "prayer"), list.subList(0, 5));
        assertEquals(13, list.size());
        // The download is written unchanged to the cache file.
        assertEquals(Files.readString(Paths.get("stubs/data/topics.json")), Files.readString(topicsCache.toPath()));
        AppHost.tap(topics.getWindow().getDecorView(), "Faith");
        Activity verses = AppHost.follow(topics);
        List<String> texts = texts(verses);
        // A title, then a number and text for each verse. 9 texts are four verses, with verse 1's
        // text at index 2 and verse 2's at index 4.
        assertEquals(9, texts.size());
        assertTrue(texts.get(2).startsWith("Philemon 1:5 - Hearing of thy love"));
        choose(verses, "1", 0);
        assertEquals(texts.get(2), copied());
        choose(verses, "2", 1);
        assertEquals(texts.get(4), shared(verses));
    }

    @Test
    public void topicsComeFromTheCacheFirstAndFailedOrBrokenDownloadsSaySo() throws Exception {
        Homescreen home = AppHost.openReader(0);
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustingNothing = SSLContext.getInstance("TLS");
        // A context with an empty trust-manager array trusts no certificate, so every handshake
        // fails.
        trustingNothing.init(null, new TrustManager[0], null);
        // From here on a download fails: no connection can be made secure.
        HttpsURLConnection.setDefaultSSLSocketFactory(trustingNothing.getSocketFactory());
        try {
            Files.write(topicsCache.toPath(), "[{\"topicId\":\"hope\",\"topicTitle\":\"Hope\",\"verses\":[]}]".getBytes());
            // When the download fails, the cached topics are shown.
            assertEquals(Arrays.asList("Topics", "hope", "Hope", "0 References"), openTopics(home));
            Files.write(topicsCache.toPath(), new byte[0]);
            // With an empty cache and a failed download, the retry message is shown.
            assertEquals(Arrays.asList("Topics", "Try Again After Enabling Internet Connection."), openTopics(home));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // The network answers, then the connection breaks off while the topics are read.
        ResponseCache.setDefault(new ResponseCache() {
            public SecureCacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                return new SecureCacheResponse() {
                    // The status line is stored under the null header key, where URLConnection
                    // keeps it.
                    public Map<String, List<String>> getHeaders() { return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK")); }
                    public InputStream getBody() { return new PipedInputStream(); } // nothing writes it: reading fails
                    public String getCipherSuite() { return null; }
                    public List<Certificate> getLocalCertificateChain() { return null; }
                    public List<Certificate> getServerCertificateChain() { return null; }
                    public Principal getPeerPrincipal() { return null; }
                    public Principal getLocalPrincipal() { return null; }
                };
            }

            public CacheRequest put(URI uri, URLConnection connection) { return null; }
        });
        try {
            // The cache file is still empty from above, so there is nothing to fall back on. The
            // broken body yields No Topics Found.
            assertEquals(Arrays.asList("Topics", "No Topics Found"), openTopics(home));
        } finally {
            // Unsets the cache so later connections reach the network again.
            ResponseCache.setDefault(null);
        }
    }

    @Test
    public void dailyVersesKeepOneMessageADayNewestFirstToCopyShareAndDelete() {
        // Aligns the device clock with wall time, so day labels computed on the device match dates
        // made from System.currentTimeMillis.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int daysAgo : new int[]{3, 1}) {
            // Adds rows dated 3 days and 1 day ago in yyyy-MM-dd; for daysAgo 1 the row is "Ruth
            // 1:1 - Verse 1".
            VerseDatabase.getInstance(context).getWritableDatabase().execSQL("INSERT INTO verses VALUES (?, ?)", new Object[]{
                    day.format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L)), "Ruth 1:" + daysAgo + " - Verse " + daysAgo});
        }
        // A row from 5 days ago with no " - " separator, shown as a single text.
        VerseDatabase.getInstance(context).getWritableDatabase().execSQL("INSERT INTO verses VALUES (?, ?)", new Object[]{
                day.format(new Date(System.currentTimeMillis() - 5 * 86_400_000L)), "Amen."}); // no title
        // Opened from the notifications of two messages.
        AppHost.launch(new Intent().putExtra(Constants.FIREBASE_TITLE, "Verse of the day").putExtra(Constants.FIREBASE_MESSAGE, "Jude 1:2 - Mercy unto you."));
        // Both launches carry a message for today, but only the first is listed.
        Activity home = AppHost.launch(new Intent().putExtra(Constants.FIREBASE_TITLE, "Another").putExtra(Constants.FIREBASE_MESSAGE, "Jonah 2:9"));
        shadowOf(home).clickMenuItem(R.id.action_daily_verses);
        Activity daily = AppHost.follow(home);
        // Newest first, each day headed Today, Yesterday or N days ago. A stored row is split at "
        // - " into reference and text.
        assertEquals(Arrays.asList("Daily Verses", "Today", "Verse of the day", "Jude 1:2   Mercy unto you.",
                "Yesterday", "Ruth 1:1", "Verse 1", "3 days ago", "Ruth 1:3", "Verse 3"), texts(daily));
        choose(daily, "Ruth 1:1", 0);
        // Copy joins the two parts back together.
        assertEquals("Ruth 1:1 - Verse 1", copied());
        choose(daily, "Ruth 1:3", 1);
        assertEquals("Ruth 1:3 - Verse 3", shared(daily));
        // Each click hits the first icon found, the top row, deleting Today, Yesterday and 3 days
        // ago in turn.
        for (int deleted = 0; deleted < 3; deleted++) {
            daily.findViewById(R.id.icon).performClick();
            AppHost.settle();
        }
        assertEquals(Arrays.asList("Daily Verses", "5 days ago", "Amen."), texts(daily));
        daily.findViewById(R.id.icon).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("Daily Verses", "No Items"), texts(daily));
    }

    /** The device: the app's process at this importance, the ringer on; then a message comes. */
    private void receiveWhile(int importance) {
        // The app's process is the only one running, at the given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Registers a 500 ms default notification sound so a MediaPlayer can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        // Homescreen is open when the message arrives.
        AppHost.launch();
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Verse of the day", "Jonah 2:9 - Salvation is of the LORD.", Collections.emptyMap()));
        AppHost.settle();
    }

    @Test
    public void aPushedMessageInTheForegroundSoundsAndHomescreenShowsAndKeepsIt() {
        receiveWhile(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The first player created is playing the notification sound.
        assertTrue(sounds.get(0).isPlaying());
        assertEquals(Arrays.asList("Verse of the day", "Jonah 2:9 - Salvation is of the LORD.", "OK"),
                AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The message is stored as title, " - ", message.
        assertEquals("Verse of the day - Jonah 2:9 - Salvation is of the LORD.", VerseDatabase.getInstance(context).getAllVerses().get(0).getVerse());

        Robolectric.setupService(MyFirebaseMessagingService.class) // data only: nothing to show
                .onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("verse", "Jude 1:2")));
        AppHost.settle();
        // No second player was created.
        assertEquals(1, sounds.size());
    }

    @Test
    public void aPushedMessageInTheBackgroundDoesNothing() {
        receiveWhile(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertTrue(sounds.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing is stored either.
        assertTrue(VerseDatabase.getInstance(context).getAllVerses().isEmpty());
    }

    @Test
    public void aRefreshedPushTokenIsSaved() throws Exception {
        // The service may start in a new process, where nothing has set up the SDK yet.
        Field initialized = InviteSdkManager.class.getDeclaredField("isInitialized");
        // Cleared so the service has to set up the SDK itself before saving.
        initialized.setAccessible(true);
        initialized.set(null, false);
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The current instance id token must be stored under notification_token in sharesdk_prefs.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                context.getSharedPreferences("sharesdk_prefs", Context.MODE_PRIVATE).getString("notification_token", null));
    }
}
