package com.garneria.lib.core.audio.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.garneria.lib.core.audio.service.PlaybackService;

/**
 * Posts the playing notification of PlaybackService: in the foreground while playing, as a plain
 * notification that can be swiped away otherwise.
 */
public abstract class PlayingNotification {

    static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "playing_notification";

    protected PlaybackService service;
    /**
     * Set by stop(); an update that sees it drops its notification.
     */
    protected boolean stopped;
    private boolean foreground;
    private NotificationManager notificationManager;

    public synchronized void init(PlaybackService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Audio Bible", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public abstract void update();

    public synchronized void stop() {
        stopped = true;
        foreground = false;
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    void updateNotifyModeAndPostNotification(Notification notification) {
        if (service.isPlaying()) {
            service.startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        } else {
            if (foreground) {
                service.stopForeground(false);
                foreground = false;
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
