package com.garneria.lib.core.model;

import com.garneria.lib.core.model.entry.Marking;

import java.util.ArrayList;

/**
 * One chapter of a book: its verses, its number (id) and its note (shortName).
 */
public class Book {
    public ArrayList<Marking> chapters = new ArrayList<>();
    private int chapterCount;
    private int id;
    private int verseCount;
    private String shortName;
    private String name;

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
