/*
 * Groups share-mode labels, a table of fragment destinations with their title resources, and
 * helpers that send events to Firebase Analytics and exceptions to Crashlytics. logEvent and log
 * build an event name from the page, then "_activity:", then the event name. error records an
 * exception both as an analytics event and in Crashlytics.
 */
package com.garneria.lib.core.util.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.garneria.lib.core.R
import com.garneria.lib.core.bookmarks.BookmarkFragment
import com.garneria.lib.core.feedback.FeedbackFragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

class Analytics {
    enum class ShareMode(val label:String) {
        NONE(""),
        SHARE_TYPE("Share"),
        COPY_TYPE("Copy")
    }

    // layoutRes is accepted but not kept
    enum class FragmentDestination(val fragmentClass:Class<out Fragment>,layoutRes:Int,val titleRes:Int) {
        BOOKMARK_FRAGMENT(BookmarkFragment::class.java, R.layout.bookmark_fragment,
            R.string.bookmarks),
        CONTACT_US(FeedbackFragment::class.java,0,
            R.string.contact_us)
    }

    /**
     * A named companion, so Java callers reach these functions through Analytics.logger.
     */
    companion object logger {
        fun logFirebaseEvent(eventName: String, bundle: Bundle?=null) {
            Firebase.analytics.logEvent(eventName,bundle)
        }
        fun logEvent(page: String, eventName: String) {
            // For example, page "home" and event "open" produce the event name
            // "home_activity:open".
            logFirebaseEvent(page + "_activity:" + eventName)
        }
        fun log(page: String, eventName: String) = logEvent(page, eventName)
        fun error(page: String, exception: Exception?) {
            // A null exception is ignored, and nothing is logged.
            if (exception != null) {
                // The event name includes the exception's cause, which appears as null when the
                // exception has none.
                logFirebaseEvent(page + "_activity:exception:" + exception.cause)
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }
    }
}
