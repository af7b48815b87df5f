package com.garneria.lib.core.navigation

import com.garneria.lib.core.model.VerseRef

/**
 * The book/chapter/verse selection shared by the selector's pages. Book, chapter and verse are
 * 0-based.
 */
interface BibleNavigator {
    val books: ArrayList<VerseRef>
    val chaptersinCurrentBook: Int
    val currentBook: Int
    val currentBookName: String
    val currentChapter: Int
    val currentVerse: Int
    val versesinCurrentChapter: String

    fun setCurrentBook(newBook: Int)
    fun setCurrentChapter(newChapter: Int)
    fun setCurrentVerse(newVerse: Int)
    fun setNewpage(page: Int)
}
