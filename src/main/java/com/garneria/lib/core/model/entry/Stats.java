package com.garneria.lib.core.model.entry;

/**
 * The highlight and underline flags of one verse (a row of hts): startIndex is the book,
 * endIndex the chapter, colorIndex the verse, label the verse text, description the book name.
 * hits is the highlight flag and misses the underline flag, each 0 or 1.
 */
public class Stats {
    public long timestamp;
    public int startIndex;
    public int endIndex;
    public int colorIndex;
    public String label;
    public int hits;
    public int misses;
    public String description;
}
