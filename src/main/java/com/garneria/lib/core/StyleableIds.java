/*
 * Holds three int arrays and int constants that can serve as positions in them; the ints are
 * inlined at compile time, but the arrays are read at run time.
 */
package com.garneria.lib.core;

/**
 * Styleable ids exists in project.
 */
public final class StyleableIds {

    public static final int indexB               = 0;
    public static final int indexD               = 0;
    public static final int indexF               = 0;

    /**
     * Values 1 to 3 fit styleableTheme, which has four elements.
     */
    public static final int indexG             = 1;
    public static final int indexH             = 2;
    public static final int indexI             = 3;

    public static final int[] styleableAttrs = {
            0x010100af, 0x7f030133, 0x7f03017c
    };

    /**
     * One element, so 0 is its sole valid index.
     */
    public static final int[] styleableCategory = {
            0x010100b3
    };
    public static final int[] styleableTheme = {
            0x7f0301d7,
            0x7f0301d8,
            0x7f0301d9,
            0x7f0301da
    };

    /**
     * Index of android:gravity in styleableAttrs and of android:layout_gravity in
     * styleableCategory.
     */
    public static final int gravityIndex = 0;
    public static final int layoutGravityIndex = 0;
}
