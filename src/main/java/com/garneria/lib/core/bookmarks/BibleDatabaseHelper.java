/*
 * Stores per-verse user data (notes, highlights, cross-references and reading history) in a SQLite
 * file and maps its rows to model objects. Callers share one helper from getInstance. Save methods
 * build ContentValues and insert with CONFLICT_REPLACE, so each table's unique key decides whether
 * a write adds a row or overwrites one. Read methods use "select *" and read columns by position,
 * so the column order in onCreate is a contract with every getter. attachAnnotations joins the
 * three by-chapter queries onto a list of Marking objects for display.
 */
package com.garneria.lib.core.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garneria.lib.core.R;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.HistoryInfo;
import com.garneria.lib.core.model.entry.Marking;
import com.garneria.lib.core.model.entry.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BibleDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept only so onUpgrade can read a string resource; getInstance passes the application
     * context, so the shared helper does not hold on to an activity.
     */
    private Context context;

    public BibleDatabaseHelper(Context context) {
        // The absolute path puts the file in the app's files directory rather than the default
        // databases directory. The 6 is the schema version: raising it makes SQLiteOpenHelper call
        // onUpgrade on existing installs.
        super(context, context.getFilesDir().getAbsolutePath() + "/data.db", null, 6);
        this.context = context;
    }

    /**
     * volatile makes double-checked locking in getInstance work: another thread cannot see a
     * reference to a half-built helper.
     */
    public static volatile BibleDatabaseHelper instance;

    /**
     * Only the first call's context is used; later calls return the existing helper and ignore
     * their argument.
     */
    public static BibleDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BibleDatabaseHelper.class) {
                if (instance == null) {
                    instance = new BibleDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Column indexes follow the crs order in onCreate: 0 date, 1–3 from_bk/ch/vr, 4 from_bk_name,
     * 5 from_vr_text, 6–8 to_bk/ch/vr, 9 to_bk_name, 10 to_vr_text.
     */
    private CrossReference crossRefFromCursor(Cursor cursor) {
        CrossReference crossReference = new CrossReference();
        crossReference.date = cursor.getLong(0);
        crossReference.fromBook = cursor.getInt(1);
        crossReference.fromChap = cursor.getInt(2);
        crossReference.fromVerse = cursor.getInt(3);
        crossReference.fromBookName = cursor.getString(4);
        crossReference.fromVerseText = cursor.getString(5);
        crossReference.toBook = cursor.getInt(6);
        crossReference.toChap = cursor.getInt(7);
        crossReference.toVerse = cursor.getInt(8);
        crossReference.toBookName = cursor.getString(9);
        crossReference.toVerseText = cursor.getString(10);
        return crossReference;
    }


    /**
     * Returns every crs row in table order, with no sorting, or an empty list when the table is
     * empty; each row is mapped the same way as in crossRefFromCursor.
     */
    public ArrayList<CrossReference> getCrossRefs() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CrossReference> crossReferences = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from crs", null);
        if (cursor.moveToFirst()) {
            do {
                CrossReference crossReference = new CrossReference();

                crossReference.date = cursor.getLong(0);
                crossReference.fromBook = cursor.getInt(1);
                crossReference.fromChap = cursor.getInt(2);
                crossReference.fromVerse = cursor.getInt(3);
                crossReference.fromBookName = cursor.getString(4);
                crossReference.fromVerseText = cursor.getString(5);
                crossReference.toBook = cursor.getInt(6);
                crossReference.toChap = cursor.getInt(7);
                crossReference.toVerse = cursor.getInt(8);
                crossReference.toBookName = cursor.getString(9);
                crossReference.toVerseText = cursor.getString(10);

                crossReferences.add(crossReference);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return crossReferences;
    }

    /**
     * Returns all hts rows. Stats fields map to columns by position: date→timestamp,
     * bk→startIndex, ch→endIndex, vr→colorIndex, vr_text→label, highlight→hits, underline→misses,
     * bk_name→description. saveHighlight and deleteHighlight use the same mapping.
     */
    public ArrayList<Stats> getHighlights() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Stats> stats = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from hts", null);
        if (cursor.moveToFirst()) {
            do {
                Stats stat = new Stats();

                stat.timestamp = cursor.getLong(0);
                stat.startIndex = cursor.getInt(1);
                stat.endIndex = cursor.getInt(2);
                stat.colorIndex = cursor.getInt(3);
                stat.label = cursor.getString(4);
                stat.hits = cursor.getInt(5);
                stat.misses = cursor.getInt(6);
                stat.description = cursor.getString(7);

                stats.add(stat);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return stats;
    }

    public List<HistoryInfo> getHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HistoryInfo> historyList = new ArrayList<>();

        // Newest first. his is unique on (bk, ch, vr) and addHistory replaces on conflict, so
        // reopening a verse moves it to the top instead of adding a second entry.
        Cursor cursor = db.rawQuery("select * from his ORDER BY date DESC", null);
        if (cursor.moveToFirst()) {
            do {
                // Constructor arguments follow the his column order: date, bk, ch, vr, vr_text,
                // bk_name.
                HistoryInfo info = new HistoryInfo(cursor.getLong(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
                        cursor.getString(5));
                historyList.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return historyList;
    }

    /**
     * Result is keyed by verse number. bks is unique per (bk, ch, vr, version), so one verse can
     * have rows in several versions; only the last row the query returns for that verse stays in
     * the map.
     */
    public HashMap<Integer, Annotation> getNotesByChapter(int book, int chap) {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Integer, Annotation> annotations = new HashMap<>();

        Cursor cursor = db.rawQuery("select * from bks where bk = " + book +
                " AND ch = " + chap, null);
        if (cursor.moveToFirst()) {
            do {
                Annotation annotation = new Annotation();

                annotation.date = cursor.getLong(0);
                annotation.bookNum = cursor.getInt(1);
                annotation.chapNum = cursor.getInt(2);
                annotation.verseNum = cursor.getInt(3);
                annotation.verseText = cursor.getString(4);
                annotation.version = cursor.getString(5);
                // In bks, color is column 6 and bk_name is column 7, which is why these two reads
                // are not in field order.
                annotation.bookName = cursor.getString(7);
                annotation.colorIndex = cursor.getInt(6);
                annotation.note = cursor.getString(8);
                annotations.put(annotation.verseNum, annotation);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return annotations;
    }

    /**
     * Collects references that touch the chapter from either end. Source-side rows are keyed by
     * from verse, then target-side rows by to verse. For example, a link from book 1 chapter 1
     * verse 5 to book 1 chapter 1 verse 9 is listed under key 5 and under key 9.
     */
    public HashMap<Integer, ArrayList<CrossReference>> getCrossRefsByChapter(int book, int chap) {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Integer, ArrayList<CrossReference>> references = new HashMap<>();
        Cursor cursor = db.rawQuery("select * from crs where from_bk = " + (book) +
                " AND from_ch = " + chap, null);
        if (cursor.moveToFirst()) {
            do {
                CrossReference reference = crossRefFromCursor(cursor);

                // A verse's list is created when its first reference arrives, so verses with no
                // references have no key at all.
                if (!references.containsKey(reference.fromVerse)) {
                    references.put(reference.fromVerse, new ArrayList<>());
                }
                references.get(reference.fromVerse).add(reference);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // The first cursor is closed before the variable is reused for the target-side query.
        cursor = db.rawQuery("select * from crs where to_bk = " + (book) +
                " AND to_ch = " + chap, null);
        if (cursor.moveToFirst()) {
            do {
                CrossReference reference = crossRefFromCursor(cursor);
                if (!references.containsKey(reference.toVerse)) {
                    references.put(reference.toVerse, new ArrayList<>());
                }
                references.get(reference.toVerse).add(reference);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return references;
    }

    /**
     * The key is colorIndex, which holds the vr column, so the map runs from verse number to
     * highlight, which is what attachAnnotations looks up with m.verse. Because hts is unique on
     * (bk, ch, vr), each verse has at most one row.
     */
    public HashMap<Integer, Stats> getHighlightsByChapter(int book, int chap) {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Integer, Stats> stats = new HashMap<>();


        Cursor cursor = db.rawQuery("select * from hts where bk = " + (book) +
                " AND ch = " + chap, null);
        if (cursor.moveToFirst()) {
            do {
               Stats stat = new Stats();

                stat.timestamp = cursor.getLong(0);
                stat.startIndex = cursor.getInt(1);
                stat.endIndex = cursor.getInt(2);
                stat.colorIndex = cursor.getInt(3);
                stat.label = cursor.getString(4);
                stat.hits = cursor.getInt(5);
                stat.misses = cursor.getInt(6);
                stat.description = cursor.getString(7);

                stats.put(stat.colorIndex, stat);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return stats;
    }

    /**
     * Replaces any row with the same (bk, ch, vr, version), so saving again for the same verse and
     * version overwrites the note, color and date. Any exception, including a null verseText
     * reaching trim(), is logged and nothing is written.
     */
    public void saveAnnotation(Annotation annotation) {
                SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("date", annotation.date);
            values.put("bk", annotation.bookNum);
            values.put("ch", annotation.chapNum);
            values.put("vr", annotation.verseNum);
            values.put("vr_text", annotation.verseText.trim());
            values.put("version", annotation.version);
            values.put("color", annotation.colorIndex);
            values.put("bk_name", annotation.bookName);
            values.put("notes", annotation.note);
            db.insertWithOnConflict("bks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each getter reads these columns by position, so adding a column anywhere but the end
        // would shift what every getter reads. IF NOT EXISTS lets onUpgrade call this on a
        // database that already holds data without touching existing tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS hts ( date INTEGER,bk INTEGER,ch INTEGER," +
                "vr INTEGER,vr_text TEXT,highlight INTEGER,underline INTEGER,bk_name TEXT, unique(bk, ch, vr)" +
                " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS crs ( date INTEGER,from_bk INTEGER," +
                "from_ch INTEGER,from_vr INTEGER,from_bk_name TEXT,from_vr_text TEXT,to_bk INTEGER," +
                "to_ch INTEGER,to_vr INTEGER,to_bk_name TEXT,to_vr_text TEXT, unique(from_bk, from_ch, from_vr," +
                " to_bk, to_ch, to_vr)" +
                ") ");

        db.execSQL("CREATE TABLE IF NOT EXISTS bks ( date INTEGER,bk INTEGER,ch INTEGER," +
                "vr INTEGER,vr_text TEXT,version TEXT,color INTEGER,bk_name TEXT, notes TEXT, unique(bk, ch, vr,version)" +
                " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS his ( date LONG,bk INTEGER,ch INTEGER," +
                "vr INTEGER,vr_text TEXT, bk_name TEXT, unique(bk, ch, vr)) ");
    }

    /**
     * The version-specific steps run only when the app_code resource matches one fixed value.
     * Every other build just calls onCreate, which adds missing tables and leaves existing ones
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (context.getString(R.string.app_code).equals("1463738198")) {
            if (oldVersion <= 3) {
                // Shift stored book numbers 40..48 up by nine
                db.execSQL("UPDATE bks SET bk = bk+9 WHERE bk >39 AND bk <49");
                // After the book renumbering, onCreate adds any tables that did not exist in
                // schemas up to version 3.
                onCreate(db);
            } else if (oldVersion == 4) {
                onCreate(db);
            } else {
                // Reached only from version 5, since newVersion is 6. The notes table is dropped
                // and created again empty, so stored notes are lost; the other tables are kept.
                db.execSQL("DROP TABLE IF EXISTS bks");
                onCreate(db);
            }
        } else {
            onCreate(db);
        }
    }

    /**
     * The source side is copied from the given marking, and the target side is looked up through
     * BibleRepository. The row's date is the current time, and an existing link with the same six
     * key columns is replaced.
     */
    public CrossReference addCrossRef(Context context, Marking fromMarking, int toBook, int toChap, int toVerse) {
        CrossReference reference = new CrossReference();
        reference.fromVerseText = fromMarking.text;
        reference.fromBook = fromMarking.bookId;
        reference.fromChap = fromMarking.chapter;
        reference.fromVerse = fromMarking.verse;
        reference.fromBookName = fromMarking.bookName;


        // The stored to_* values come from the Marking that getSelectedVerse returns, not directly
        // from the toBook, toChap and toVerse arguments.
        Marking selectedToMarking = BibleRepository.getInstance().getSelectedVerse(context, toBook, toChap, toVerse);

        reference.toVerseText = selectedToMarking.text;
        reference.toBook = selectedToMarking.bookId;
        reference.toChap = selectedToMarking.chapter;
        reference.toVerse = selectedToMarking.verse;
        reference.toBookName = selectedToMarking.bookName;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("from_bk", reference.fromBook);
        values.put("from_ch", reference.fromChap);
        values.put("from_vr", reference.fromVerse);
        values.put("from_bk_name", reference.fromBookName);
        values.put("from_vr_text", reference.fromVerseText);
        values.put("to_bk", reference.toBook);
        values.put("to_ch", reference.toChap);
        values.put("to_vr", reference.toVerse);
        values.put("to_bk_name", reference.toBookName);
        values.put("to_vr_text", reference.toVerseText);
        db.insertWithOnConflict("crs", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return reference;
    }

    /**
     * Writes the reference as given, including its own date, which is unlike addCrossRef's
     * current-time stamp. The same six-column replace rule applies.
     */
    public CrossReference saveCrossRef(CrossReference ref) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", ref.date);
        values.put("from_bk", ref.fromBook);
        values.put("from_ch", ref.fromChap);
        values.put("from_vr", ref.fromVerse);
        values.put("from_bk_name", ref.fromBookName);
        values.put("from_vr_text", ref.fromVerseText);
        values.put("to_bk", ref.toBook);
        values.put("to_ch", ref.toChap);
        values.put("to_vr", ref.toVerse);
        values.put("to_bk_name", ref.toBookName);
        values.put("to_vr_text", ref.toVerseText);
        db.insertWithOnConflict("crs", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return ref;
    }

    /**
     * The fields feed the unique key (bk, ch, vr) through startIndex, endIndex and colorIndex, so
     * saving another Stats with those three values replaces the existing highlight. Exceptions are
     * logged and the write is skipped.
     */
    public void saveHighlight(Stats stats) {
    SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("date", stats.timestamp);
            values.put("bk", stats.startIndex);
            values.put("ch", stats.endIndex);
            values.put("vr", stats.colorIndex);
            values.put("vr_text", stats.label);
            values.put("highlight", stats.hits);
            values.put("underline", stats.misses);
            values.put("bk_name", stats.description);
            db.insertWithOnConflict("hts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
    }

    /**
     * The verse is looked up first; when the lookup returns null, nothing is written. On an
     * existing (bk, ch, vr) the row is replaced, which refreshes its date.
     */
    public void addHistory(Context context, int book, int chap, int verse) {
        Marking vInfo = BibleRepository.getInstance().getSelectedVerse(context, book, chap, verse);
        if (vInfo == null) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("bk", vInfo.bookId);
            values.put("ch", vInfo.chapter);
            values.put("vr", vInfo.verse);
            values.put("vr_text", vInfo.text);
            values.put("bk_name", vInfo.bookName);
            db.insertWithOnConflict("his", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("error", "" + e);
        }

    }

    /**
     * The where clause has no version, so this removes the verse's notes in every version. With a
     * null annotation nothing is deleted, though the writable database is still opened.
     */
    public void deleteAnnotation(Annotation annotation) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (annotation != null) {
            db.delete("bks", "bk = ? AND ch  = ? AND vr = ?", new String[]{String.valueOf(annotation.bookNum),
                    String.valueOf(annotation.chapNum), String.valueOf(annotation.verseNum)});
        }
    }

    /**
     * All six key columns are matched, so only the link between these two exact verses is removed;
     * other links from the same verse stay.
     */
    public void deleteCrossRef(CrossReference reference) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (reference != null) {
            db.delete("crs", "from_bk = ? AND from_ch  = ? AND from_vr = ? AND to_bk = ? AND to_ch = ? AND to_vr = ?",
                    new String[]{String.valueOf(reference.fromBook),
                    String.valueOf(reference.fromChap), String.valueOf(reference.fromVerse),
                    String.valueOf(reference.toBook), String.valueOf(reference.toChap),
                    String.valueOf(reference.toVerse)});
        }
    }

    /**
     * Matches on startIndex, endIndex and colorIndex as bk, ch and vr, the same mapping
     * saveHighlight uses.
     */
    public void deleteHighlight(Stats highlight) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (highlight != null) {
            db.delete("hts", "bk = ? AND ch  = ? AND vr = ?", new String[]{String.valueOf(highlight.startIndex),
                    String.valueOf(highlight.endIndex), String.valueOf(highlight.colorIndex)});
        }
    }

    /**
     * The date is not part of the match; his holds at most one row per verse, and that row is
     * removed.
     */
    public void deleteHistory(HistoryInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (info != null) {
            db.delete("his", "bk = ? AND ch  = ? AND vr = ?", new String[]{String.valueOf(info.getBookNum()),
                    String.valueOf(info.getChapNum()), String.valueOf(info.getVerseNum())});
        }
    }


    /**
     * Runs three queries for the chapter and writes the results onto the given markings in place,
     * returning the same list. Notes and highlights are matched to each marking by verse number,
     * and cross-references by verse number at either end.
     */
    public ArrayList<Marking> attachAnnotations(ArrayList<Marking> markings, int book, int chap) {

        HashMap<Integer, Annotation> notes = getNotesByChapter(book, chap);
        HashMap<Integer, Stats> highlights = getHighlightsByChapter(book, chap);
        HashMap<Integer, ArrayList<CrossReference>> crossRefs = getCrossRefsByChapter(book, chap);
        for (Marking m : markings) {
            m.annotation = notes.get(m.verse);
            m.stats = highlights.get(m.verse);
            // The cross-references are cleared before filling so that calling this again on the same markings
            // does not stack references. Verses with no row receive null for annotation and stats.
            m.crossReferences.clear();
            if (crossRefs.get(m.verse) != null) {
                m.crossReferences.addAll(crossRefs.get(m.verse));
            }
        }
        return markings;
    }

    /**
     * Returns every note in table order, across all books and versions, with the same column
     * mapping as getNotesByChapter.
     */
    public ArrayList<Annotation> getNotes() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Annotation> annotations = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from bks", null);
        if (cursor.moveToFirst()) {
            do {
                Annotation annotation = new Annotation();

                annotation.date = cursor.getLong(0);
                annotation.bookNum = cursor.getInt(1);
                annotation.chapNum = cursor.getInt(2);
                annotation.verseNum = cursor.getInt(3);
                annotation.verseText = cursor.getString(4);
                annotation.version = cursor.getString(5);
                annotation.bookName = cursor.getString(7);
                annotation.colorIndex = cursor.getInt(6);
                annotation.note = cursor.getString(8);

                annotations.add(annotation);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return annotations;
    }
}
