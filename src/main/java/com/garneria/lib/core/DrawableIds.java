package com.garneria.lib.core;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    public static final int churchPlaceholder = R.drawable.church_placeholder;
}
