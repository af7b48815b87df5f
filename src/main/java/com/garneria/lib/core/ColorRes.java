package com.garneria.lib.core;

/**
 * Colour resource ids.
 */
public final class ColorRes {
    public static final int background = R.color.background;
    public static final int backgroundActive = R.color.background_active;
    public static final int backgroundInactive = R.color.background_inactive;
    public static final int colorTint = R.color.color_tint;
    public static final int crossReferenceIncoming = R.color.cross_reference_incoming;
    public static final int crossReferenceOutgoing = R.color.cross_reference_outgoing;
    public static final int introBackground = R.color.intro_background;
    public static final int notificationColor = R.color.notification_color;
    public static final int onPrimary = R.color.on_primary;
    public static final int primary = R.color.primary;
    public static final int slideBackground = R.color.slide_background;
    public static final int slideDescription = R.color.slide_description;
    public static final int slideTitle = R.color.slide_title;
    public static final int tabColor = R.color.tab_color;
    public static final int textActive = R.color.text_active;
    public static final int textDefault = R.color.text_default;
    public static final int textHighlight = R.color.text_highlight;
    public static final int textInactive = R.color.text_inactive;
    public static final int textPrimary = R.color.text_primary;
}
