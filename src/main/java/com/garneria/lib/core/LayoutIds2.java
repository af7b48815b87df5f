/*
 * Three consecutive int constants; callers get them inlined at compile time.
 */
package com.garneria.lib.core;

/**
 * Resource id constants.
 */
public final class LayoutIds2 {

    public static final int layoutA = 2131492865;

    public static final int layoutB = 2131492866;

    public static final int layoutC = 2131492867;
}
