/*
 * Shows the verse strings of one topic as a list, reading the screen title and the verses from the
 * intent extras title and verses that TopicsActivity supplies. Each row shows a verse and its
 * one-based position. Tapping a row opens a dialog offering Copy and Share, and the chosen index
 * is passed with the verse to DialogUtils.handleVerseAction.
 */
package com.garneria.lib.core.topics

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garneria.lib.core.R
import com.garneria.lib.core.common.activities.RecyclerViewActivity
import com.garneria.lib.core.util.dialog.DialogUtils

class TopicVersesActivity : RecyclerViewActivity<String>() {

    override fun getScreenTitle(): String {
        return intent.getStringExtra("title")
    }

    override fun createItemHolder(group: ViewGroup, viewType: Int): ItemHolder<String> {
        val view = LayoutInflater.from(this).inflate(R.layout.topic_cell, group, false)
        return VerseViewHolder(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val verses = intent.getStringArrayListExtra("verses")
        setItems(verses)
    }

    class VerseViewHolder(view: View): ItemHolder<String>(view) {
        private val rootView = view
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val subTitleView = itemView.findViewById<TextView>(R.id.sub_title)
        private val idView = itemView.findViewById<TextView>(R.id.topic_id)
        override fun bindData(data: String, position:Int) {
            titleView.text = data
            // The row layout is shared with topic rows, so the subtitle line is hidden here.
            subTitleView.visibility = View.GONE
            // Positions start at zero, so the first row shows 1 and the fifth row shows 5.
            idView.text = "${position+1}"
            itemView.setOnClickListener {
                val context = itemView.context
                val dialog = AlertDialog.Builder(context).apply {
                    // The index which is 0 for Copy and 1 for Share, following the order of this
                    // array.
                    setItems(arrayOf("Copy","Share")) { di: DialogInterface, which:Int ->
                        di.dismiss()
                        DialogUtils.handleVerseAction(itemView.context,which,data)
                    }
                }
                dialog.show()
            }
        }
    }
}
