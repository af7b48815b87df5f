/*
 * Shows a list of topics parsed from JSON. The JSON is kept in the private file topics.json and is
 * downloaded from the topics_url string resource when that file is missing or empty. onStart
 * begins a load when the list is empty, and loadData runs loadDataBackground as an AsyncTasks task
 * and hands the Gson-parsed result to setItems. onStop cancels a load that has not finished. The
 * loaded items are saved in the instance state under the data key, so a recreated activity
 * restores them instead of fetching again. Tapping a topic opens TopicVersesActivity with that
 * topic's title and verses.
 */
package com.garneria.lib.core.topics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garneria.lib.core.R
import com.garneria.lib.core.common.activities.RecyclerViewActivity
import com.garneria.lib.core.common.controller.AsyncTasks
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.util.concurrent.Callable

class TopicsActivity : RecyclerViewActivity<Topic>() {
    private val FILE_NAME = "topics.json"
    private val DATA_KEY = "data"

    override fun getScreenTitle(): String {
        return getString(R.string.topic)
    }

    override fun createItemHolder(group: ViewGroup, viewType: Int): ItemHolder<Topic> {
        val view = LayoutInflater.from(this).inflate(R.layout.topic_cell, group, false)
        return TopicViewHolder(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the list that onSaveInstanceState stored, so the items are not fetched again.
        if (savedInstanceState?.get(DATA_KEY) != null) {
            val savedItems = savedInstanceState.getParcelableArrayList<Topic>(DATA_KEY)!!
            setItems(savedItems)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no adapter, items is null and null is stored, so the null check in onCreate then
        // skips restoring.
        val items = getAdapter()?.items
        outState.putParcelableArrayList(DATA_KEY, items)
    }

    override fun onStart() {
        super.onStart()
        // Loads only when an adapter exists and holds no items, so restored or already loaded
        // topics are not fetched again.
        if (getAdapter() != null && getAdapter()?.itemCount == 0) {
            loadData()
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels only a task that has not finished; if the list is still empty, the next onStart
        // starts a new load.
        if (loadTask?.isDone == false) {
            loadTask?.cancel()
        }
    }

    class TopicViewHolder(view: View): ItemHolder<Topic>(view) {
        private val rootView = view
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val subTitleView = itemView.findViewById<TextView>(R.id.sub_title)
        private val idView = itemView.findViewById<TextView>(R.id.topic_id)
        override fun bindData(data: Topic, position:Int) {
            titleView.text = data.title
            // For example, a topic with 12 verses shows "12 References".
            subTitleView.text = "${data.verses.size} References"
            idView.text = data.id
            itemView.setOnClickListener {
                val context = it.context
                val intent = Intent(context, TopicVersesActivity::class.java).apply {
                    putExtra("title", data.title)
                    // Passed as a string array list extra, which TopicVersesActivity reads back
                    // with getStringArrayListExtra.
                    putExtra("verses", data.verses)
                }
                itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * Tracks the current load: both loadData and onStop check isDone on it, and loadData replaces
     * it with each task it starts.
     */
    private var loadTask : AsyncTasks.TaskFuture<String?>? = AsyncTasks.createFuture()

    fun hasCachedFile(): Boolean {
        val file = getFileStreamPath(FILE_NAME)
        return file != null && file.exists()
    }

    fun loadData() {
        // Returns early while an earlier load is still running, so a second load is not started on
        // top of it.
        if (loadTask?.isDone == false) {
            return
        }
        // showError is used here to show status text while the task runs.
        showError("Loading...")
        val task = AsyncTasks.createTask(Callable(::loadDataBackground))
        task.setResponseListener(object: AsyncTasks.ResponseListener<String?> {
            override fun onResponse(response: String?) {
                // A null response means the download failed while reading, since downloadData
                // returns null in that case.
                if (response == null) {
                    showError("No Topics Found")
                    return
                }
                val type = TopicListType().type
                // TopicListType supplies the generic list type, which a plain class literal cannot
                // carry because of type erasure.
                val topicList: ArrayList<Topic> = Gson().fromJson(response, type)
                setItems(topicList)
            }
        })
        task.setErrorListener(object: AsyncTasks.ErrorListener {
            override fun onErrorResponse(exception: Exception) {
                // Reached when the task fails with an exception, for example when opening the URL
                // in downloadData throws outside its try block.
                showError("Try Again After Enabling Internet Connection.")
            }
        })
        loadTask = task.start()
    }

    // Prefers the cached file and falls back to downloading when it is missing or empty
    fun loadDataBackground(): String? {
        var rawData = if (hasCachedFile()) {
            readCachedData()
        } else {
            null
        }
        // TextUtils.isEmpty treats null and zero-length text alike, so a failed read and an empty
        // cache file both lead to a download.
        return if (TextUtils.isEmpty(rawData)) {
            downloadData()
        } else {
            rawData
        }
    }

    fun downloadData(): String? {
        val url = URL(getString(R.string.topics_url))
        val connection = url.openConnection()
        // Opening the connection and its stream happens outside the try, so failures here
        // propagate out of the task rather than returning null.
        val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
        val buffer = StringBuilder()
        // Reads one character at a time: continue jumps back to the while(true) check for the next
        // character, and end of stream (-1) writes the cache and then breaks.
        do {
            try {
                var read = reader.read()
                if (read != -1) {
                    buffer.append(read.toChar())
                    continue
                }
                // The cache is written only after the whole response has been read, so an
                // interrupted read leaves no cached file; writeCachedData handles its own errors.
                writeCachedData(buffer.toString())
            } catch (exception: Exception) {
                reader.close()
                // A read failure discards the partial text and returns null, which onResponse
                // reports as no topics found.
                return null
            }
            break
        } while (true)
        reader.close()
        return buffer.toString()
    }

    fun readCachedData(): String? {
        try {
            val inputStream = openFileInput(FILE_NAME)

            val inputStreamReader = InputStreamReader(inputStream, "UTF-8")

            val bufferedReader = BufferedReader(inputStreamReader)
            val sb = StringBuilder()
            while (true) {
                // readLine strips line endings, so a newline is appended after every line,
                // including the last one.
                val receiveString = bufferedReader.readLine() ?: break
                sb.append(receiveString)
                sb.append("\n")
            }
            bufferedReader.close()

            return sb.toString()

        } catch (e: Exception) {
            e.printStackTrace()
            // Returning null makes loadDataBackground fall back to downloading.
            return null
        }

    }

    fun writeCachedData(data:String) {
        try {
            // MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
            val outputStream = openFileOutput(FILE_NAME, Context.MODE_PRIVATE)
            val writer = OutputStreamWriter(outputStream)
            writer.write(data)
            writer.close()
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
