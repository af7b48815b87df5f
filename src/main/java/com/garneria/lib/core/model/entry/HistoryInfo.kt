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
     * Fields are mixed with the multiplier 31, and a null text field counts as 0.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + bookNum
        result = 31 * result + chapNum
        result = 31 * result + verseNum
        result = 31 * result + (verse?.hashCode() ?: 0)
        result = 31 * result + (bookName?.hashCode() ?: 0)
        return result
    }

    /**
     * Every field is listed, and the nullable text fields print as null when they are absent.
     */
    override fun toString(): String {
        return "HistoryInfo(date=$date, bookNum=$bookNum, chapNum=$chapNum, verseNum=$verseNum, verse=$verse, bookName=$bookName)"
    }
}
