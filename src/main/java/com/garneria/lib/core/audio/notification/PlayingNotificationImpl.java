/*
 * Builds and posts the playback notification from two custom RemoteViews layouts, a collapsed one
 * and an expanded one, filled from the service's current book, playing flag and error text. update
 * creates both layouts, sets their text and visibility, wires their buttons to PendingIntents
 * aimed at PlaybackService, and builds the notification with tap and dismiss intents. It then sets
 * artwork, background and icon bitmaps on the layouts before handing the notification to the
 * inherited posting method. The service, the stopped flag and the channel id come from the parent
 * class, and update is synchronized so refreshes run one at a time.
 */
package com.garneria.lib.core.audio.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.garneria.lib.core.R;
import com.garneria.lib.core.audio.BibleAudioActivity;
import com.garneria.lib.core.audio.models.Song;
import com.garneria.lib.core.audio.service.PlaybackService;
import com.garneria.lib.core.home.Homescreen;

public class PlayingNotificationImpl extends PlayingNotification
{
    /**
     * Wraps an explicit service intent that carries only an action string. With request code 0 and
     * no flags, intents that differ only in action still give distinct PendingIntents, because the
     * action takes part in intent matching.
     */
    private PendingIntent buildPendingIntent(Context context, final String action, final ComponentName serviceName)
    {
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Renders the drawable into a new ARGB bitmap scaled from its intrinsic size. The int casts
     * truncate, so a 25 by 25 drawable at 1.5 becomes 37 by 37.
     */
    private static Bitmap createBitmap(Drawable drawable, float sizeMultiplier)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * sizeMultiplier), (int) (drawable.getIntrinsicHeight() * sizeMultiplier), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Previous, play/pause and next are wired on both layouts, with one shared PendingIntent each;
     * the expanded_action button is wired only in the expanded layout.
     */
    private void linkButtons(RemoteViews notificationLayout, RemoteViews notificationLayoutExpanded)
    {
        ComponentName serviceName = new ComponentName(service, PlaybackService.class);

        PendingIntent pendingIntent;

        pendingIntent = buildPendingIntent(service, "6", serviceName);
        notificationLayout.setOnClickPendingIntent(R.id.action_prev, pendingIntent);
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.action_prev, pendingIntent);

