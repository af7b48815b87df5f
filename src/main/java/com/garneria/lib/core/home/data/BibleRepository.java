/*
 * Reads books, chapters and verses from a bundled SQLite file in the app's databases directory.
 * Each query opens the file read-only and closes it in a finally block. Before opening the file,
 * every method calls ensureDatabase, which copies the file from assets if it is absent. getBooks
 * and getChapterKeys fill static caches once and then return them. searchVerses calls getBooks
 * first because it names its results from AppGlobals.books, which getBooks fills. Query failures
 * are logged to Crashlytics and rethrown as RuntimeException, and every query method is
 * synchronized on the single instance.
 */
package com.garneria.lib.core.home.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.model.Book;
import com.garneria.lib.core.model.VerseRef;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.util.dialog.DatabaseExtractor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BibleRepository {

    /**
     * Cache shared by every instance. The first getBooks call that finds rows fills it, and later
     * calls return it as it is. An empty result leaves it empty, so the next call queries again.
     */
    private static ArrayList<VerseRef> books = new ArrayList<>();
    /**
     * Cache of "book_chapter" keys by 0-based position, filled once by getChapterKeys under the
     * same rule.
     */
    private static LinkedHashMap<Integer, String> chapterKeys = new LinkedHashMap<>();
    public static BibleRepository instance;

    /**
     * Note text returned by getFullChapterInfo when no note is stored for the chapter.
     */
    public static String DEFAULT_NOTE = "ADD NOTES TO THIS CHAPTER.";

    /**
     * Creates the single instance lazily; the second null check under the class lock stops two
     * threads from each creating one.
     */
    public static BibleRepository getInstance() {
        if (BibleRepository.instance == null) {
            synchronized (BibleRepository.class) {
                if (BibleRepository.instance == null) {
                    BibleRepository.instance = new BibleRepository();
                }
            }
        }
        return BibleRepository.instance;
    }

    private void log(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);

    }

    /**
     * Maps null, which the LEFT JOIN gives for a verse with no books row, to an empty string.
     */
    private String trimText(String text) {
        return (text != null) ? text.trim() : "";
    }

    /**
     * This rethrows on the calling thread. A caller's catch block therefore ends
     * at this call, and its finally blocks still run.
     */
    private void rethrow(Exception ex) {
        // The message is logged before the throw so it still reaches the Crashlytics log.
        log("throwExceptionOnMainthread() " + ex.getMessage());

        throw new RuntimeException(ex);

    }

    /**
     * Strips one pair of enclosing single quotes and turns doubled quotes back into one, so
     * 'it''s' becomes it's; any other input, including a lone quote, passes through. No %
     * wildcards are added, so a substring search needs them in searchText itself.
     */
    private String likePattern(String searchText) {
        if (searchText != null && searchText.length() >= 2 && searchText.startsWith("'") && searchText.endsWith("'")) {
            return searchText.substring(1, searchText.length() - 1).replace("''", "'");
        }
        return searchText;
    }

    private String getDatabaseName(Context context) {
        return context.getString(R.string.database_name);
    }

    private boolean databaseExists(Context context) {
        // Must name the same path the query methods open: the package's databases directory, the
        // database_name string resource and ".sqlite".
        return new File("/data/data/" + context.getPackageName() + "/databases/" + getDatabaseName(context) + ".sqlite").exists();
    }

    /**
     * Copies the database from assets when the file is missing. A copy failure is not thrown here;
     * it is posted to the main looper and thrown there. The method returns true in every case, and
     * callers ignore the result.
     */
    private synchronized boolean ensureDatabase(Context context) {
        try {
            if (!databaseExists(context)) {
                DatabaseExtractor.copyDatabaseFromAssets(context);
            }
        } catch (Exception ex) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException(ex);
                        }
                    });
        }
        return true;
    }

    public synchronized ArrayList<VerseRef> getBooks(Context context) {

        // Queries only while the cache is empty; later calls return the same list object.
        if (books.size() <= 0) {

            log("getBooks() <<<");

            ensureDatabase(context);

            SQLiteDatabase dbase = null;

            try {

                dbase = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/" + getDatabaseName(context) + ".sqlite", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);


                // Columns are read by index, so the books table's first three columns must be a
                // string, an int and a string, in that order, as the VerseRef constructor takes
                // them.
                Cursor cursor = dbase.rawQuery("select * from books", null);
                if (cursor != null) {
                    // bookCount is set from the row count even when the table has no rows.
                    AppGlobals.bookCount = cursor.getCount();
                    AppGlobals.books.clear();
                    if (cursor.moveToFirst()) {
                        int count = 0;
                        // books is cleared only once a row exists, while AppGlobals.books was
                        // cleared above regardless.
                        books.clear();
                        do {
                            // Both lists get separate VerseRef objects numbered from 1 in cursor
                            // order, so the first row is book 1; searchVerses relies on this when
                            // it indexes by bookId - 1.
                            AppGlobals.books.add(new VerseRef(++count, cursor.getString(0), cursor.getInt(1), cursor.getString(2)));
                            books.add(new VerseRef(count, cursor.getString(0), cursor.getInt(1), cursor.getString(2)));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } else {
                    log("getBooks() cursor null");
                }

                log("getBooks() >>>");

            } catch (Exception ex) {

                rethrow(ex);

            } finally {

                if (dbase != null) {
                    dbase.close();
                }
            }

            log("getBooks() >>>");
        }

        return books;
    }

    /**
     * Book and chapter are formatted as integers into quoted literals. The LEFT JOIN keeps verses
     * whose book has no books row, giving them a null name.
     */
    private static String QUERY_CHAPTER = "SELECT b.name, a.bk, a.Ch, a.Vr, a.sentence FROM bible a LEFT JOIN books b ON a.bk=b.rowid where a.bk='%1$d' AND a.Ch='%2$d'";

    private static String QUERY_VERSE = "SELECT b.name, a.bk, a.Ch, a.Vr, a.sentence FROM bible a LEFT JOIN books b ON a.bk=b.rowid where a.bk='%1$d' AND a.Ch='%2$d' AND a.Vr='%3$d'";

    public synchronized LinkedHashMap<Integer, String> getChapterKeys(Context context) {

        log("getChapsCountFromBible() <<<");

        if (chapterKeys.size() <= 0) {

            ensureDatabase(context);

            SQLiteDatabase dbase = null;
            try {
                dbase = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/" + getDatabaseName(context) + ".sqlite", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);


                // DISTINCT gives one row per book and chapter pair.
                Cursor c = dbase.rawQuery("SELECT DISTINCT bk, Ch FROM bible ORDER BY bk", null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        int i = 0;
                        chapterKeys.clear();
                        do {
                            // Keys run 0, 1, 2 in cursor order, and each value is "book_chapter";
                            // for example, book 1 chapter 3 gives "1_3".
                            chapterKeys.put(i++, c.getString(0) + "_" + c.getString(1));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (Exception ex) {

                rethrow(ex);

            } finally {
                // Runs whether the query succeeded or rethrow threw, so neither path leaves the
                // file open.
                if (dbase != null) {
                    dbase.close();
                }
            }
        }
        return chapterKeys;
    }

    /**
     * Builds a Book from getVerses. This synchronized method can call getVerses because Java
     * monitors are reentrant.
     */
    public synchronized Book getFullChapterInfo(Context context, int bookId, int chapter) {
        log("getFullChapterInfo() >>>");

        Book book = new Book();
        book.verses.addAll(
                getVerses(context, bookId, chapter)
        );

        book.setBookId(bookId);
        book.setId(chapter);

        book.setVerseCount(book.verses.size());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Notes come from the default shared preferences under the key "bookId_chapter", such as
        // "3_5" for book 3 chapter 5, with DEFAULT_NOTE as the fallback.
        book.setNote(preferences.getString(String.format("%1$d_%2$d", bookId, chapter), DEFAULT_NOTE));

        // An empty chapter leaves the name unset and skips the annotation lookup.
        if (book.verses.size() > 0) {
            book.setName(book.verses.get(0).bookName);

            BibleDatabaseHelper.getInstance(context).attachAnnotations(book.verses, bookId, chapter);
        }

        return book;
    }


    /**
     * bookFilter is appended to the query's where clause, e.g. " AND bk = 3", or empty.
     */
    public synchronized ArrayList<Marking> searchVerses(Context context, String key, String searchText, String bookFilter) {

        log("getMatchedVerses() <<<");

        ensureDatabase(context);
        // The results are named from AppGlobals.books.
        getBooks(context);

        ArrayList<Marking> chapterList = new ArrayList<>();
        SQLiteDatabase dbase = null;
        try {
            dbase = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/" + getDatabaseName(context) + ".sqlite", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);


            // The search text passes through likePattern and is bound as the only query argument.
            Cursor cursor = dbase.rawQuery("select * from bible where sentence LIKE ?" + bookFilter, new String[]{likePattern(searchText)});
            if (cursor != null) {
                chapterList.clear();
                if (cursor.moveToFirst()) {
                    do {
                        Marking marking = new Marking();
                        // Assumes columns 0–3 of bible are book, chapter, verse and sentence.
                        // Non-numeric values throw and go to rethrow.
                        marking.bookId = Integer.parseInt(cursor.getString(0));
                        marking.chapter = Integer.parseInt(cursor.getString(1));
                        marking.verse = Integer.parseInt(cursor.getString(2));
                        // Matches are replaced by key itself, so the output takes key's casing.
                        // For example, key "lord" turns "LORD" into bold "lord". The key is
                        // matched and inserted as plain text, so "?" or "(" is no regex syntax.
                        marking.text = cursor.getString(3).replaceAll("(?i)" + Pattern.quote(key), Matcher.quoteReplacement("<b><font color='#880000'>" + key + "</font></b>"));
                        // AppGlobals.books must already be loaded by getBooks, since bookNumber
                        // is 1-based.
                        marking.bookName = AppGlobals.books.get(marking.bookId - 1).bookName;
                        // The &quot; entity is unescaped only after highlighting, so the key is
                        // matched against text that still contains it.
                        marking.text = marking.text.replaceAll("&quot;", "\"");
                        chapterList.add(marking);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                log("getMatchedVerses() cursor null");
            }

            log("getMatchedVerses() >>>");

            // Returning inside try still runs the finally block, which closes the database.
            return chapterList;

        } catch (Exception ex) {

            rethrow(ex);

        } finally {
            if (dbase != null) {
                dbase.close();
            }
        }

        return chapterList;
    }

    /**
     * Returns null when no row matches. If several rows match, the last one wins, because each
     * pass of the loop replaces marking.
     */
    public synchronized Marking getSelectedVerse(Context context, int bk, int ch, int vr) {


        log("getSelectedVerses() with book, chap and verse<<<");

        ensureDatabase(context);

        SQLiteDatabase dbase = null;
        Marking marking = null;
        try {
            dbase = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/" + getDatabaseName(context) + ".sqlite", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);


            Cursor cursor = dbase.rawQuery(String.format(QUERY_VERSE, bk, ch, vr), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        marking = new Marking();

                        marking.bookName = cursor.getString(0);

                        marking.bookId = Integer.parseInt(cursor.getString(1));
                        marking.chapter = Integer.parseInt(cursor.getString(2));
                        marking.verse = Integer.parseInt(cursor.getString(3));
                        marking.text = cursor.getString(4);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                log("getSelectedVerses() cursor null");
            }

            log("getSelectedVerses() >>>");


        } catch (Exception ex) {

            rethrow(ex);

        } finally {
            if (dbase != null) {
                dbase.close();
            }
        }

        return marking;
    }


    /**
     * Returns one chapter's verses in query order, or an empty list when there are none. Names and
     * text are trimmed, and &quot; becomes a double quote.
     */
    public synchronized ArrayList<Marking> getVerses(Context context, int bkid, int chid) {


        log("getVerses() with chap and book <<< " + bkid + "," + chid);

        ensureDatabase(context);

        ArrayList<Marking> chapterList = new ArrayList<>();

        SQLiteDatabase dbase = null;
        try {
            dbase = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/" + getDatabaseName(context) + ".sqlite", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);


            Cursor cursor = dbase.rawQuery(String.format(QUERY_CHAPTER, bkid, chid), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Marking marking = new Marking();
                        marking.bookName = trimText(cursor.getString(0));

                        // Numbers are read as strings and parsed; a non-numeric value throws and
                        // goes to rethrow.
                        marking.bookId = Integer.parseInt(cursor.getString(1));
                        marking.chapter = Integer.parseInt(cursor.getString(2));
                        marking.verse = Integer.parseInt(cursor.getString(3));
                        marking.text = trimText(cursor.getString(4));

                        marking.text = marking.text.replaceAll("&quot;", "\"");
                        chapterList.add(marking);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                log("getVerses() cursor null");
            }

            log("getVerses() >>>");

        } catch (Exception ex) {

            rethrow(ex);

        } finally {
            if (dbase != null) {
                dbase.close();
            }
        }

        return chapterList;
    }


}
