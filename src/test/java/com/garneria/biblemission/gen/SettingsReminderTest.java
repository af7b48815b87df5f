/*
 * Robolectric tests of the settings screen and the reminder it controls. The first test opens
 * settings from the reader and checks that the privacy row starts a VIEW intent. It then toggles
 * the daily-reminder row to schedule, and then cancel, a repeating alarm aimed at
 * Notificationservice. The second test runs Notificationservice directly against a Homescreen that
 * is first resumed and then stopped. It checks that a notification is posted only in the second
 * case and that it carries the verse of the pager page being shown.
 */
package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.controller.Notificationservice;
import com.garneria.lib.core.home.Homescreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Jobs 22 and 23: the settings screen with its daily reminder, and the reminder's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {

    @Test
    public void privacyLinkOpensAndReminderSwitchSchedulesAndCancelsTheDailyAlarm() {
        Activity home = AppHost.openReader(0);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = AppHost.follow(home);
        ListView list = settings.findViewById(android.R.id.list);

        shadowOf(list).clickFirstItemContainingText("Privacy policy");
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy/geneva-bible.html", privacy.getDataString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // The first tap turns the reminder on. That schedules a daily repeating alarm, first due
        // in the future, whose PendingIntent targets Notificationservice.
        shadowOf(list).clickFirstItemContainingText("Daily reminder");
        AppHost.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(Notificationservice.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The second tap turns the reminder off and cancels that alarm, leaving none scheduled.
        shadowOf(list).clickFirstItemContainingText("Daily reminder");
        AppHost.settle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void todaysChapterIsPostedOnlyWhileTheAppIsNotInTheForeground() {
        ActivityController<Homescreen> home = Robolectric.buildActivity(Homescreen.class).setup();
        ViewPager pager = home.get().findViewById(R.id.chapter_pager);
        // The pager's chapters arrive asynchronously, and at least two pages must exist before
        // index 1 can be selected.
        AppHost.settleUntil(() -> pager.getAdapter().getCount() >= 2);
        pager.setCurrentItem(1);
        NotificationManager notifications = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reminder = new Intent(home.get(), Notificationservice.class);

        // While Homescreen is resumed, the service posts nothing.
        Robolectric.buildIntentService(Notificationservice.class, reminder).create().handleIntent();
        assertEquals(0, shadowOf(notifications).size());

        // pause and stop move the activity out of the foreground. The same intent then posts
        // notification 100, holding the first verse of the chapter on page 1.
        home.pause().stop();
        Robolectric.buildIntentService(Notificationservice.class, reminder).create().handleIntent();
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals("Today's Chapter", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ruth \u2022 2 \u2022 And Naomi had a kinsman of her husband's, a mighty man of wealth, of the family of Elimelech; and his name was Boaz.",
                notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
