/*
 * Posts the playback notification using the platform's standard template: title and text from the
 * current book, a placeholder large icon, and previous, play/pause and next actions that send
 * action-string intents to PlaybackService. On Lollipop and later a MediaStyle shows all three
 * actions in the compact view. The parent class supplies the service, channel id, stopped flag and
 * posting method, and update is synchronized so refreshes do not overlap.
 */
package com.garneria.lib.core.audio.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.garneria.lib.core.R;
import com.garneria.lib.core.audio.BibleAudioActivity;
import com.garneria.lib.core.audio.models.Song;
import com.garneria.lib.core.audio.service.PlaybackService;
import com.garneria.lib.core.home.Homescreen;

public class PlayingNotificationImpl24 extends PlayingNotification
{
    /**
     * Builds the same explicit-service PendingIntent shape as the delete intent below. Only the
     * action string tells the three buttons apart.
     */
    private PendingIntent retrievePlaybackAction(final String action)
    {
        final ComponentName serviceName = new ComponentName(service, PlaybackService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(service, 0, intent, 0);
    }

    @Override
    public synchronized void update()
    {
        stopped = false;

        final Song song = service.getCurrentBook();
        final boolean isPlaying = service.isPlaying();

        // Both the icon and the label of the middle action follow isPlaying, so they show what a
        // tap will do next.
        final int playButtonResId = isPlaying ? R.drawable.ic_pause : R.drawable.ic_play;

        Intent nowPlayingIntent = new Intent(service, BibleAudioActivity.class);
        nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Back stack of Homescreen under the player activity; FLAG_CANCEL_CURRENT drops any
        // earlier PendingIntent for the same stack.
        final PendingIntent clickIntent = PendingIntent.getActivities(service, 0, new Intent[]{
                new Intent(service, Homescreen.class),
                nowPlayingIntent
        }, PendingIntent.FLAG_CANCEL_CURRENT);

        ComponentName serviceName = new ComponentName(service, PlaybackService.class);
        // Dismissal intent. The notification is ongoing while playing, so it can be swiped away,
        // firing this intent, only when playback is not running.
        Intent intent = new Intent("8");
        intent.setComponent(serviceName);
        final PendingIntent deleteIntent = PendingIntent.getService(service, 0, intent, 0);

        service.getResources().getDimensionPixelSize(R.dimen.notification_image_size);

        Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.album_art_placeholder);

        final String playPauseButtonContentDescription = isPlaying ? "Pause" : "Play";

        final NotificationCompat.Action playPauseAction = new NotificationCompat.Action(
                playButtonResId,
                playPauseButtonContentDescription,
                retrievePlaybackAction("1")
        );

        final NotificationCompat.Action prevAction = new NotificationCompat.Action(
                R.drawable.ic_previous,
                "Previous",
                retrievePlaybackAction("6")
        );

        final NotificationCompat.Action nextAction = new NotificationCompat.Action(
                R.drawable.ic_next,
                "Next",
                retrievePlaybackAction("7")
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(clickIntent);
        builder.setAutoCancel(true);
        builder.setDeleteIntent(deleteIntent);
        builder.setContentTitle(song.title);
        // A non-empty service error replaces the album name as the body text.
        builder.setContentText(TextUtils.isEmpty(service.mError) ? song.albumName : service.mError);
        builder.setOngoing(isPlaying);
        builder.setShowWhen(false);
        // The order of these addAction calls fixes the indexes 0, 1 and 2 that
        // setShowActionsInCompactView refers to.
        builder.addAction(prevAction);
        builder.addAction(playPauseAction);
        builder.addAction(nextAction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            builder.setStyle(mediaStyle);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // The accent colour is applied only up to Android O and is skipped on later versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
            {
                builder.setColor(ContextCompat.getColor(service.getApplicationContext(), R.color.background));
            }
        }

        // Cleared on entry, so posting is skipped only if stopped was set while this build was
        // running.
        if (stopped)
        {
            return;
        }
        updateNotifyModeAndPostNotification(builder.build());
    }
}
