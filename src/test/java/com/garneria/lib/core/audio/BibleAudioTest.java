/*
 * Tests the audio screen BibleAudioActivity and its PlaybackService under Robolectric, with
 * AppHost's local HTTPS server serving chapter files. setUp registers ten chapter files with
 * ShadowMediaPlayer and keeps the shadow of each new player in player. open() builds the service
 * by hand, binds the screen to it and starts the screen from Homescreen's menu. tap, press and
 * deliver then act for the system by passing each intent started for the service to onStartCommand
 * and settling the main looper. Assertions read the screen's texts, the first notification and the
 * shadow player's state.
 */
package com.garneria.lib.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.biblemission.gen.AppHost;
import com.garneria.lib.core.R;
import com.garneria.lib.core.audio.service.PlaybackService;
import com.garneria.lib.core.audio.service.PlaybackService.Operation;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BibleAudioTest {

    private HttpsServer server;
    private Application app;
    private String audioDir;
    /**
     * Shadow of the newest MediaPlayer, replaced each time the service creates one.
     */
    private ShadowMediaPlayer player;
    /**
     * Rebuilt on each open(); its binder is what the screen gets when it binds.
     */
    private ServiceController<PlaybackService> service;
    /**
     * Drives the screen's lifecycle so tests can stop and restart it while the service lives on.
     */
    private ActivityController<BibleAudioActivity> controller;
    private BibleAudioActivity screen;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("intro_seen", true).commit();
        // Chapter files live under this folder as "book/chapter.mp3".
        audioDir = app.getExternalFilesDir(null) + "/GenevaBible/aud/kjv/";
        // Each "book/chapter" pair becomes audioDir + pair + ".mp3" with media info, and
        // preparation finishes at once.
        for (String chapter : new String[]{"1/1", "1/2", "1/3", "1/4", "2/1", "2/2", "2/3", "2/4", "3/1", "4/1"}) {
            playable(chapter, 0);
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // ASSERT makes any call the player's state does not allow fail the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            player = shadow;
        });
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    /** The device's part: the player knows the downloaded file (2:05 long). */
    private void playable(String chapter, int preparationMs) {
        // 125,500 ms shows as 2:05, since the timer counts whole seconds; preparationMs delays the
        // PREPARED state by that much looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioDir + chapter + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(125_500, preparationMs));
    }

    /** Homescreen's menu entry; the system runs PlaybackService for the screen to start and bind. */
    private void open() {
        service = Robolectric.buildService(PlaybackService.class).create();
        // When the screen binds the PlaybackService component, Robolectric hands it this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.get().onBind(null));
        Activity home = AppHost.launch();
        shadowOf(home).clickMenuItem(R.id.action_audio);
        // The screen is built from the intent Homescreen started; setup() runs it from create to
        // resume.
        controller = Robolectric.buildActivity(BibleAudioActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen = controller.get();
        deliver();
    }

    /**
     * The system's part: hands the intents started for PlaybackService to it; then settles until
     * a download under way has ended.
     */
    private void deliver() {
        Intent intent;
        // Drains every intent started for the service, so no command stays unhandled.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(intent, 0, 1);
        }
        AppHost.settle();
        // Up to 100 more settles while the loading bar shows and the player is still IDLE, which
        // covers a download under way; the bound ends the loop if the download never finishes.
        for (int i = 0; i < 100 && screen.findViewById(R.id.loading_bar).isShown() && player.getState() == State.IDLE; i++) {
            AppHost.settle();
        }
    }

    private void tap(View view) {
        view.performClick();
        deliver();
    }

    private void tap(int id) {
        tap(screen.findViewById(id));
    }

    private void idle(int ms) {
        // Moves the main looper's clock forward, running what falls due, the shadow player's
        // progress and end among it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> shown() {
        return AppHost.texts(screen.getWindow().getDecorView());
    }

    private void assertShows(String... texts) {
        // On failure the message lists every text shown.
        assertTrue(shown().toString(), shown().containsAll(Arrays.asList(texts)));
    }

    /** The position and the length under the seek bar. */
    private String times() {
        return ((TextView) screen.findViewById(R.id.current_seek)).getText() + " / " + ((TextView) screen.findViewById(R.id.total_seek)).getText();
    }

    private RecyclerView chapters() {
        return screen.findViewById(R.id.chapter_list);
    }

    /** The 1-based chapter marked as playing in the list. */
    private int marked() {
        // Returns the position plus 1 of the first row whose playing icon is visible, or 0 when
        // none is.
        for (int i = 0; i < chapters().getAdapter().getItemCount(); i++) {
            if (chapters().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.current_icon).getVisibility() == View.VISIBLE) {
                return i + 1;
            }
        }
        return 0;
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification is read; null when none is posted.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Title, text and play/pause button of the playing notification. */
    private String notificationShows() {
        Notification notification = notification();
        // actions[1] is the play/pause button, so its title reads "Pause" while playing and "Play"
        // otherwise.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " / " + notification.actions[1].title;
    }

    /** A tap on the notification's button 0 (previous), 1 (play/pause) or 2 (next). */
    private void press(int button) throws Exception {
        notification().actions[button].actionIntent.send();
        deliver();
    }

    private void click(View root, String text) {
        View view = AppHost.withText(root, text);
        // The text is often on a child view, so this climbs to the nearest ancestor that has a
        // click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle();
        idle(1_000); // the selector's pages slide
    }

    @Test
    public void choosingAChapterDownloadsItOnceAndPlaysIt() throws Exception {
        open();
        // With nothing saved, the screen opens on Ruth, which has four chapters, and shows no
        // times yet.
        assertShows("Ruth", "Chapter • 4");
        assertEquals("0:00 / 0:00", times());

        tap(R.id.book_select_card);
        // The book selector is a dialog fragment tagged "select_fragment"; its window's decor view
        // is searched for texts.
        View selector = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("select_fragment")).getDialog().getWindow().getDecorView();
        click(selector, "Jonah");
        click(selector.findViewById(R.id.grid), "2");
        tap(selector.findViewById(R.id.select_fab));

        File file = new File(audioDir + "2/2.mp3");
        // The downloaded file has 24,000 bytes, and the service plays it at once.
        assertEquals(24_000, file.length());
        assertTrue(service.get().isPlaying());
        assertShows("Jonah");
        assertEquals(2, marked());
        assertEquals("0:00 / 2:05", times());
        assertEquals("Chapter 2 / Jonah / Pause", notificationShows());
        idle(65_500);
        // 65,500 ms of playback shows as 1:05, the half second being dropped.
        assertEquals("1:05 / 2:05", times());

        // Writing one byte marks the file, so its length after the tap shows whether it was
        // downloaded again.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1});
        }
        List<Operation> finished = new ArrayList<>();
        service.get().addOnOperationFinishedListener((playback, operation, mode) -> finished.add(operation));
        // Row 1 is chapter 2, the one already playing; choosing it stops, sets the source again
        // and plays from the one-byte file without a new download.
        tap(chapters().findViewHolderForAdapterPosition(1).itemView); // "5", then the cached chapter
        assertEquals(Arrays.asList(Operation.STOP, Operation.CHANGE_MEDIA_SOURCE, Operation.PLAY), finished);
        assertEquals(1, file.length());
    }

    @Test
    public void theScreenAndTheNotificationButtonsDriveThePlayback() throws Exception {
        // With the saved selection at 9 the screen opens on Jude, chapter 1, as the next check
        // shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selected_chapter", 9).commit();
        open();
        assertShows("Jude", "Chapter • 1");
        tap(R.id.play_pause);                       // "1": Jude 1, the last chapter
        press(2);                                   // "7" there: nothing
        assertEquals("Chapter 1 / Jude / Pause", notificationShows());
        tap(R.id.play_previous);                    // "6": Philemon 1
        press(0);                                   // "6": Jonah 4
        assertShows("Jonah");
        assertEquals(4, marked());
        assertEquals("Chapter 4 / Jonah / Pause", notificationShows());
        tap(R.id.play_next);                        // "7": Philemon 1
        assertShows("Philemon");

        press(1);                                   // "1": pause
        assertTrue(service.get().isPaused());
        assertEquals("Chapter 1 / Philemon / Play", notificationShows());
        tap(R.id.play_pause);                       // "1": go on
        assertTrue(service.get().isPlaying());

        SeekBar bar = screen.findViewById(R.id.postion_changer);
        float x = bar.getWidth() / 2f;
        // A press and release at half the width moves the bar; its progress counts seconds.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
        AppHost.settle();
        assertTrue(bar.getProgress() > 0);
        int position = service.get().getCurrentPosition();  // playback goes on while the host settles
        // The position in ms lies in the progress's second: progress 62 means 62,000 up to 62,999.
        assertTrue(position >= bar.getProgress() * 1000 && position < bar.getProgress() * 1000 + 1000);

        controller.pause().stop();                  // "3" while playing: it plays on
        deliver();
        assertTrue(service.get().isPlaying());
        assertEquals("Chapter 1 / Philemon / Pause", notificationShows());
        // Pausing from the notification while the screen is stopped sets up the paused case below.
        press(1);
        controller.restart().resume();
        deliver();
        // After restart and resume the screen shows Philemon and marks chapter 1 again.
        assertShows("Philemon");
        assertEquals(1, marked());
        controller.pause().stop();                  // "3" while paused: the service ends
        deliver();
        assertNull(notification());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedDownloadShowsItsMessageAndRetryAsksAgain() throws Exception {
        open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // no storage to download into
        tap(R.id.play_pause);
        assertShows("No Storage Device is attached.", "Retry");
        // The player area is hidden while the error view shows.
        assertFalse(screen.findViewById(R.id.player_container).isShown());
        assertEquals("Chapter 1 / No Storage Device is attached. / Play", notificationShows());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(R.id.retry_button);
        // Retry hides the error and shows the chosen chapter again, ready to play.
        assertFalse(screen.findViewById(R.id.error_view).isShown());
        assertShows("Ruth", "Chapter • 1");
        server.createContext("/audio/kjv/1/1.mp3", exchange -> { // the connection drops after 1,000 bytes
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1_000]);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        tap(R.id.play_pause);
        assertShows("Retry");
        // With the dropping handler gone, retry and play download the whole file and start
        // playback.
        server.removeContext("/audio/kjv/1/1.mp3");
        tap(R.id.retry_button);
        tap(R.id.play_pause);
        assertTrue(service.get().isPlaying());
        assertEquals(24_000, new File(audioDir + "1/1.mp3").length());
    }

    @Test
    public void thePlayerIsAskedOnlyWhatItsStateAllows() throws Exception {
        playable("1/1", 1_000);                     // preparing takes a second
        open();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The first focus request fails, so the prepared player must not start.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        List<Operation> started = new ArrayList<>();
        service.get().addOnOperationStartedListener((playback, operation) -> started.add(operation));
        tap(R.id.play_pause);                       // IDLE: download, then PREPARING
        tap(R.id.play_pause);                       // "1" while preparing: nothing
        // Only the first tap started an operation; the second, made while preparing, was ignored.
        assertEquals(Arrays.asList(Operation.CHANGE_MEDIA_SOURCE), started);
        assertEquals(State.PREPARING, player.getState());
        // The duration stays 0 until preparing ends.
        assertEquals(0, service.get().getDuration());
        assertTrue(screen.findViewById(R.id.loading_bar).isShown());
        idle(1_000);                                // PREPARED, but another app holds the audio
        assertEquals(State.PREPARED, player.getState());
        // The loading bar hides at PREPARED even though playback did not start.
        assertFalse(screen.findViewById(R.id.loading_bar).isShown());
        assertEquals("Chapter 1 / Ruth / Play", notificationShows());

        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        tap(R.id.play_pause);
        assertEquals(State.STARTED, player.getState());
        assertEquals("0:00 / 2:05", times());
        // The focus listener the service gave with its last request, called directly to act as
        // other apps taking the audio.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.2 and keeps playing.
        assertEquals(0.2f, player.getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss pauses playback instead.
        assertEquals(State.PAUSED, player.getState());

        notification().deleteIntent.send();         // "8": dismissed, the chapter stops
        deliver();
        assertEquals(State.STOPPED, player.getState());
        assertNull(notification());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        tap(R.id.play_pause);                       // "1" when stopped: prepared anew
        idle(1_000);
        assertEquals(State.STARTED, player.getState());
        // A new start brings the volume back to 1.0 after the earlier ducking.
        assertEquals(1.0f, player.getLeftVolume(), 0);

        // 126,000 ms passes the 125,500 ms end of the chapter.
        idle(126_000);                              // the chapter ends
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        // At the end the times go back to 0:00 / 0:00.
        assertEquals("0:00 / 0:00", times());
        assertEquals("Chapter 1 / Ruth / Play", notificationShows());
        tap(R.id.play_pause);                       // "1" after the end: from the start again
        assertEquals(State.STARTED, player.getState());
        // Playback starts from under a second in, not from the end.
        assertTrue(service.get().getCurrentPosition() < 1_000);

        // milliSecondsToTimer drops the part below a second and pads seconds to two digits: 59,999
        // gives 0:59, 65,000 gives 1:05 and 600,000 gives 10:00.
        assertEquals(Arrays.asList("0:59", "1:05", "10:00"), Arrays.asList(screen.milliSecondsToTimer(59_999),
                screen.milliSecondsToTimer(65_000), screen.milliSecondsToTimer(600_000)));
    }
}
