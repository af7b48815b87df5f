package com.garneria.lib.core.model.entry;

import java.io.Serializable;

/**
 * A bookmark: a verse with a colour and a note. The field names are the keys of the backup.
 */
public class Annotation implements Serializable {
    public long date;
    public int bookNum;
    public int chapNum;
    public int verseNum;
    public String verseText;
    public String version;
    public String bookName;
    /**
     * Index into AppGlobals.highlightColors.
     */
    public int colorIndex;
    public String note = "";
}
