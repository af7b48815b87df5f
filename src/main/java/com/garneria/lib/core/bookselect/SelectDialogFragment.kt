/*
 * Shows a dialog where the user picks a book, a chapter and, optionally, a verse, using a tabbed
 * ViewPager. The starting position arrives in the "info" argument as one-based
 * "book_chapter_verse" and is held as zero-based indices. The book list is loaded in the
 * background on first creation, or taken from the saved bundle on re-creation. Until that list
 * arrives the pager adapter reports no pages. The class implements BibleNavigator, exposing the
 * current selection with getters and setters. The floating button returns the one-based selection
 * to a callback, records history and closes the dialog.
 */
package com.garneria.lib.core.bookselect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.garneria.lib.core.R
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper
import com.garneria.lib.core.bookselect.fragments.BooksFragment
import com.garneria.lib.core.bookselect.fragments.ChaptersFragment
import com.garneria.lib.core.bookselect.fragments.CommonFragment
import com.garneria.lib.core.bookselect.fragments.VerseFragment
import com.garneria.lib.core.common.controller.AsyncTasks
import com.garneria.lib.core.customviews.selection.SlidingTabLayout
import com.garneria.lib.core.home.data.BibleRepository
import com.garneria.lib.core.model.VerseRef
import com.garneria.lib.core.navigation.BibleNavigator
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList
import java.util.concurrent.Callable

class SelectDialogFragment : DialogFragment(), ViewPager.OnPageChangeListener, BibleNavigator {
    private val mTabs = ArrayList<SamplePagerItem>()
    private lateinit var viewPager: ViewPager
    private var callback: BookSelectCallback? = null
    /**
     * Zero-based indices into mbook_info, its chapters and its verses; they are converted to
     * one-based only when the result is formatted.
     */
    private var mCurrentBookNumber = 0
    private var mCurrentChapterNumber = 0
    private var mCurrentVerseNumber = 0
    private val mbook_info = ArrayList<VerseRef>()
    private var mShowVerseFragment = true

    override val books: ArrayList<VerseRef>
        get() = mbook_info

    /**
     * Indexes mbook_info by the current book, so this throws while the list is still empty or if
     * the index is out of range.
     */
    override val chaptersinCurrentBook: Int
        get() = mbook_info[mCurrentBookNumber].chapterCount
    override val currentBook: Int
        get() = mCurrentBookNumber
    override val currentBookName: String
        get() = mbook_info[mCurrentBookNumber].bookName
    override val currentChapter: Int
        get() = mCurrentChapterNumber
    override val currentVerse: Int
        get() = mCurrentVerseNumber

    /**
     * Splits verseCounts on "-", drops trailing empty parts and reads the element at chapter index
     * plus one. For "a-31-25-" the parts are [a, 31, 25], so chapter index 1 gives "25".
     */
    override val versesinCurrentChapter: String
        get() = mbook_info[mCurrentBookNumber].verseCounts.split("-".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[mCurrentChapterNumber + 1]

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callbackFrag = targetFragment
        // A target fragment that implements BookSelectCallback takes priority; otherwise the
        // activity must implement it, or the cast throws.
        if (callbackFrag is BookSelectCallback) callback = callbackFrag else callback = activity as BookSelectCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme)
        // Without arguments this defaults to false, while newInstance(info) passes true.
        mShowVerseFragment = arguments?.getBoolean("showVerse") ?: false
        // Tab order must match the positions in SelectionPagerAdapter.getItem: book, chapter, then
        // verse only when enabled.
        context?.let {
            mTabs.add(SamplePagerItem(getString(R.string.book), ContextCompat.getColor(it,
                    R.color.tab_color), 0, ContextCompat.getColor(it, R.color.tab_color)))
            mTabs.add(SamplePagerItem(getString(R.string.chapter), ContextCompat.getColor(it,
                    R.color.tab_color), 0, ContextCompat.getColor(it, R.color.tab_color)))
            if (mShowVerseFragment) {
                mTabs.add(SamplePagerItem(getString(R.string.verse), ContextCompat.getColor(it,
                        R.color.tab_color), 0, ContextCompat.getColor(it, R.color.tab_color)))
            }
        }
        // Requires "info" with at least three underscore-separated integers, or this throws;
        // "1_3_5" becomes indices 0, 2 and 4.
        requireArguments().getString("info")!!.split("_").also {
            mCurrentBookNumber = it[0].toInt() - 1
            mCurrentChapterNumber = it[1].toInt() - 1
            mCurrentVerseNumber = it[2].toInt() - 1
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.select_dialog, container, false)
        viewPager = view.findViewById(R.id.view_pager)
        // A limit of 2 keeps every page (up to three) alive while swiping.
        viewPager.offscreenPageLimit = 2
        val slidingLayout = view.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        slidingLayout.setOnPageChangeListener(this)
        slidingLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getUnSelctedColor(position: Int): Int {
                return mTabs[position].unselectedColor
            }

