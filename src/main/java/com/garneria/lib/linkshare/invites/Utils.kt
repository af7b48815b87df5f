/*
 * Stateless Android helpers that read the app's label, tell whether it runs in the foreground,
 * play the default notification sound and show an OK-only dialog.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.media.RingtoneManager

object Utils {

    fun getApplicationName(context: Context): String =
            context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * True unless one of the app's processes runs in the foreground.
     */
    fun isAppIsInBackground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is read as empty, and with no foreground process listing this
        // package the app counts as in the background.
        return activityManager.runningAppProcesses.orEmpty().none {
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    it.pkgList.orEmpty().contains(context.packageName)
        }
    }

    fun playNotificationSound(context: Context) {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // When no ringtone can be loaded, getRingtone gives null and nothing plays.
        RingtoneManager.getRingtone(context, uri)?.play()
    }

    fun openDialog(activity: Activity, title: String, message: String) {
        // The OK button has no listener, so tapping it only closes the dialog.
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
