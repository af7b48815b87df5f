/*
 * Shows an audio player screen that binds to PlaybackService, lists the chapters of the current
 * book, and mirrors playback in a seek bar, two time labels and a play/pause icon. onStart sends a
 * start intent and binds. Once connected, the activity registers itself as the service's callbacks
 * and listeners, and onStop removes them before unbinding. Chapter changes arrive in
 * onChapterChanged, which feeds updateUi, and updateUi fills both currentChapterInfo and the
 * Adapter with the same pair of VerseRef and chapter number. Finished operations arrive in
 * onOperationFinished, which starts or stops a Handler loop that polls the position, while chapter
 * taps come back through onBookChangeSelect, which looks up a key and asks the service to play it.
 */
package com.garneria.lib.core.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.audio.service.PlaybackService
import com.garneria.lib.core.bookselect.BookSelectCallback
import com.garneria.lib.core.bookselect.SelectDialogFragment
import com.garneria.lib.core.common.activities.BaseActivity
import com.garneria.lib.core.common.controller.AsyncTasks
import com.garneria.lib.core.home.data.BibleRepository
import com.garneria.lib.core.model.VerseRef
import com.garneria.lib.core.ui.decoration.DividerDecoration
import com.garneria.lib.core.util.dialog.Analytics
import java.util.LinkedHashMap
import java.util.concurrent.Callable

/**
 * The service listeners and callbacks are attached in mConnection. BookSelectCallback is the one
 * the Adapter calls when a row is tapped.
 */
class BibleAudioActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener,
    PlaybackService.OnOperationStartedListener, PlaybackService.OnOperationFinishedListener,
    BookSelectCallback, PlaybackService.PlaybackServiceCallbacks {

    var adapter: Adapter? = null

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. updateUi, getKeyByValue
     * and onBookChangeSelect dereference it with !!, so they expect to run only while bound.
     */
    var mPlaybackService: PlaybackService? = null
    var mBound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bible_audio)
        // The adapter takes this activity as its BookSelectCallback, so row taps land in
        // onBookChangeSelect below.
        adapter = Adapter(this)

        findViewById<RecyclerView>(R.id.chapter_list).layoutManager =
            LinearLayoutManager(
                this
            )
        val itemDecoration =
            DividerDecoration(
                this, ContextCompat.getDrawable(
                    this, R.drawable.divider
                )
            )
        // Rows get a divider drawn from R.drawable.divider, indented from the left by
        // divider_left_offset.
        itemDecoration.setLeftOffset(resources.getDimensionPixelOffset(R.dimen.divider_left_offset))
        findViewById<RecyclerView>(R.id.chapter_list).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.chapter_list).adapter =
            adapter

        findViewById<SeekBar>(R.id.postion_changer).setPadding(
            0,
            0,
            0,
            0
        )
        findViewById<SeekBar>(R.id.postion_changer).progressDrawable =
            ContextCompat.getDrawable(
                this, R.drawable.seekbar_progress
            )

        findViewById<CardView>(R.id.book_select_card).setOnClickListener {
            Analytics.logger.logEvent("audio", "book_select")

            // Before updateUi has stored a chapter there is nothing to preselect in the dialog, so
            // the tap is ignored.
            currentChapterInfo ?: return@setOnClickListener

            // The key has the form bookNumber_chapter_1. For example, book 43 at chapter 3 gives
            // "43_3_1".
            SelectDialogFragment.newInstance(
                "${currentChapterInfo!!.first.bookNumber}_${currentChapterInfo!!.second}_1",
                false
            ).show(supportFragmentManager, "select_fragment")
        }

        findViewById<ImageView>(R.id.play_previous).setOnClickListener {
            Analytics.logger.logEvent("audio", "play_previous")
            // Taps before the bind completes do nothing. After that, the action goes to the
            // service as an intent, not as a direct method call.
            mPlaybackService ?: return@setOnClickListener

            sendMusicServiceAction("6")
        }

        findViewById<ImageView>(R.id.play_next).setOnClickListener {
            Analytics.logger.logEvent("audio", "play_next")
            mPlaybackService ?: return@setOnClickListener

            sendMusicServiceAction("7")
        }

        findViewById<ImageView>(R.id.play_pause).setOnClickListener {
            mPlaybackService ?: return@setOnClickListener
            // isPlaying is read before the action is sent, so the event names what this tap
            // requests: "pause" while playing, otherwise "play".
            val isPlaying = mPlaybackService!!.isPlaying
            Analytics.logger.logEvent("audio", if (isPlaying) "pause" else "play")
            sendMusicServiceAction("1")
        }
    }

    /**
     * Every control action reaches the service as an intent through startForegroundService. With a
     * null action the intent carries no action at all, which is how onStart uses it.
     */
    private fun sendMusicServiceAction(action: String?) {
        val serviceIntent = Intent(this, PlaybackService::class.java)
        if (action != null) {
            serviceIntent.action = action
        }

        ContextCompat.startForegroundService(this, serviceIntent)
    }

    override fun onStart() {
        super.onStart()

        // The service is started before it is bound, so its lifetime does not depend only on this
        // binding.
        sendMusicServiceAction(null)
        val intent = Intent(this@BibleAudioActivity, PlaybackService::class.java)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The callbacks, listeners, seek bar listener and pending poll are all cleared before
     * unbinding, so no service event or poll tick touches these views after the stop. Only then is
     * action "3" sent as a fresh intent.
     */
    override fun onStop() {
        super.onStop()
        mPlaybackService?.playbackServiceCallbacks = null
        mPlaybackService?.removeOnOperationStartedListener(this)
        mPlaybackService?.removeOnOperationFinishedListener(this)
        findViewById<SeekBar>(R.id.postion_changer).setOnSeekBarChangeListener(
            null
        )
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
        unbindService(mConnection)
        mBound = false

        sendMusicServiceAction("3")
    }

    /**
     * Sets max and progress to zero and both labels to "0:00". This runs on STOP and whenever the
     * poller finds the service neither playing nor paused.
     */
    fun resetControls() {
        findViewById<SeekBar>(R.id.postion_changer).max =
            0
        findViewById<SeekBar>(R.id.postion_changer).progress =
            0
        findViewById<TextView>(R.id.current_seek).text = "0:00"
        findViewById<TextView>(R.id.total_seek).text = "0:00"
    }


    /**
     * The cast to LocalBinder assumes the service is bound in the same process and hands back its
     * own binder.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder: PlaybackService.LocalBinder = service as PlaybackService.LocalBinder
            mPlaybackService = binder.getService()
            mBound = true

            mPlaybackService!!.onActivityConnected()
            mPlaybackService!!.playbackServiceCallbacks =
                this@BibleAudioActivity

            mPlaybackService!!.addOnOperationStartedListener(
                this@BibleAudioActivity
            )
            mPlaybackService!!.addOnOperationFinishedListener(
                this@BibleAudioActivity
            )

            // Seek bar changes are forwarded only after this point. Until then, drags reach no
            // listener.
            findViewById<SeekBar>(R.id.postion_changer).setOnSeekBarChangeListener(
                this@BibleAudioActivity
            )
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the fields are cleared here. The polling Runnable then stops by itself on its
            // next run, because it finds no service.
            mBound = false
            mPlaybackService = null
        }
    }

    /**
     * Holds the last pair passed to updateUi: the VerseRef and the current chapter, 1-based. It is
     * null until the first chapter arrives.
     */
    var currentChapterInfo: Pair<VerseRef, Int>? = null

    class Adapter(val listener: BookSelectCallback) : RecyclerView.Adapter<VH>() {
        /**
         * updateUi sets this to the same pair as currentChapterInfo just before calling
         * notifyDataSetChanged.
         */
        var data: Pair<VerseRef, Int>? = null

        /**
         * The row count is the chapterCount of the VerseRef, and rows map to chapters 1..n. With
         * an empty or missing data value the list is empty.
         */
        override fun getItemCount(): Int = data?.first?.chapterCount ?: 0

        /**
         * Row n is labeled "<chapter> • n+1", so position 0 shows chapter 1. The marker icon shows
         * only on the row whose number equals data.second. Using INVISIBLE instead of GONE keeps
         * the row's layout space.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            if (holder.chapNum != null) {
                holder.chapNum.text = String.format(
                    "%s \u2022 %d",
                    holder.itemView?.context?.getString(R.string.chapter),
                    position + 1
                )
            }
            if (holder.currentIcon != null) {
                holder.currentIcon.visibility = if (data != null && position + 1 == data?.second) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
            // The key here has no third part, for example "43_4". data!! holds because rows exist
            // only while data is set; otherwise getItemCount returns 0.
            holder.itemView.setOnClickListener {
                listener.onBookChangeSelect("" + data!!.first.bookNumber + "_" + (position + 1))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(
                LayoutInflater
                    .from(parent.context)
                    .inflate(
                        R.layout.item_audio_chapter,
                        parent, false
                    )
            )
        }
    }

    /**
     * Views are looked up once per holder. onBindViewHolder checks both for null, so a layout
     * without those ids only skips that part of the row.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val currentIcon = itemView.findViewById<ImageView>(R.id.current_icon)
        val chapNum = itemView.findViewById<TextView>(R.id.chapter_number)
    }

    override fun onOperationStarted(
        service: PlaybackService?,
        operation: PlaybackService.Operation?,
    ) {
        runOnUiThread {
            // Every branch is empty, so no operation start changes the screen.
            when (operation) {
                PlaybackService.Operation.CHANGE_MEDIA_SOURCE -> {
                    // Nothing changes in the UI when a new source starts loading
                }

                else -> {}
            }
        }
    }

    override fun onOperationFinished(
        service: PlaybackService?,
        operation: PlaybackService.Operation?,
        mode: PlaybackService.FailureMode?
    ) {
        // View changes are posted with runOnUiThread, so they run on the main thread whichever
        // thread reports the result.
        runOnUiThread {
            when (operation) {
                null -> {
                }

                PlaybackService.Operation.STOP -> {
                    findViewById<ImageView>(R.id.play_pause).setImageResource(
                        R.drawable.ic_play
                    )
                    // STOP ends the polling loop and also zeroes the controls.
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
                    resetControls()
                }

                PlaybackService.Operation.PAUSE -> {
                    setLoading(false, null)
                    findViewById<ImageView>(R.id.play_pause).setImageResource(
                        R.drawable.ic_play
                    )
                    // PAUSE ends the loop but leaves the seek bar and labels at the paused
                    // position.
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
                }

                PlaybackService.Operation.PLAY -> {
                    setLoading(false, null)

                    findViewById<ImageView>(R.id.play_pause).setImageResource(
                        R.drawable.ic_pause
                    )
                    // Removing any pending poll before posting a new one keeps repeated PLAY
                    // events from running two loops at once, each reposting every 500 ms.
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
                    mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0)
                }

                else -> {}
            }
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds the activity, which is the
     * main thread, so the poll runs there.
     */
    private val mSeekbarUpdateHandler = Handler()
    private val mUpdateSeekbar: Runnable = object : Runnable {
        override fun run() {
            val service = mPlaybackService ?: return

            // When the service is neither playing nor paused, the poller resets the controls and
            // does not repost, which ends the loop.
            if (!service.isPlaying && !service.isPaused) {
                resetControls()
                return
            }

            // The seek bar counts whole seconds, while the labels use raw milliseconds. For
            // example, a duration of 125400 ms gives max 125 and the label "2:05".
            val duration = service.duration / 1000
            /* Updating progress bar */
            val position = service.currentPosition / 1000
            findViewById<SeekBar>(R.id.postion_changer).max =
                duration
            findViewById<SeekBar>(R.id.postion_changer).progress =
                position

            findViewById<TextView>(R.id.current_seek).text =
                milliSecondsToTimer(service.currentPosition.toLong())
            findViewById<TextView>(R.id.total_seek).text =
                milliSecondsToTimer(service.duration.toLong())
            // Running this again after 500 milliseconds
            mSeekbarUpdateHandler.postDelayed(this, 500)
        }
    }

    /**
     * Scans the map in insertion order and returns the first key whose value equals the given
     * string. If no value matches, it falls back to the service's current chapter position, so an
     * unknown chapter plays that position.
     */
    fun getKeyByValue(map: LinkedHashMap<Int, String>, value: String): Int {
        for ((key, chapterKey) in map) {
            if (value == chapterKey) {
                return key
            }
        }

        return mPlaybackService!!.getCurrentChapterPosition()
    }

    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        // For 3725000 ms: hours = 1, the remainder is 125000, minutes = 2 and seconds = 5, giving
        // "1:2:05". Only seconds are zero-padded; 65000 ms gives "1:05".
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    override fun onBookChangeSelect(key: String) {
        // key is a non-null String, so this block always runs.
        key?.let {
            if (mPlaybackService!!.isPlaying) {
                sendMusicServiceAction("5")
            }

            // Fetches the map from chapter position to chapter key. Both listeners are attached
            // before start() at the end.
            val request = AsyncTasks.createTask<LinkedHashMap<Int, String>>(Callable {
                BibleRepository.getInstance().getChapterKeys(this)
            })

            request.setResponseListener { result ->
                if (result != null && result.isNotEmpty()) {
                    // Only the first two parts count, so "43_3_1" and "43_3" both search for
                    // "43_3". A key without an underscore makes unformattedKey[1] throw inside
                    // this listener.
                    val unformattedKey = it.split("_".toRegex()).toTypedArray()
                    val keyByValue = getKeyByValue(
                        result,
                        "${unformattedKey[0]}_${unformattedKey[1]}"
                    )
                    mPlaybackService?.play(keyByValue)
                }
            }
            request.setErrorListener { setLoading(false, it) }
            request.start()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser skips the poller's own progress writes, so only drags seek. Whole seconds are
        // turned back into milliseconds, so 42 becomes 42000.
        if (fromUser) {
            mPlaybackService?.requestSeekToOperation(progress * 1000)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Converts android.util.Pair to a Kotlin Pair. A null result shows the error view with a retry
     * button instead.
     */
    override fun onChapterChanged(result: android.util.Pair<VerseRef, Int>?) {
        runOnUiThread {
            if (result != null) {
                updateUi(Pair(result.first, result.second))
            } else {
                setLoading(false, Exception("Could not load Book Info."))
            }
        }
    }

    fun updateUi(result: Pair<VerseRef, Int>?) {
        Log.d("AudioDebug", Thread.currentThread().name)
        result ?: return

        // Stored so the book-select card can preselect the current chapter.
        currentChapterInfo = result

        findViewById<TextView>(R.id.current_playing_name).text =
            result.first.bookName?.trim()

        adapter?.data = result
        adapter?.notifyDataSetChanged()
        // The chapter is 1-based and rows are 0-based, so chapter 1 scrolls to row 0.
        findViewById<RecyclerView>(R.id.chapter_list)?.smoothScrollToPosition(
            result.second - 1
        )

        setLoading(false, null)

        // The poll starts only while playing. A paused service gets the play icon, and its seek
        // bar keeps whatever it last showed.
        if (mPlaybackService!!.isPlaying) {
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0)
        }
        findViewById<ImageView>(R.id.play_pause).setImageResource(
            if (mPlaybackService!!.isPlaying) {
                R.drawable.ic_pause
            } else {
                R.drawable.ic_play
            }
        )
    }

    /**
     * With loading true, the spinner shows over the player and the error text and retry handler
     * are cleared. With loading false and no error, the player shows. With an error, the player
     * hides and the error view shows its message.
     */
    override fun setLoading(loading: Boolean, error: Exception?) {
        runOnUiThread {
            if (loading) {
                findViewById<LinearLayout>(R.id.error_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.loading_bar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.player_container).visibility =
                    View.VISIBLE
                findViewById<Button>(R.id.retry_button).setOnClickListener(null)
                findViewById<TextView>(R.id.error_desc).text = ""
            } else {
                findViewById<LinearLayout>(R.id.error_view).visibility =
                    if (error == null) View.GONE else View.VISIBLE
                findViewById<FrameLayout>(R.id.loading_bar).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.player_container).visibility =
                    if (error == null) View.VISIBLE else View.GONE
                if (error != null) {
                    findViewById<TextView>(R.id.error_desc).text = error.message

                    findViewById<Button>(R.id.retry_button).setOnClickListener {
                        // Retry feeds the service's current book info back through
                        // onChapterChanged. A non-null result runs updateUi again, and a null one
                        // shows the same error again.
                        onChapterChanged(mPlaybackService?.currentBookInfo)
                    }
                }
            }
        }
    }
}
