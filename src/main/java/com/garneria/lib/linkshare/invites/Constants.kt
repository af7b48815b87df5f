package com.garneria.lib.linkshare.invites

/**
 * The local broadcast of a received push message and the names of its extras.
 */
object Constants {
    const val FIREBASE_LOCAL_BROADCAST = "firebase_push_notification"
    const val FIREBASE_TITLE = "title"
    const val FIREBASE_MESSAGE = "message"
}
