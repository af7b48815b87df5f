package com.garneria.lib.core.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garneria.lib.core.common.controller.Notificationservice;

import java.util.Calendar;

/**
 * The daily reminder: an alarm that starts Notificationservice every day at 8:00 while the
 * "dailyreminder" preference is on.
 */
public class ReminderScheduler {

    private static ReminderScheduler instance;
    private final Context context;

    private ReminderScheduler(Context context) {
        this.context = context;
    }

    public static ReminderScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderScheduler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Schedules the alarm when the preference is on (again when force is set, else only when none
     * is scheduled) and cancels it when the preference is off.
     */
    public void scheduleReminder(boolean force) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Notificationservice.class);
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dailyreminder", false);
        if (!enabled) {
            PendingIntent scheduled = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (scheduled != null) {
                alarmManager.cancel(scheduled);
                scheduled.cancel();
            }
        } else if (force || PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 8);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            if (time.getTimeInMillis() <= System.currentTimeMillis()) {
                time.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, PendingIntent.getService(context, 0, intent, 0));
        }
    }
}
