/*
 * Lists saved daily verses on a RecyclerViewActivity screen and lets the user copy or share a
 * verse, or delete it. When the activity is created, loadVerses reads every verse from
 * VerseDatabase through an AsyncTasks task and passes the result to setItems, or shows an error
 * text if the read fails. Each row is a VerseHolder that shows a relative date and splits the
 * verse text into a title and a body. bindItem then adds the delete action to the row's icon, and
 * a successful delete runs loadVerses again, so the list is rebuilt from the database after each
 * change.
 */
package com.garneria.lib.core.dailyverse

import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garneria.lib.core.R
import com.garneria.lib.core.common.activities.RecyclerViewActivity
import com.garneria.lib.core.common.controller.AsyncTasks
import com.garneria.lib.core.model.DailyVerse
import com.garneria.lib.core.util.dialog.DialogUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

class DailyVersesActivity : RecyclerViewActivity<DailyVerse>() {

    /**
     * Binds one DailyVerse into a daily_verse_cell view.
     */
    class VerseHolder(private val view: View) : ItemHolder<DailyVerse>(view) {

        private val dateView = itemView.findViewById<TextView>(R.id.dateView)
        private val titleView = itemView.findViewById<TextView>(R.id.txt_title)
        private val verseView = itemView.findViewById<TextView>(R.id.txt_verse)
        /**
         * Not private, because the activity's bindItem sets the delete listener on it after
         * bindData runs.
         */
        val iconView: ImageView = itemView.findViewById<ImageView>(R.id.icon)


        // Relative date text, cut at the first comma
        private fun formatDate(dateString: String): String {
            // Expects dates such as "2024-01-31"; a string that does not match makes parse throw
            // ParseException, and nothing here catches it.
            val parser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date: Date = parser.parse(dateString)
            val timeInMillis = date.time
            // Times less than a week away read as relative days, and older ones as abbreviated
            // dates; the result may include a time after a comma.
            val relativeDateString: String = DateUtils.getRelativeDateTimeString(
                itemView.context,
                timeInMillis,
                DateUtils.DAY_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_ALL
            ).toString()
            // Keeps only the text before the first comma, so an input of "A, B" returns "A".
            if (relativeDateString.contains(",")) {
                val parts = relativeDateString.split(",")
                return parts[0].trim()
            }
            return relativeDateString
        }

        /**
         * A verse such as "John 3:16 - For God so loved" gives the title "John 3:16" and the body
         * "For God so loved"; more dashes are joined with spaces, so "a-b-c" gives the title "a"
         * and the body "b c".
         */
        override fun bindData(verse: DailyVerse, position: Int) {
            dateView.text = formatDate(verse.date)
            // The text before the first "-" is the title, the rest is the verse
            val split = verse.verse.split("-")
            // Clears any listener from a recycled row; the activity's bindItem replaces this
            // straight after with the delete action.
            iconView.setOnClickListener { }
            if (split.size > 1) {
                titleView.text = split[0].trim()
                verseView.text = split.subList(1, split.size).joinToString(" ").trim()
                // Tapping the row opens a Copy/Share dialog titled with the verse title; the
                // chosen index (0 or 1) and the full unsplit text go to
                // DialogUtils.handleVerseAction.
                itemView.setOnClickListener {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(itemView.context)
                    builder.setTitle(split[0].trim())
                    val options = arrayOf("Copy", "Share")
                    builder.setItems(options, DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        DialogUtils.handleVerseAction(itemView.context, which, verse.verse)
                    })
                    builder.show()
                }
            } else {
                // No title to split off: the whole text is the verse, and the row offers nothing.
                titleView.text = ""
                verseView.text = verse.verse
                // Removes a listener left over from a recycled row that had a title.
                itemView.setOnClickListener(null)
            }
        }

    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder<DailyVerse> {
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.daily_verse_cell, parent, false)
        return VerseHolder(view)
    }

    /**
     * The list fills in only once the database task responds; until then the adapter is empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadVerses()
    }

    /**
     * Deletes the verse with the given id through AsyncTasks, then reloads the whole list on
     * success; a failure is only recorded to Crashlytics and the list stays as it was.
     */
    fun deleteVerse(id: String) {
        val task = AsyncTasks.createTask(Callable {
            VerseDatabase.getInstance(this).deleteVerse(id)
        })
        task.setResponseListener(object : AsyncTasks.ResponseListener<Unit> {
            override fun onResponse(result: Unit?) {
                loadVerses()
            }

        })
        task.setErrorListener(object : AsyncTasks.ErrorListener {
            override fun onErrorResponse(exception: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
            }

        })
        task.start()
    }

    /**
     * Runs after the holder's own bindData, so this delete listener replaces the empty one that
     * bindData sets on the icon.
     */
    override fun bindItem(holder: ItemHolder<DailyVerse>?, item: DailyVerse, position: Int) {
        super.bindItem(holder, item, position)
        if (holder is VerseHolder) {
            holder.iconView.setOnClickListener {
                // The verse's date string is what is passed as the id to delete.
                deleteVerse(
                    item.date
                )
            }
        }
    }

    /**
     * Reads all verses through VerseDatabase in an AsyncTasks task and hands them to setItems,
     * which shows "No Items" if the list is empty.
     */
    private fun loadVerses() {
        val task = AsyncTasks.createTask(Callable<ArrayList<DailyVerse>> {
            val verseDb: VerseDatabase = VerseDatabase.getInstance(this)
            verseDb.getAllVerses()
        })
        task.setResponseListener(object : AsyncTasks.ResponseListener<ArrayList<DailyVerse>> {
            override fun onResponse(result: ArrayList<DailyVerse>) {
                FirebaseCrashlytics.getInstance()
                    .log("DailyVersesActivity with : " + result.size + " items")
                setItems(result)
            }

        })

        // On failure the list is replaced by the error text and the exception is recorded to
        // Crashlytics.
        task.setErrorListener(object : AsyncTasks.ErrorListener {
            override fun onErrorResponse(exception: Exception) {
                showError("Error while loading daily verses!")
                FirebaseCrashlytics.getInstance().recordException(exception)
            }

        })
        task.start()
    }

    override fun getScreenTitle(): String {
        return "Daily Verses"
    }


}
