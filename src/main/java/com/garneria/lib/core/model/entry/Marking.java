package com.garneria.lib.core.model.entry;

import java.util.ArrayList;

/**
 * One verse as the reader shows it, with its bookmark, highlight/underline flags and
 * cross-references.
 */
public class Marking {
    public int bookId;
    public int chapter;
    public int verse;
    public String bookName;
    public String text;
    /**
     * The bookmark, or null when the verse has none.
     */
    public Annotation annotation;
    /**
     * The highlight and underline flags, or null when neither is set.
     */
    public Stats stats;
    public ArrayList<CrossReference> crossReferences = new ArrayList<>();
}
