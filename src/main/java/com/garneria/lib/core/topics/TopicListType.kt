/*
 * Captures the full generic type ArrayList<Topic> so Gson can turn a JSON array into a list of
 * topics.
 */
package com.garneria.lib.core.topics

import com.google.gson.reflect.TypeToken

class TopicListType : TypeToken<ArrayList<Topic>>() { }
