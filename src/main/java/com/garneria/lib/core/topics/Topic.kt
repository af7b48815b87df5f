/*
 * Represents one topic as an id, a title and a list of verse strings. Gson maps these from the
 * JSON keys topicId, topicTitle and verses, and the class is a Parcelable so it can be passed
 * between screens. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.garneria.lib.core.topics

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Topic(@SerializedName("topicId") val id:String, @SerializedName("topicTitle") val title:String, @SerializedName("verses") val verses:ArrayList<String>) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.createStringArrayList()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeStringList(verses)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = object : Parcelable.Creator<Topic> {
            override fun createFromParcel(source: Parcel): Topic = Topic(source)
            override fun newArray(size: Int): Array<Topic?> = arrayOfNulls(size)
        }
    }
}
