package com.garneria.lib.core;

/**
 * Theme resource ids.
 */
public final class ThemeRes {
    public static final int settings = R.style.SettingsTheme;
}
