/*
 * Resolves the local path of a chapter's MP3, downloading it over HTTPS first when no file exists
 * there yet. getChapterPath builds the path under the app's external files directory and checks it
 * with isFileExists. On a miss it streams the remote file to disk. A failed download removes the
 * partial file and rethrows, so a later call downloads again.
 */
package com.garneria.lib.core.audio

import android.content.Context

import com.garneria.lib.core.R
import com.garneria.lib.core.util.dialog.TlsSocketFactory

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.HttpsURLConnection

class DownloadManager {

    companion object {
        @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
        fun getChapterPath(context: Context, bookNum: String, chapNum: String): String {

            // A null external files directory means no storage is available, so no path can be
            // built and the call throws.
            val path = context.getExternalFilesDir(null)?.absolutePath

            if (path == null) {
                throw RuntimeException("No Storage Device is attached.")
            } else {

                // For bookNum "1" and chapNum "3" the full path ends in
                // /aud/<audio_version>/1/3.mp3.
                val filePath = "$path/${context.getString(R.string.app_folder)}/aud/${context.getString(R.string.audio_version)}/$bookNum/"
                val fileName = "${chapNum}.mp3"

                // Download the chapter only when it is not cached yet
                if (!isFileExists(context, filePath + fileName)) {
                    try {
                        val urlPath = context.getString(R.string.audio_bible_url)
                        // The URL template receives the audio version, book number and chapter
                        // number as its arguments, in that order.
                        val url = String.format(urlPath, context.getString(R.string.audio_version), bookNum, chapNum)
                        val audioUrl = URL(url)
                        // This replaces the process-wide default socket factory, so it also
                        // applies to HTTPS connections opened later elsewhere.
                        HttpsURLConnection.setDefaultSSLSocketFactory(TlsSocketFactory())
                        val http = audioUrl.openConnection() as HttpsURLConnection
                        http.connect()
                        val outStream: FileOutputStream
                        val input = BufferedInputStream(audioUrl.openStream())
                        val store = File(filePath)
                        store.mkdirs()
                        val outFile = File(store, fileName)
                        outStream = FileOutputStream(outFile)
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        val data = ByteArray(1024)
                        var count: Int
                        while (true) {
                            count = input.read(data)
                            if (count == -1) {
                                break
                            }
                            outStream.write(data, 0, count)
                        }
                        outStream.flush()
                        outStream.close()
                        input.close()
                        http.disconnect()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A partial file would count as cached, so it is removed before the failure
                        // is rethrown; the caller gets the failure and no path.
                        File(filePath, fileName).delete()
                        throw e
                    }
                }

                // The same path is returned whether the file was just downloaded or already
                // present.
                return filePath + fileName
            }
        }

        /**
         * An exception from the existence check is logged and reported as false.
         */
        fun isFileExists(context: Context, path: String): Boolean {

            var fileExists = false

            try {
                fileExists = File(path).exists()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return fileExists
        }

    }

}
