package com.garneria.lib.linkshare.notification

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.garneria.lib.linkshare.invites.Constants
import com.garneria.lib.linkshare.invites.Utils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        if (remoteMessage == null) return
        // Title and body are read from the notification payload, not from the data map; a
        // data-only message has none to show.
        if (remoteMessage.data != null) {
            val notification = remoteMessage.notification ?: return
            handleNotification(notification.title, notification.body)
        }
    }

    /**
     * Broadcasts the received message locally and plays a sound while the app is in the foreground.
     */
    private fun handleNotification(title: String?, body: String?) {
        // Only when the app is in the foreground does it send a local broadcast and play a sound;
        // otherwise this method does nothing.
        if (!Utils.isAppIsInBackground(applicationContext)) {
            //If the app is in foreground, start broadcast
            val pushNotification = Intent(Constants.FIREBASE_LOCAL_BROADCAST)
            pushNotification.putExtra(Constants.FIREBASE_TITLE, title)
            pushNotification.putExtra(Constants.FIREBASE_MESSAGE, body)
            // LocalBroadcastManager delivers only to receivers registered inside this app process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)

            // play notification sound
            Utils.playNotificationSound(applicationContext)
        }
    }
}
