/*
 * Runs a verse search inside a bottom sheet of the Homescreen activity. setUp wires the
 * SearchView, the result list, the filter dialog and the sheet, and it must run before any other
 * method because it creates adapter and sheetBehavior. A submitted query of three or more
 * characters goes to search, which clears the list and calls BibleRepository.searchVerses with a
 * LIKE pattern and the bookFilter clause. When results arrive, it writes a title with the match
 * count and passes the rows to VerseAdapter. The filter dialog sets option and selectedBook and
 * reruns lastQuery, and tapping a verse records history, collapses the sheet and sends a
 * book_chapter_verse key to the activity.
 */
package com.garneria.lib.core.search

import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper
import com.garneria.lib.core.common.controller.AsyncTasks
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.home.data.BibleRepository
import com.garneria.lib.core.model.entry.Marking
import com.garneria.lib.core.ui.decoration.DividerDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener

/**
 * Acts as the SearchView's query listener. Views are looked up by id on the activity each time
 * they are used, so every id used here must exist in the activity's layout once setUp has run.
 */
class SearchController(private val activity: Homescreen) :
        SearchView.OnQueryTextListener {
    /**
     * The adapter calls this with the Marking of a tapped row; setUp supplies the implementation.
     */
    interface VerseClickListener {
        fun onVerseSelected(marking: Marking)
    }

    /**
     * Assigned in setUp. closeSearch, expand and the sheet listeners read it, so calling them
     * before setUp throws UninitializedPropertyAccessException.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Filter choice from 0 to 3 as read by bookFilter. It starts at 0, meaning no filter, and only
     * the dialog's apply button changes it.
     */
    private var option: Int = 0
    /**
     * Zero-based spinner position of the chosen book, kept so the spinner reopens at it;
     * bookFilter adds 1, so position 0 becomes bk = 1.
     */
    private var selectedBook: Int = 0
    /**
     * Last accepted query, trimmed and at least three characters long. The filter dialog reruns
     * it, saved state restores it and closeSearch sets it back to null.
     */
    private var lastQuery: String? = null
    /**
     * Dialog currently shown, kept so that reopening the filter can dismiss the old one first.
     */
    private var dialog: Dialog? = null
    lateinit var adapter: VerseAdapter
    /**
     * Pending book-list load for the filter dialog; cancel() stops it together with searchTask.
     */
    private var task: AsyncTasks.Cancellable = AsyncTasks.createFuture<Any>()
    /**
     * The search under way; a newer search or cancel() drops its results.
     */
    private var searchTask: AsyncTasks.Cancellable = AsyncTasks.createFuture<Any>()

    init {
        AsyncTasks.createFuture<Any>()
    }

    /**
     * Book names in the order getBooks returns them. They are filled on the first filter tap and
     * reused afterwards, and bookFilter treats spinner position n as book number n + 1.
     */
    private val bookNames = ArrayList<String>()

    /**
     * Returns a clause that goes after the search's own match condition, so every non-empty result
     * starts with " AND". Example: if old_testament_last_book held 10, option 2 gives " AND bk >=
     * 11 AND bk <= " followed by last_book. A non-numeric resource would make parseInt throw.
     */
    private fun bookFilter(): String {

        // Option values are radio button child indexes in the filter dialog: 0 means no filter, 1
        // is up to old_testament_last_book, 2 is from the book after it through last_book, 3 is a
        // single book.
        return when (option) {
            1 -> " AND bk >= 0 AND bk <= " + activity.getString(R.string.old_testament_last_book)
            2 -> " AND bk >= " + (Integer.parseInt(activity.getString(R.string.old_testament_last_book)) + 1) + " AND bk <= " + activity.getString(R.string.last_book)
            3 -> " AND bk = " + (selectedBook + 1)
            else -> ""
        }
    }

    /**
     * Error listener for search. It restores the default title, hides the progress bar and shows
     * the message in the empty view; the exception itself is not read.
     */
    private fun showError(e: Exception) {

        Toast.makeText(activity, "Please remove special characters from query and try again!", Toast.LENGTH_SHORT).show()

        val searchTitle = activity.findViewById<TextView>(R.id.search_title)
        searchTitle.setText(activity.getString(R.string.default_search_title))
        activity.findViewById<ProgressBar>(R.id.search_loading).setVisibility(View.GONE)
        activity.findViewById<TextView>(R.id.search_empty_view).setText("Error while searching. Please remove special characters from query and try again!")
        activity.findViewById<TextView>(R.id.search_empty_view).setVisibility(View.VISIBLE)
    }

    /**
     * The previous search is cancelled first so that its late response cannot overwrite this one.
     * The list is then cleared and loading shown before the new task starts.
     */
    private fun search(query: String) {

        searchTask.cancel()
        resetResults()

        // single quotes are doubled so the query stays inside the SQL string literal
        val where = "'%" + query.replace("'", "''") + "%'"

        // Example: the query it's gives the pattern '%it''s%'. The repository gets the raw query,
        // this pattern and the filter clause, and the lambda runs once start() is called.
        val task = AsyncTasks.createTask { BibleRepository.getInstance().searchVerses(activity.getApplicationContext(), query, where, bookFilter()) }

        task.setResponseListener { result ->
            val building = StringBuilder()

            // Queries longer than 20 characters are cut to their first 19 plus "...", so a
            // 25-character query shows 19 characters and an ellipsis, while a 20-character query
            // shows in full.
            var shownQuery = query
            if (query.length > 20)
                shownQuery = query.substring(0, 19) + "..."

            // The title is built as HTML so the query appears bold and dark red once Html.fromHtml
            // renders it below.
            building.append("Search  ").append("<font color='#880000'><b>'").append(shownQuery).append("'</b></font>")

            // The singular form is used only for exactly one match, so zero matches reads "0
            // verses".
            if (result!!.size == 1)
                building.append(" - ").append(result.size).append(" verse")
            else
                building.append(" - ").append(result.size).append(" verses")

            val searchTitle = activity.findViewById<TextView>(R.id.search_title)
            searchTitle.setText(Html.fromHtml(building.toString()))

            // showResults swaps the list and decides whether "No Verses found" appears.
            showResults(result)
        }

        task.setErrorListener { error -> showError(error) }
        // The started handle is stored so the next search or cancel() can stop it.
        searchTask = task.start()
    }

    /**
     * Puts the sheet into its loading state: empty list, progress bar visible and empty view
     * hidden until showResults or showError decides what to show.
     */
    private fun resetResults() {
        adapter.clearVerses()
        activity.findViewById<ProgressBar>(R.id.search_loading).setVisibility(View.VISIBLE)
        activity.findViewById<TextView>(R.id.search_empty_view).setVisibility(View.GONE)
        activity.findViewById<RecyclerView>(R.id.recycler_view).getAdapter()?.notifyDataSetChanged()
    }

    /**
     * A new Dialog is built on each call, and any visible earlier one is dismissed so only one is
     * on screen. bookNames must already be filled, which the filter button makes sure of before
     * calling this.
     */
    private fun showFilterDialog() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }

        val dialog = Dialog(activity)
        this.dialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.filter_dialog)

        val group = dialog.findViewById<View>(R.id.filter_options) as RadioGroup
        // option is also the radio button's child index, so the layout must keep the four buttons
        // as direct children in the order bookFilter expects.
        val button = group.getChildAt(option) as RadioButton
        button.setChecked(true)

        val bookSpinner = dialog.findViewById<View>(R.id.book_spinner) as Spinner
        val bookAdapter = ArrayAdapter(
                activity, android.R.layout.simple_list_item_1,
                bookNames)
        bookSpinner.adapter = bookAdapter
        // Restores the earlier book choice; selectedBook must be less than bookNames.size.
        bookSpinner.setSelection(selectedBook)

        (dialog.findViewById<View>(R.id.cancel_button) as Button).setOnClickListener { dialog.dismiss() }

        (dialog.findViewById<View>(R.id.apply_button) as Button).setOnClickListener {
            val radioButton = group.findViewById<View>(group.checkedRadioButtonId)
            // The new option is the child index of the checked button, which matches the numbering
            // in bookFilter.
            option = group.indexOfChild(radioButton)

            val pref = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            val editor = pref.edit()
            // commit writes the value synchronously under the key "Option".
            editor.putInt("Option", option).commit()

            // selectedBook changes only when the single-book option is applied; the other options
            // keep the previous pick for the next time the dialog opens.
            if (option == 3)
                selectedBook = bookSpinner.selectedItemPosition

            dialog.dismiss()
            // Reruns the last query with the new filter. When no query has been made yet,
            // lastQuery is null and onQueryTextSubmit does nothing.
            onQueryTextSubmit(lastQuery)
        }
        dialog.show()
    }

    /**
     * When rows exist, the loading and empty views are both hidden; the empty view is shown with
     * its message only when the list is empty.
     */
    private fun showResults(values: List<Marking>) {
        adapter.setVerses(values)
        activity.findViewById<TextView>(R.id.search_empty_view).setVisibility(View.GONE)
        activity.findViewById<ProgressBar>(R.id.search_loading).setVisibility(View.GONE)

        if (adapter.itemCount == 0) {
            activity.findViewById<TextView>(R.id.search_empty_view).setText("No Verses found")
            activity.findViewById<TextView>(R.id.search_empty_view).setVisibility(View.VISIBLE)
        }
    }

    /**
     * The text is trimmed before the length check, so "  ab " counts as 2 characters and is
     * rejected with a toast, and null does nothing. Returning false lets the SearchView also
     * perform its default action.
     */
    override fun onQueryTextSubmit(s: String?): Boolean {
        val query = s?.trim()
        if (query != null) {
            if (query.length > 2) {
                lastQuery = query
                search(query)
            } else
                Toast.makeText(activity, "At least 3 letters required to Search", Toast.LENGTH_SHORT).show()
        }

        return false
    }

    /**
     * Typing alone never searches; only a submit does.
     */
    override fun onQueryTextChange(s: String?): Boolean {
        return false
    }

    /**
     * Resets the search: focus, keyboard, list, lastQuery, the SearchView text (set without
     * submitting) and the hint text. It returns true only when it had to hide the sheet, telling
     * the caller whether anything visible was closed.
     */
    fun closeSearch(): Boolean {
        activity.findViewById<SearchView>(R.id.search_view).clearFocus()
        hideKeyboard()
        adapter.clearVerses()
        lastQuery = null
        activity.findViewById<SearchView>(R.id.search_view).setQuery("", false)
        activity.findViewById<TextView>(R.id.search_empty_view).setText("Use filter to refine search results")
        if (sheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        } else
            return false
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    fun hideKeyboard() {
        val currentFocus = activity.getCurrentFocus()
        if (currentFocus != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
        }
    }

    /**
     * Stops both the book-list load and the search so that, as noted for searchTask, their results
     * are dropped.
     */
    fun cancel() {
        task.cancel()
        searchTask.cancel()
    }

    /**
     * Only the query is saved. After recreation, option and selectedBook start again at 0, so the
     * rerun search has no filter.
     */
    fun saveState(outState: Bundle) {
        outState.putString("lastquery", lastQuery)
    }

    /**
     * Run once before any other method. The adapter is created before the RecyclerView gets it,
     * the sheet is hidden after its behavior is set, and restoring the saved query comes last so
     * the rerun finds everything wired.
     */
    fun setUp(savedInstanceState: Bundle?) {
        activity.findViewById<TextView>(R.id.search_title).setText(activity.getString(R.string.default_search_title))

        val listener = object : VerseClickListener {

            override fun onVerseSelected(marking: Marking) {
                // The history write is queued on the IO executor, so navigation below does not
                // wait for it.
                AsyncTasks.executeIo {
                    val helper = BibleDatabaseHelper.getInstance(activity)
                    helper.addHistory(activity, marking.bookId,
                            marking.chapter, marking.verse)
                }
                // Example: book 1, chapter 3, verse 16 becomes "1_3_16", which onChapterResult
                // receives.
                val selection = String.format("%1\$d_%2\$d_%3\$d", marking.bookId, marking.chapter, marking.verse)
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                activity.onChapterResult(selection)
            }

        }
        adapter = VerseAdapter(
                activity, listener)

        activity.findViewById<RecyclerView>(R.id.recycler_view)?.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
        activity.findViewById<RecyclerView>(R.id.recycler_view)?.setAdapter(adapter)

        // Sticky headers group consecutive rows that share a bookId (see getHeaderId) and show the
        // book name once for each run.
        val decor = StickyRecyclerHeadersDecoration(adapter)
        activity.findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(decor)

        activity.findViewById<RecyclerView>(R.id.recycler_view)?.let { recyclerView ->
            val divider = ContextCompat.getDrawable(activity, R.drawable.divider)
            recyclerView.addItemDecoration(DividerDecoration(activity.applicationContext,
                    divider))
        }
        // setVerses and clearVerses both raise onChanged, so decor.invalidateHeaders() runs after every new result
        // set or clear.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                decor.invalidateHeaders()
            }
        })

        val touch = StickyRecyclerHeadersTouchListener(activity.findViewById<RecyclerView>(R.id.recycler_view),
                decor)
        touch.setOnHeaderClickListener { view, adapterPosition, itemId ->
            // header clicks are ignored
        }

        activity.findViewById<RecyclerView>(R.id.recycler_view)?.addOnItemTouchListener(touch)

        activity.findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(this)

        // Takes effect only if lastQuery was set before setUp ran; a saved query is applied
        // further down instead.
        if (!TextUtils.isEmpty(lastQuery))
            activity.findViewById<SearchView>(R.id.search_view).setQuery(lastQuery, false)

        val searchManager = activity.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        // Links the SearchView to the activity's searchable configuration, which supplies the
        // suggestion cursor read in onSuggestionClick.
        activity.findViewById<SearchView>(R.id.search_view).setSearchableInfo(
                searchManager.getSearchableInfo(activity.componentName))
        activity.findViewById<SearchView>(R.id.search_view).setOnSuggestionListener(object : SearchView.OnSuggestionListener {

            override fun onSuggestionClick(position: Int): Boolean {

                // Reads the suggest_text_1 column of the tapped row and sets it as the query with
                // submit true, which calls onQueryTextSubmit. Returning false leaves the
                // SearchView's default suggestion handling in place.
                val cursor = activity.findViewById<SearchView>(R.id.search_view).getSuggestionsAdapter().getItem(position) as Cursor
                val name = cursor.getString(cursor.getColumnIndex("suggest_text_1"))
                activity.findViewById<SearchView>(R.id.search_view).setQuery(name.trim(), true)
                return false
            }

            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }
        })

        //bottom sheet
        val bottomSheet = activity.findViewById<ConstraintLayout>(R.id.bottom_sheet_layout)
        // BottomSheetBehavior.from throws IllegalArgumentException if the layout does not carry a
        // BottomSheetBehavior.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet)

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the expanded and collapsed states are handled; other states change nothing
                // here.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> activity.findViewById<SearchView>(R.id.search_view).setFocusable(true)
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard()
                        activity.findViewById<SearchView>(R.id.search_view).clearFocus()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Restores the default title, then resets the search; closeSearch's return value is not
        // used here.
        activity.findViewById<ImageView>(R.id.close_button).setOnClickListener {
            activity.findViewById<TextView>(R.id.search_title).setText(activity.getString(R.string.default_search_title))
            closeSearch()
        }

        // The header toggles the sheet: any state other than expanded, hidden included, goes to
        // expanded.
        activity.findViewById<ConstraintLayout>(R.id.sheet_header).setOnClickListener {
            if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        activity.findViewById<ImageView>(R.id.filter_button).setOnClickListener {
            // The first tap loads book names and opens the dialog once they arrive. On error the
            // list stays empty and no dialog opens, so the next tap tries the load again.
            if (bookNames.isEmpty()) {
                val task = AsyncTasks.createTask { BibleRepository.getInstance().getBooks(activity.getApplicationContext()) }

                task.setResponseListener { result ->
                    bookNames.clear()
                    for (book in result!!) {
                        bookNames.add(book.bookName)
                    }
                    showFilterDialog()
                }

                task.setErrorListener { error ->
                    bookNames.clear()
                    Toast.makeText(activity, "Unable to search", Toast.LENGTH_SHORT).show()
                }

                // Kept in the task field so cancel() can stop the load.
                this.task = task.start()
            } else
                showFilterDialog()

        }

        //start with hidden sheet
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // A saved query has already passed the three-character check, so the rerun searches again
        // straight away.
        if (savedInstanceState != null) {
            lastQuery = savedInstanceState.getString("lastquery")
            onQueryTextSubmit(lastQuery)
        }
        hideKeyboard()
    }

    /**
     * Holder for a verse row; onBindViewHolder writes the chapter, verse and text into text.
     */
    inner class VerseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById<View>(R.id.header_text) as TextView

    }

    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById<View>(R.id.header_text) as TextView

    }

    /**
     * Keeps its own copy of the results, so later changes to the caller's list do not affect it.
     * Rows are verses and the sticky headers are books, chosen by getHeaderId.
     */
    inner class VerseAdapter(context: Context, val listener: VerseClickListener) : RecyclerView.Adapter<VerseHolder>(), StickyRecyclerHeadersAdapter<HeaderHolder> {

        private val verses = ArrayList<Marking>()

        /**
         * The header id is the bookId. If the results are not grouped by book, a book's header
         * appears again for every separate run of its verses.
         */
        override fun getHeaderId(position: Int): Long {
            return verses.get(position).bookId.toLong()
        }

        fun setVerses(values: List<Marking>) {
            verses.clear()
            verses.addAll(values)
            notifyDataSetChanged()
        }

        fun clearVerses() {
            verses.clear()
            notifyDataSetChanged()
        }

        /**
         * Binds the book name of the verse at this position into the HeaderHolder text.
         */
        override fun onBindHeaderViewHolder(holder: HeaderHolder, position: Int) {
            holder.text.setText(verses.get(position).bookName)
        }

        override fun getItemCount(): Int {
            return verses.size
        }

        override fun onBindViewHolder(holder: VerseHolder, position: Int) {
            val verse = verses.get(position)
            val building = StringBuilder()
            // Example: chapter 3, verse 16 gives a bold "{ 3 : 16 }", two spaces, then the verse
            // text. The text also passes through fromHtml, so any markup in it is rendered.
            building.append("<b>{ ").append(verse.chapter).append(" : ").append(verse.verse).append(" }</b>").append("  ").append(verse.text)
            holder.text.setText(Html.fromHtml(building.toString()))
            // The listener captures this binding's verse, and rebinding replaces it, so a recycled
            // row reports the verse it currently shows.
            holder.itemView.setOnClickListener { listener.onVerseSelected(verse) }
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderHolder {
            var view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_item, parent, false)
            return HeaderHolder(view)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerseHolder {
            var view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.verse_item, parent, false)
            return VerseHolder(view)
        }
    }

    /**
     * Opens the sheet fully; setUp must have run first.
     */
    fun expand() {
        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
