/*
 * Shows a list of T in a RecyclerView under a toolbar with an up button, with a divider between
 * rows and a text view that replaces the list on error. A subclass supplies the screen title and
 * createItemHolder. The nested ItemAdapter holds the rows and hands holder creation, binding and
 * view type back to the activity, so subclasses can override bindItem to add behaviour per row.
 * setItems and showError look up views from the layout that onCreate sets, so they depend on
 * onCreate having run first.
 */
package com.garneria.lib.core.common.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.ui.decoration.DividerDecoration

abstract class RecyclerViewActivity<T> : BaseActivity() {

    /**
     * Stays null until onCreate runs; setItems uses safe calls on it, so before that it changes
     * nothing in the list.
     */
    private var adapter: ItemAdapter<T>? = null
    private var layoutManager: LinearLayoutManager? = null

    fun getAdapter(): ItemAdapter<T>? {
        return adapter
    }

    /**
     * Called by ItemAdapter.onBindViewHolder for each visible row; the default lets the holder
     * bind itself, and overrides can add to that after calling super.
     */
    open fun bindItem(holder: ItemHolder<T>?, item: T, position: Int) {
        holder?.bindData(item, position)
    }

    /**
     * Hides the list and shows the message in its place; setItems undoes this by showing the list
     * again before it checks for emptiness.
     */
    fun showError(error: String) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.visibility = View.GONE
        val errorView = findViewById<TextView>(R.id.errorView)
        errorView.visibility = View.VISIBLE
        errorView.text = error
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dailyverses)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.title = getScreenTitle()

        // The adapter keeps a reference to this activity so it can call createItemHolder, bindItem
        // and getViewType.
        adapter = ItemAdapter(this)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The divider uses the color_cc drawable and is inset from the left by dimen_16 pixels.
        val mDividerItemDecoration = DividerDecoration(
            this,
            ContextCompat.getDrawable(
                this,
                R.drawable.color_cc
            )
        )
        mDividerItemDecoration.setLeftOffset(resources.getDimensionPixelOffset(R.dimen.dimen_16))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(mDividerItemDecoration)
    }

    abstract fun getScreenTitle(): String

    /**
     * The toolbar's home (up) button acts like the back key; any other menu item goes to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Replaces the adapter's rows with a copy of the given items and redraws the whole list; an
     * empty list ends with the "No Items" error text showing instead.
     */
    fun setItems(items: ArrayList<T>) {
        adapter?.items?.clear()
        adapter?.items?.addAll(items)
        adapter?.notifyDataSetChanged()
        findViewById<ViewGroup>(R.id.recycler_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorView).visibility = View.GONE
        // For example, passing an empty list clears the rows, so itemCount is 0 and showError
        // hides the list it has just made visible.
        if (adapter?.itemCount == 0) {
            showError("No Items")
        }
    }

    abstract fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder<T>

    /**
     * A thin adapter: it only stores the rows, and every view decision goes back through the
     * activity.
     */
    class ItemAdapter<E>(private val activity: RecyclerViewActivity<E>) :
        RecyclerView.Adapter<ItemHolder<E>>() {
        // Filled only through setItems, which clears and refills this same list rather than
        // replacing it.
        val items: ArrayList<E> = ArrayList()

        override fun onBindViewHolder(holder: ItemHolder<E>, position: Int) {
            activity.bindItem(holder, items[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder<E> {
            return activity.createItemHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return activity.getViewType(position)
        }

    }

    /**
     * Returns 0 for every position, so all rows share one view type and createItemHolder always
     * gets viewType 0.
     */
    fun getViewType(position: Int): Int {
        return 0
    }

    /**
     * Subclasses implement bindData to fill the row's views for one item.
     */
    abstract class ItemHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(item: T, position: Int)
    }
}
