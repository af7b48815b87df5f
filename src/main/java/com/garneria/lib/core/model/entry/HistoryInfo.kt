package com.garneria.lib.core.model.entry

import java.io.Serializable

/**
 * Serializable. The verse and bookName fields may be null.
 */
class HistoryInfo(val date:Long,val bookNum:Int,val chapNum:Int,val verseNum:Int, val verse:String?,val bookName:String?):Serializable {
    // Two entries are equal when they point at the same verse
    override fun equals(other: Any?): Boolean {
        return (other is HistoryInfo) && (this.bookNum == other.bookNum) && (this.chapNum == other.chapNum) && (this.verseNum == other.verseNum)
    }

    /**
     * The fields that equals compares are mixed with the multiplier 31, so equal entries hash alike.
     */
    override fun hashCode(): Int {
        var result = bookNum
        result = 31 * result + chapNum
        result = 31 * result + verseNum
        return result
    }

    /**
     * Every field is listed, and the nullable text fields print as null when they are absent.
     */
    override fun toString(): String {
        return "HistoryInfo(date=$date, bookNum=$bookNum, chapNum=$chapNum, verseNum=$verseNum, verse=$verse, bookName=$bookName)"
    }
}
