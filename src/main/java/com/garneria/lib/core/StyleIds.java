/*
 * Two consecutive int constants, inlined by javac, so edits need callers rebuilt.
 */
package com.garneria.lib.core;

/**
 * Resource id constants.
 */
public final class StyleIds {

    public static final int styleA                                          = 2131886080;
    public static final int styleB                                          = 2131886081;

}
