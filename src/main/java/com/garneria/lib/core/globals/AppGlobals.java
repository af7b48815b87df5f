package com.garneria.lib.core.globals;

import com.garneria.lib.core.model.VerseRef;

import java.util.ArrayList;

/**
 * State and colours shared by the screens.
 */
public class AppGlobals {
    /**
     * Number of books, set when the books are loaded.
     */
    public static int bookCount;
    public static ArrayList<VerseRef> books = new ArrayList<>();

    /**
     * Verse text on the dark background.
     */
    public static int darkTextColor = 0xFFE0E0E0;
    /**
     * Verse text on the light background.
     */
    public static int textColor = 0xFF212121;
    /**
     * Background of a highlighted verse.
     */
    public static int highlightBackgroundColor = 0xFFFFF59D;
    /**
     * Page card on the dark background.
     */
    public static int darkBackgroundColor = 0xFF303030;
    /**
     * Page card on the light background.
     */
    public static int backgroundColor = 0xFFFFFFFF;
    /**
     * Bookmark colours, indexed by Annotation.colorIndex (the colour buttons of the bookmark
     * dialog and the bookmark filter).
     */
    public static int[] highlightColors = {0xFFC62828, 0xFFEF6C00, 0xFF9E7700, 0xFF2E7D32, 0xFF00838F,
            0xFF1565C0, 0xFF6A1B9A, 0xFFAD1457, 0xFF5D4037};

    public static int activeScreen;

    /**
     * Preference key of the flag that is true while Homescreen is in the foreground.
     */
    public static String foregroundKey = "is_foreground";

    public enum EventType {
        LOCATION_UPDATE
    }
}
