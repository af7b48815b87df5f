package com.garneria.biblemission.gen;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone does (README: Start), with the local server running: prints the texts
 * of the screen it settles on and draws it into target/start/screen.png. With -Dintro_seen=true
 * the intro counts as seen. Not part of the tests (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpsServer server = AppHost.startServer();
        try {
            if (Boolean.getBoolean("intro_seen")) {
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                        .edit().putBoolean("intro_seen", true).commit();
            }
            Activity activity = AppHost.launch();
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File picture = new File("target/start/screen.png");
            AppHost.screenshot(activity.getWindow().getDecorView(), picture);
            System.out.println("Picture: " + picture.getAbsolutePath());
        } finally {
            AppHost.stopServer(server);
        }
    }
}
