package com.garneria.lib.core;

/**
 * Bool resource ids.
 */
public final class BoolIds {
    public static final int isTablet = R.bool.is_tablet;
    public static final int showAdFreeSlide = R.bool.show_ad_free_slide;
}
