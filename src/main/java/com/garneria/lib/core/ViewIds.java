/*
 * Three int constants that javac inlines into the classes reading them.
 */
package com.garneria.lib.core;

/**
 * Resource id constants.
 */
public final class ViewIds {

    public static final int viewA = 2131558403;

    public static final int viewB = 2131558408;

    public static final int viewC = 2131558410;
}
