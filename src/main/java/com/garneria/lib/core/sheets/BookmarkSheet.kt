/*
 * Shows saved history entries from the database in a full-height bottom sheet, grouped under
 * sticky day headers. setupDialog inflates the layout and wires the list, adapter, decorations and
 * header touch listener. It then expands the sheet and calls loadBookmarks, which fetches entries
 * through AsyncTasks and switches between the progress, list and empty views. The nested
 * BookmarkAdapter owns the rows. Tapping a row records that verse again and passes a
 * "book_chapter_verse" location outward, after which the sheet dismisses itself. Removing the last
 * row makes the adapter ask the sheet to reload.
 */
package com.garneria.lib.core.sheets

import android.app.Dialog
import android.content.Context
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.bookselect.BookSelectCallback
import com.garneria.lib.core.common.controller.AsyncTasks
import com.garneria.lib.core.customviews.EmptyRecyclerView
import com.garneria.lib.core.customviews.ShadowTextView
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper
import com.garneria.lib.core.model.entry.HistoryInfo
import com.garneria.lib.core.ui.decoration.DividerDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable

class BookmarkSheet : BottomSheetDialogFragment() {
    /**
     * Assigned in setupDialog; showEmpty and setLoading use it without a null check, so they must
     * not run before setupDialog.
     */
    lateinit var recyclerview: RecyclerView
    var adapter: BookmarkAdapter? = null
    /**
     * Set only when the host context implements BookSelectCallback; if it stays null, a selection
     * still dismisses the sheet but reports nothing.
     */
    var callback: BookSelectCallback? = null
    
    private var progressBar: ProgressBar? = null
    private var emptyView: LinearLayout? = null

    /**
     * Runs when the dialog is set up and again whenever the adapter reports the list has become
     * empty; each run replaces the adapter's items or shows the empty view.
     */
    fun loadBookmarks() {
        setLoading(true)
        // The task body queries the database helper's history list; its result or failure arrives
        // through the two listeners registered before start().
        val task = AsyncTasks.createTask {
            BibleDatabaseHelper.getInstance(activity).history
        }
        task.setResponseListener { result ->
            setLoading(false)
            // Once the fragment is detached, the result is dropped instead of touching the adapter
            // or the empty view.
            if (isDetached) return@setResponseListener
            
            // A null result and an empty list are treated alike and both show the empty view.
            if (result != null && result.isNotEmpty()) {
                adapter?.setItems(result)
            } else {
                showEmpty()
            }
        }
        // Any failure also ends in the empty view, so the user never sees an error state distinct
        // from "no entries".
        task.setErrorListener {
             setLoading(false)
             if (isDetached) return@setErrorListener
             showEmpty()
        }
        task.start()
    }
    
    fun showEmpty() {
        progressBar?.visibility = View.GONE
        recyclerview.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }
    
