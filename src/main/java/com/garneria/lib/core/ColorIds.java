package com.garneria.lib.core;

/**
 * Drawable resource ids.
 */
public final class ColorIds {
    public static final int albumArtPlaceholder = R.drawable.album_art_placeholder;
    public static final int background1 = R.drawable.share_background1;
    public static final int background2 = R.drawable.share_background2;
    public static final int background3 = R.drawable.share_background3;
    public static final int background4 = R.drawable.share_background4;
    public static final int background5 = R.drawable.share_background5;
    public static final int background6 = R.drawable.share_background6;
    public static final int background7 = R.drawable.share_background7;
    public static final int background8 = R.drawable.share_background8;
    public static final int booknumberActiveBg = R.drawable.booknumber_active_bg;
    public static final int booknumberBg = R.drawable.booknumber_bg;
    public static final int darkDivider = R.drawable.dark_divider;
    public static final int deleteDialogIcon = R.drawable.ic_delete;
    public static final int divider = R.drawable.divider;
    public static final int doneIcon = R.drawable.ic_done;
    public static final int iconNext = R.drawable.ic_next;
    public static final int iconPause = R.drawable.ic_pause;
    public static final int iconPlay = R.drawable.ic_play;
    public static final int iconPrevious = R.drawable.ic_previous;
    public static final int imageAdFree = R.drawable.image_ad_free;
    public static final int imageMark = R.drawable.image_mark;
    public static final int imageShare = R.drawable.image_share;
    public static final int imageStories = R.drawable.image_stories;
    public static final int imageUnique = R.drawable.image_unique;
    public static final int lightDivider = R.drawable.light_divider;
    public static final int referenceIncoming = R.drawable.reference_incoming;
    public static final int referenceOutgoing = R.drawable.reference_outgoing;
    public static final int dividerDrawable = R.drawable.divider;
    public static final int listDivider = R.drawable.divider;
}
