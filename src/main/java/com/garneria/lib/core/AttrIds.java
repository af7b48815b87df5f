/*
 * Four int compile-time constants, which javac inlines into every class that reads them.
 */
package com.garneria.lib.core;

/**
 * Resource id constants.
 */
public final class AttrIds {
    public static final int attrFirst   = 2130771996;
    public static final int attrSecond  = 2130771997;
    public static final int attrThird   = 2130772009;
    public static final int attrFourth  = 2130772010;
}
