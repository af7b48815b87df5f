package com.garneria.lib.core;

/**
 * Menu resource ids.
 */
public final class MenuIds {
    public static final int bookmarkMenu = R.menu.bookmark;
}
