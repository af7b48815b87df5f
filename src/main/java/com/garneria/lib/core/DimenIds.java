package com.garneria.lib.core;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
    public static final int columnMinWidth = R.dimen.column_min_width;
    public static final int dividerLeftOffset = R.dimen.divider_left_offset;
    public static final int notificationImageSize = R.dimen.notification_image_size;
    public static final int peekHeight = R.dimen.peek_height;
    public static final int sheetMargin = R.dimen.sheet_margin;
    public static final int thumbnailSize = R.dimen.thumbnail_size;
    public static final int dimenPeekHeight = R.dimen.peek_height;
    public static final int dimenSheetMargin = R.dimen.sheet_margin;
}
