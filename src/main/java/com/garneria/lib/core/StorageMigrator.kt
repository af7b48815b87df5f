/*
 * Runs a one-time move of three database files from a folder on shared external storage into
 * internal storage, and records completion in default shared preferences so later calls return
 * early. migrateDatabases copies each file through copyFile and deletes the source only after a
 * successful copy. It throws if any file was neither moved nor absent.
 */
package com.garneria.lib.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

// Moves the databases from the external storage folder into the app's internal files directory
object StorageMigrator {

    private const val MIGRATED_KEY = "is_migrated"

    @SuppressLint("ApplySharedPref")
    @Throws(IOException::class)
    fun migrateDatabases(context: Context) {

        // Once the flag is set, the external folder is never read again.
        if (isMigrated(context)) return

        val files = arrayOf("data.db", "loc.db", "daily.db")

        val externalDir = Environment.getExternalStorageDirectory()

        val externalPath = "${externalDir.absolutePath}/${context.getString(R.string.app_folder)}/"
        val internalPath = "${context.filesDir.absolutePath}/"

        // Counts databases that were either copied or never existed; all of them must count
        // for success.
        var handledCount = 0

        for (file in files) {

            val fileOld = File(externalPath + file)

            if (fileOld.exists()) {
                val isMoved = copyFile(fileOld, File(internalPath + file))
                if (isMoved) {
                    handledCount++
                    fileOld.delete()
                }
            } else {
                handledCount++
            }
        }


        // A failed copy leaves the flag unset, so the next call retries; files already moved were
        // deleted from external storage and then count as absent.
        if (handledCount != files.size) {
            FirebaseCrashlytics.getInstance().recordException(RuntimeException("Cannot move databases to internal memory"))
            throw RuntimeException("Cannot update App to Android 10")
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MIGRATED_KEY, true).apply()
    }

    fun isMigrated(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MIGRATED_KEY, false)


    @Throws(IOException::class)
    fun copyFile(src: File, dst: File): Boolean {
        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null

        // Any exception while opening or transferring is logged and turned into false; only a
        // failure in close within finally can still throw.
        return try {
            inChannel = FileInputStream(src).channel
            outChannel = FileOutputStream(dst).channel
            inChannel.transferTo(0, inChannel.size(), outChannel)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            inChannel?.close()
            outChannel?.close()
        }


    }


}
