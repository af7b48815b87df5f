package com.garneria.lib.core;

/**
 * String resource ids.
 */
public final class StringRes {
    public static final int book = R.string.book;
    public static final int bookmarks = R.string.bookmarks;
    public static final int booksCount = R.string.books_count;
    public static final int chapter = R.string.chapter;
    public static final int contactUs = R.string.contact_us;
    public static final int databaseName = R.string.database_name;
    public static final int defaultSearchTitle = R.string.default_search_title;
    public static final int lastBook = R.string.last_book;
    public static final int oldTestamentLastBook = R.string.old_testament_last_book;
    public static final int privacyPolicyParam = R.string.privacy_policy_param;
    public static final int privacyPolicyUrl = R.string.privacy_policy_url;
    public static final int topic = R.string.topic;
    public static final int topicsUrl = R.string.topics_url;
    public static final int verse = R.string.verse;
    public static final int app_code = R.string.app_code;
    public static final int broadcastAction = R.string.broadcast_action;
    public static final int bookmarkBroadcastAction = R.string.broadcast_action;
    public static final int dataRefreshAction = R.string.broadcast_action;
    public static final int bookmarksTitle = R.string.bookmarks;
    public static final int folderName = R.string.app_folder;
    public static final int placesUrl = R.string.places_url;
}
