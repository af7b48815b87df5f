/*
 * Four int compile-time constants; changed values reach readers only after they recompile.
 */
package com.garneria.lib.core;

/**
 * Resource id constants.
 */
public final class MiscIds {
    public static final int miscA   = 2131755015;
    public static final int miscB   = 2131755213;
    public static final int miscC   = 2131755284;
    public static final int miscD   = 2131755285;

}
