package com.garneria.lib.core.model.entry;

import java.io.Serializable;

/**
 * A link from one verse to another. The field names are the keys of the backup.
 */
public class CrossReference implements Serializable {
    public long date;
    public int fromBook;
    public int fromChap;
    public int fromVerse;
    public String fromBookName;
    public String fromVerseText;
    public int toBook;
    public int toChap;
    public int toVerse;
    public String toBookName;
    public String toVerseText;
}
