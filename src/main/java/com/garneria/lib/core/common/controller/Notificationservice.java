/*
 * Posts a low-priority notification that shows verse 1 of the saved chapter, unless the app is
 * flagged as being in the foreground. For each intent it reads the saved chapter index and maps it
 * to a chapter key through BibleRepository. It then splits that key on underscores into two
 * integers to fetch the verse, and builds a notification that opens Homescreen when tapped. Any
 * failure along the way is caught and printed, and no notification appears.
 */
package com.garneria.lib.core.common.controller;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.garneria.lib.core.R;
import com.garneria.lib.core.home.Homescreen;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.globals.AppGlobals;

public class Notificationservice extends IntentService {
    public Notificationservice() {
        super("Notificationservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            // A missing foreground flag counts as false, so the notification is still posted.
            if (!sharedPreferences.getBoolean(AppGlobals.foregroundKey, false)) {
                int chapterIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("selected_chapter", 0);
                String sChapterKey = BibleRepository.getInstance().
                        getChapterKeys(getApplicationContext()).get(chapterIndex);
                // The key needs at least two numeric parts joined by "_": "3_12" passes 3, 12 and
                // 1, while a key with no underscore throws and is caught below.
                Marking oMarking = BibleRepository.getInstance().getSelectedVerse
                        (this, Integer.parseInt
                                        (sChapterKey.split("_")[0]),
                                Integer.parseInt(sChapterKey.split("_")[1]), 1);

                // Body reads: book name • second key part • verse text.
                String text = oMarking.bookName.trim() + " \u2022 " + sChapterKey.split("_")[1]
                        + " \u2022 " + oMarking.text.trim();
                Intent notificationIntent = new Intent(this, Homescreen.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Today's Chapter");
                mBuilder.setContentText(text);
                mBuilder.setSmallIcon(R.mipmap.ic_notification);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setPriority(Notification.PRIORITY_LOW);
                mBuilder.setColor(getResources().getColor(R.color.notification_color));

                Notification notification = mBuilder.build();
                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id of 100 makes each new notification replace the previous one instead
                // of stacking.
                mNotificationManager.notify(100, notification);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