    /**
     * Always hides the empty view, so showEmpty has to be called after setLoading(false), as both
     * listeners do.
     */
    fun setLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        recyclerview.visibility = if (loading) View.GONE else View.VISIBLE
        emptyView?.visibility = View.GONE
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BookSelectCallback) {
            callback = context
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The display height is used as the content height, which makes the sheet as tall as the
        // screen.
        val metrics = DisplayMetrics()
        val windowManager = activity?.windowManager
        windowManager?.defaultDisplay?.getMetrics(metrics)
        val height = metrics.heightPixels

        val contentView = View.inflate(context, R.layout.bookmark_sheet, null)
        dialog.setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        
        recyclerview = contentView.findViewById<EmptyRecyclerView>(R.id.recycler_view)
        progressBar = contentView.findViewById(R.id.progress_bar)
        emptyView = contentView.findViewById(R.id.empty_view)
        
        // The content's parent is the sheet container inside a CoordinatorLayout; its horizontal
        // margins inset the sheet from both screen edges.
        val parent = contentView.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        params.setMargins(resources.getDimensionPixelSize(R.dimen.sheet_margin), 0, resources.getDimensionPixelSize(
            R.dimen.sheet_margin), 0)
        parent.layoutParams = params

        
        // The inner callback forwards the chosen location to the host and then dismisses the
        // sheet; the click listener is the adapter's signal that its list is empty, answered by
        // reloading.
        adapter = BookmarkAdapter(
            activity!!,
            object : BookSelectCallback {
                override fun onBookChangeSelect(location: String) {
                    callback?.onBookChangeSelect(location)
                    // Dismisses even if the host's state has already been saved, where plain
                    // dismiss() would throw.
                    dismissAllowingStateLoss()
                }
            },
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    loadBookmarks()
                }
            }
        )
        // Setup LayoutManager
        recyclerview.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerview.adapter = adapter
        
        // Sticky date header decoration
        val stickyDecoration = StickyRecyclerHeadersDecoration(adapter)
        recyclerview.addItemDecoration(stickyDecoration)
        
        // Dividing line decoration
        val dividerDrawable = ContextCompat.getDrawable(activity!!, R.drawable.divider)
        recyclerview.addItemDecoration(DividerDecoration(activity?.applicationContext, dividerDrawable))
        
        // Trigger redraw when data changes
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Both setItems and row removal call notifyDataSetChanged, which lands here, so cached
            // headers are rebuilt after every change to the list.
            override fun onChanged() {
                stickyDecoration.invalidateHeaders()
            }
        })

        // Handle Dismiss Button
        contentView.findViewById<View>(R.id.close_button).setOnClickListener { dismiss() }

        // Header clicks are ignored
        val touch = StickyRecyclerHeadersTouchListener(recyclerview, stickyDecoration)
        // The empty handler lets the touch listener consume taps on headers so they do nothing.
        touch.setOnHeaderClickListener(object : StickyRecyclerHeadersTouchListener.OnHeaderClickListener {
            override fun onHeaderClick(header: View, position: Int, headerId: Long) {
            }
        })
        recyclerview.addOnItemTouchListener(touch)
        
        // design_bottom_sheet is the Material container that holds the sheet content; its behavior
        // is forced open.
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        
        // Loading starts only after the adapter and decorations are attached, so the results have
        // somewhere to go.
        loadBookmarks()
    }

    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: ShadowTextView? = itemView.findViewById(R.id.date_text)
    }

    class VerseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView = itemView.findViewById<TextView>(R.id.header_text)
        val verseView = itemView.findViewById<TextView>(R.id.verse_text)
        val removeButton = itemView.findViewById<ImageView>(R.id.remove_button)
    }

    /**
     * Holds the entries in list order and reports selections and emptiness through the two
     * constructor listeners.
     */
    class BookmarkAdapter(
        private val context: Context,
        val callback: BookSelectCallback?,
        val emptyClickListener: View.OnClickListener?
    ) : RecyclerView.Adapter<VerseViewHolder>(),
        StickyRecyclerHeadersAdapter<DateViewHolder> {

        /**
         * Changed only by setItems and by the remove button, and each change is followed by
         * notifyDataSetChanged.
         */
        val items = ArrayList<HistoryInfo>()

        // Items of the same day share one header id
        override fun getHeaderId(position: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.time = Date(items[position].date)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            Log.d("Morgan", "Position = $position    Time Id = " + calendar.timeInMillis)
            return calendar.timeInMillis
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindHeaderViewHolder(holder: DateViewHolder?, position: Int) {
            // The header text is reset to " - " first, so a position outside the list shows the
            // dash rather than a recycled date.
            val entry = if (position < items.size) items[position] else null
            if (holder != null) {
                holder.dateView?.text = " - "
            }
            if (entry == null || holder == null) return
            holder.dateView?.text = formatDate(entry.date)
        }

        /**
         * getRelativeDateTimeString gives a relative day plus a time of day; keeping only the part
         * before the first comma leaves just the day label.
         */
        private fun formatDate(timeStamp: Long): String {
            var dateStr =
                DateUtils.getRelativeDateTimeString(context,
                    timeStamp,
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL).toString()
            if (dateStr.contains(",")) {
                dateStr = dateStr.split(",")[0].trim()
            }
            return dateStr
        }

        override fun onCreateHeaderViewHolder(viewGroup: ViewGroup?): DateViewHolder {
            val view = LayoutInflater.from(viewGroup?.context)
                .inflate(R.layout.bookmark_date, viewGroup, false)
            return DateViewHolder(view)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerseViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.bookmark_verse, parent, false)
            return VerseViewHolder(v)
        }

        override fun onBindViewHolder(holder: VerseViewHolder, position: Int) {
            val entry = items[position]

            // Produces text such as "Genesis - 3 : 16" from the book name, chapter and verse.
            holder.headerView.text =
                entry.bookName?.trim() + " - " + entry.chapNum + " : " + entry.verseNum

            holder.verseView.text = entry.verse?.trim()

            // Handle Click on Item
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Example: book 1, chapter 3, verse 16 gives "1_3_16".
                    val location = String.format("%1\$d_%2\$d_%3\$d",
                        entry.bookNum,
                        entry.chapNum,
                        entry.verseNum)
                    // Records the verse in history again through AsyncTasks; the location is
                    // passed on without waiting for that write.
                    AsyncTasks.execute(Callable {
                        BibleDatabaseHelper.getInstance(holder.itemView.context)
                            .addHistory(holder.itemView.context,
                                entry.bookNum,
                                entry.chapNum,
                                entry.verseNum)
                    })
                    callback?.onBookChangeSelect(location)
                }
            })

            // Handle Click on Remove Button
            holder.removeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The database delete goes through AsyncTasks while the row is dropped from
                    // the local list straight away, so it disappears without a reload.
                    AsyncTasks.execute(Callable {
                        BibleDatabaseHelper.getInstance(holder.itemView.context).deleteHistory(entry)
                    })
                    items.remove(entry)
                    notifyDataSetChanged()
                    if (items.isEmpty()) {
                        // When the last row is gone, the sheet's listener calls loadBookmarks,
                        // which shows the empty view if the query returns nothing.
                        emptyClickListener?.onClick(v)
                    }
                }
            })
        }

        /**
         * Replaces the whole list instead of merging, so a reload never duplicates rows.
         */
        fun setItems(history: List<HistoryInfo>) {
            items.clear()
            items.addAll(history)
            notifyDataSetChanged()
        }
    }


}
