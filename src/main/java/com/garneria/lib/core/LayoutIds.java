package com.garneria.lib.core;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    public static final int activityNearbyChurches = R.layout.activity_nearby_churches;
    public static final int activityWithFragment = R.layout.activity_with_fragment;
    public static final int annotationMenuSheet = R.layout.annotation_menu_sheet;
    public static final int bookItemLayout = R.layout.book_item_layout;
    public static final int bookmarkDate = R.layout.bookmark_date;
    public static final int bookmarkFilterPopup = R.layout.bookmark_filter_popup;
    public static final int bookmarkFragment = R.layout.bookmark_fragment;
    public static final int bookmarkItem = R.layout.bookmark_item;
    public static final int bookmarkSheet = R.layout.bookmark_sheet;
    public static final int bookmarkVerse = R.layout.bookmark_verse;
    public static final int booksLayout = R.layout.books_layout;
    public static final int churchListItem = R.layout.church_list_item;
    public static final int crossReferenceItem = R.layout.cross_reference_item;
    public static final int filterDialog = R.layout.filter_dialog;
    public static final int gridItemLayout = R.layout.grid_item_layout;
    public static final int gridLayout = R.layout.grid_layout;
    public static final int headerItem = R.layout.header_item;
    public static final int headerLayout = R.layout.header_layout;
    public static final int highlightSheet = R.layout.highlight_sheet;
    public static final int itemSavedItem = R.layout.item_saved_item;
    public static final int itemVerseSelect = R.layout.item_verse_select;
    public static final int notificationLayout = R.layout.notification_layout;
    public static final int notificationLayoutExpanded = R.layout.notification_layout_expanded;
    public static final int readerFragment = R.layout.reader_fragment;
    public static final int renameDialog = R.layout.rename_dialog;
    public static final int selectDialog = R.layout.select_dialog;
    public static final int shareVerse = R.layout.share_verse;
    public static final int sheetReaderSettings = R.layout.sheet_reader_settings;
    public static final int sheetSavedItems = R.layout.sheet_saved_items;
    public static final int sheetVerseSelect = R.layout.sheet_verse_select;
    public static final int syncActivity = R.layout.sync_activity;
    public static final int topicCell = R.layout.topic_cell;
    public static final int verseEditDialog = R.layout.verse_edit_dialog;
    public static final int verseItem = R.layout.verse_item;
    public static final int verseLayout = R.layout.verse_layout;
}
