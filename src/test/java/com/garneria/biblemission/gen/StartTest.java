package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.intro.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introGetStartedOpensTheFirstChapter() {
        Activity intro = AppHost.launch();
        assertTrue(intro instanceof FirstActivity);
        View next = intro.findViewById(com.codemybrainsout.onboarder.R.id.ivNext);
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        AppHost.settle();
        View getStarted = AppHost.withText(intro.getWindow().getDecorView(), "Get Started");
        assertNotNull(getStarted);
        getStarted.performClick();

        Activity home = AppHost.follow(intro);
        assertTrue(home instanceof Homescreen);
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(texts.contains("Ruth 1"));
        int first = texts.indexOf("1");
        assertTrue(texts.get(first + 1).startsWith("Now it came to pass in the days when the judges ruled"));
        assertEquals("2", texts.get(first + 2));
    }
}