        pendingIntent = buildPendingIntent(service, "1", serviceName);
        notificationLayout.setOnClickPendingIntent(R.id.action_play_pause, pendingIntent);
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.action_play_pause, pendingIntent);

        pendingIntent = buildPendingIntent(service, "7", serviceName);
        notificationLayout.setOnClickPendingIntent(R.id.action_next, pendingIntent);
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.action_next, pendingIntent);

        pendingIntent = buildPendingIntent(service, "3", serviceName);
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.expanded_action, pendingIntent);
    }

    /**
     * Both layouts get the same colour on their root view, so the order of the two layout
     * arguments makes no difference.
     */
    private void setBackgroundColor(RemoteViews notificationLayout, RemoteViews notificationLayoutExpanded, int bgColor)
    {
        notificationLayoutExpanded.setInt(R.id.root, "setBackgroundColor", bgColor);
        notificationLayout.setInt(R.id.root, "setBackgroundColor", bgColor);
    }

    /**
     * Icons are redrawn as bitmaps at one and a half times their intrinsic size on every call, and
     * the play/pause bitmap follows isPlaying, so the icon stays stale until update runs again.
     */
    private void setNotificationContent(RemoteViews notificationLayout, RemoteViews notificationLayoutExpanded, boolean isPlaying)
    {
        int primary = ContextCompat.getColor(service, R.color.text_primary);
        int secondary = ContextCompat.getColor(service, R.color.text_primary);
        Bitmap playPauseIcon = createBitmap(ContextCompat.getDrawable(service, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play), 1.5f);
        Bitmap nextIcon = createBitmap(ContextCompat.getDrawable(service, R.drawable.ic_next), 1.5f);
        Bitmap prevIcon = createBitmap(ContextCompat.getDrawable(service, R.drawable.ic_previous), 1.5f);

        notificationLayoutExpanded.setTextColor(R.id.title, primary);
        notificationLayoutExpanded.setTextColor(R.id.text, secondary);
        notificationLayoutExpanded.setImageViewBitmap(R.id.action_prev, prevIcon);
        notificationLayoutExpanded.setImageViewBitmap(R.id.action_next, nextIcon);
        notificationLayoutExpanded.setImageViewBitmap(R.id.action_play_pause, playPauseIcon);

        notificationLayout.setTextColor(R.id.title, primary);
        notificationLayout.setTextColor(R.id.text, secondary);
        // Only the collapsed layout gets a colour for text2.
        notificationLayout.setTextColor(R.id.text2, secondary);
        notificationLayout.setImageViewBitmap(R.id.action_prev, prevIcon);
        notificationLayout.setImageViewBitmap(R.id.action_next, nextIcon);
        notificationLayout.setImageViewBitmap(R.id.action_play_pause, playPauseIcon);
    }

    @Override
    public synchronized void update()
    {
        // Cleared on entry and rechecked just before posting, so posting is skipped only if the
        // flag is set while this notification is being built.
        stopped = false;

        final Song song = service.getCurrentBook();
        final boolean isPlaying = service.isPlaying();

        final RemoteViews notificationLayout = new RemoteViews(service.getPackageName(), R.layout.notification_layout);
        final RemoteViews notificationLayoutExpanded = new RemoteViews(service.getPackageName(), R.layout.notification_layout_expanded);

        // The collapsed layout hides its title block when title and artist are both empty. The
        // artist is tested here but never shown.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName))
        {
            notificationLayout.setViewVisibility(R.id.title_container, View.INVISIBLE);
        }
        else
        {
            notificationLayout.setViewVisibility(R.id.title_container, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.title, song.title);
            // Any non-empty service error takes the album name's place in the second line.
            notificationLayout.setTextViewText(R.id.text, TextUtils.isEmpty(service.mError) ? song.albumName : service.mError);
        }

        // The expanded layout also tests the album name, so it keeps its title block when only the
        // album name is present.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName) && TextUtils.isEmpty(song.albumName))
        {
            notificationLayoutExpanded.setViewVisibility(R.id.title_container, View.INVISIBLE);
        }
        else
        {
            notificationLayoutExpanded.setViewVisibility(R.id.title_container, View.VISIBLE);
            notificationLayoutExpanded.setTextViewText(R.id.title, song.title);
            notificationLayoutExpanded.setTextViewText(R.id.text, TextUtils.isEmpty(service.mError) ? song.albumName : service.mError);
        }

        linkButtons(notificationLayout, notificationLayoutExpanded);

        // The tap opens a back stack with Homescreen under the player activity, so Back from the
        // player lands on the home screen. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
        // for this stack.
        final Intent nowPlayingIntent = new Intent(service, BibleAudioActivity.class);
        nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent clickIntent = PendingIntent.getActivities(service, 0, new Intent[]{
                new Intent(service, Homescreen.class),
                nowPlayingIntent
        }, PendingIntent.FLAG_CANCEL_CURRENT);

        // Fired when the user dismisses the notification, which setOngoing below permits only
        // while not playing.
        final PendingIntent deleteIntent = buildPendingIntent(service, "8", new ComponentName(service, PlaybackService.class));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setContentIntent(clickIntent);
        builder.setDeleteIntent(deleteIntent);
        builder.setAutoCancel(true);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCustomContentView(notificationLayout);
        builder.setCustomBigContentView(notificationLayoutExpanded);
        // Ongoing while playing, so the notification can be swiped away only when playback is not
        // running.
        builder.setOngoing(isPlaying);

        final Notification notification = builder.build();

        // Artwork is always the placeholder drawable; no image from the song is used.
        notificationLayout.setImageViewResource(R.id.image, R.drawable.album_art_placeholder);
        notificationLayoutExpanded.setImageViewResource(R.id.image, R.drawable.album_art_placeholder);

        setBackgroundColor(notificationLayoutExpanded, notificationLayout, Color.WHITE);

        setNotificationContent(notificationLayout, notificationLayoutExpanded, isPlaying);

        if (stopped)
        {
            return;
        }
        updateNotifyModeAndPostNotification(notification);
    }
}
