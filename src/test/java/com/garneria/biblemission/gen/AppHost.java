package com.garneria.biblemission.gen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.common.controller.AsyncTasks;
import com.garneria.lib.core.dailyverse.VerseDatabase;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.location.LocationDatabase;
import com.sun.net.httpserver.HttpsServer;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host: starts activities from their intents the way the system does,
 * lets the app's worker threads and main looper settle, and reads what a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the local server of stubs/ on the port that the app's URLs name; null when one is
     * already running there (it serves the same data).
     */
    public static HttpsServer startServer() throws Exception {
        try {
            return LocalServer.start(8443, new File("stubs/data"));
        } catch (BindException e) {
            return null;
        }
    }

    public static void stopServer(HttpsServer server) {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Starts the activity of an intent (created, started, resumed, visible).
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app from the manifest's launcher intent, then follows the activities it starts.
     */
    public static Activity launch() {
        return launch(new Intent());
    }

    /**
     * Drops the app's singletons that hold a context: Robolectric keeps app classes' statics
     * between tests, a new process would not have them.
     */
    public static void newProcess() {
        BibleDatabaseHelper.instance = null;
        VerseDatabase.instance = null;
        LocationDatabase.instance = null;
        AppGlobals.books.clear();
        try {
            for (String cache : new String[]{"books", "chapterKeys"}) {
                Field field = BibleRepository.class.getDeclaredField(cache);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    ((Collection<?>) value).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app with the intro seen (Homescreen), on the chapter at that index of the pager.
     */
    public static Homescreen openReader(int selectedChapter) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("intro_seen", true).putInt("selected_chapter", selectedChapter).commit();
        return (Homescreen) launch();
    }

    /**
     * Starts the app from the launcher intent with the given extras, in a new process.
     */
    public static Activity launch(Intent extras) {
        newProcess();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(start(intent.putExtras(extras)));
    }

    /**
     * Starts the activities that the given one started, in turn; returns the last one.
     */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = start(next);
        }
        return activity;
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the app's background work
     * has been delivered and nothing has been due for a while.
     */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 10; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && workers().getActiveCount() == 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                frame(window);
            }
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Settles until the condition holds (work on the app's own threads may outlast a settle);
     * returns it.
     */
    public static boolean settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
        return done.getAsBoolean();
    }

    /**
     * The worker pool of the app's AsyncTasks.
     */
    private static ThreadPoolExecutor workers() {
        try {
            Field field = AsyncTasks.class.getDeclaredField("executor");
            field.setAccessible(true);
            return (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What drawing a frame does for scrolling views (the host draws no frames by itself): moves
     * their running scrolls on.
     */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The texts of the shown TextViews under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Finds a shown view with exactly this text under a view.
     */
    public static TextView withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the shown text under a view: clicks the nearest view holding it that takes clicks,
     * then settles.
     */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Draws a view into a PNG file.
     */
    public static void screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
