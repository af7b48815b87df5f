/*
 * Holds one chapter's data as plain fields with accessors, where bookId and verseCount can only be
 * set and id, note and name can be set and read back.
 */
package com.garneria.lib.core.model;

import com.garneria.lib.core.model.entry.Marking;

import java.util.ArrayList;

/**
 * One chapter of a book: its verses, its number (id) and its note.
 */
public class Book {
    /**
     * Public and filled by callers directly, one Marking per verse; it starts empty rather than
     * null.
     */
    public ArrayList<Marking> verses = new ArrayList<>();
    private int bookId;
    private int id;
    private int verseCount;
    private String note;
    private String name;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVerseCount(int verseCount) {
        this.verseCount = verseCount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