            override fun getIndicatorColor(position: Int): Int {
                return mTabs[position].indicatorColor
            }

            override fun getDividerColor(position: Int): Int {
                return mTabs[position].dividerColor
            }
        })

        // The adapter is attached before any data exists; getCount returns 0 until mbook_info is
        // filled.
        viewPager.adapter = SelectionPagerAdapter(childFragmentManager)

        // On re-creation the parcelled book list and indices replace the values parsed from
        // arguments, and nothing is reloaded.
        if (savedInstanceState != null) {
            mCurrentBookNumber = savedInstanceState.getInt("bk")
            mCurrentChapterNumber = savedInstanceState.getInt("Ch")
            mCurrentVerseNumber = savedInstanceState.getInt("Vr")
            mbook_info.addAll(savedInstanceState.getParcelableArrayList("complete_info") ?: ArrayList())
            slidingLayout.setViewPager(viewPager)
            viewPager.adapter?.notifyDataSetChanged()
        } else {
            // Loads the books off the main thread. The error listener does nothing, so after a
            // failure the pager keeps zero pages.
            val task = AsyncTasks.createTask(Callable { BibleRepository.getInstance().getBooks(activity) })
            task.setResponseListener(object : AsyncTasks.ResponseListener<ArrayList<VerseRef>> {
                override fun onResponse(response: ArrayList<VerseRef>) {
                    mbook_info.clear()
                    mbook_info.addAll(response)
                    // Tabs are bound only after the list is filled, so they are built from the
                    // full page count.
                    slidingLayout.setViewPager(viewPager)
                    viewPager.adapter?.notifyDataSetChanged()
                }
            })
            task.setErrorListener { }
            task.start()
        }
        view.findViewById<FloatingActionButton>(R.id.select_fab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Converts back to one-based in the same format as "info"; indices 0, 2, 4 give
                // "1_3_5".
                val result = String.format("%1\$d_%2\$d_%3\$d", mCurrentBookNumber + 1, mCurrentChapterNumber + 1, mCurrentVerseNumber + 1)
                val context = requireContext().applicationContext
                // The history write runs in the background with the application context, so it
                // needs no live fragment.
                AsyncTasks.execute(Callable {
                    //Save history
                    BibleDatabaseHelper.getInstance(context).addHistory(context, mCurrentBookNumber + 1, mCurrentChapterNumber + 1, mCurrentVerseNumber + 1)
                })
                callback?.onBookChangeSelect(result)
                // Allowing state loss avoids an exception if the click arrives after the state has
                // been saved.
                dismissAllowingStateLoss()
            }
        })
        return view
    }

    /**
     * Runs on each scroll callback; instantiateItem returns the page fragment for this position,
     * and the cast requires every page to be a CommonFragment.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        (viewPager.adapter?.instantiateItem(viewPager, position) as CommonFragment).OnPageChangeRefresh()
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Indices are saved zero-based and read back unchanged in onCreateView.
        outState.putInt("bk", currentBook)
        outState.putInt("Ch", currentChapter)
        outState.putInt("Vr", currentVerse)
        outState.putParcelableArrayList("complete_info", ArrayList(books))
    }

    /**
     * Stores the index as given, with no bounds check against mbook_info.
     */
    override fun setCurrentBook(newBook: Int) {
        mCurrentBookNumber = newBook
    }

    override fun setCurrentChapter(newChapter: Int) {
        mCurrentChapterNumber = newChapter
    }

    override fun setCurrentVerse(newVerse: Int) {
        mCurrentVerseNumber = newVerse
    }

    /**
     * Moves the pager to the page with a smooth scroll.
     */
    override fun setNewpage(page: Int) {
        viewPager.setCurrentItem(page, true)
    }

    inner class SelectionPagerAdapter(var mFm: FragmentManager) : FragmentPagerAdapter(mFm) {

        override fun getCount(): Int {
            // Hides all pages until the book list has loaded.
            return if (mbook_info.size == 0) 0 else mTabs.size
        }

        override fun getItem(position: Int): Fragment {
            // Any position of 2 or more yields a VerseFragment.
            return when (position) {
                0 -> BooksFragment()
                1 -> ChaptersFragment()
                else -> VerseFragment()
            }

        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTabs[position].title
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position) as Fragment
        }
    }

    /**
     * Holds the title and colors that the tab colorizer reads by position; the divider color is
     * always passed as 0.
     */
    inner class SamplePagerItem(val title: CharSequence, val indicatorColor: Int, val dividerColor: Int, val unselectedColor: Int)

    companion object {
        fun newInstance(info: String): SelectDialogFragment {
            // Defaults to showing the verse tab.
            return newInstance(info, true)
        }

        fun newInstance(info: String, showVerse: Boolean): SelectDialogFragment {
            val dialogFragment = SelectDialogFragment()
            val args = Bundle()
            args.putString("info", info)
            args.putBoolean("showVerse", showVerse)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

}
