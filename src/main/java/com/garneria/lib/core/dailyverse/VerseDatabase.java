/*
 * Stores at most one verse per calendar day in a SQLite table keyed by the formatted date, through
 * one shared helper. saveVerse writes today's row, getAllVerses and getLatestVerse read rows back
 * newest first because yyyy-MM-dd strings sort in date order, and deleteVerse removes a day by
 * that key.
 */
package com.garneria.lib.core.dailyverse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garneria.lib.core.model.DailyVerse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VerseDatabase extends SQLiteOpenHelper {

    public static VerseDatabase instance = null;

    public static VerseDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared helper does not hold on to whichever
            // Activity first asked for it.
            instance = new VerseDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public VerseDatabase(Context context){
        // The database file lives in the app's files directory under an absolute path instead of
        // the default databases directory.
        super(context,context.getFilesDir().getAbsolutePath()+"/daily.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS verses ( " +
                "id TEXT," +
                "verse TEXT, "+
                "unique(id) " +
                ") ";

        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the CREATE uses IF NOT EXISTS, an upgrade leaves an existing table and its rows
        // untouched.
        onCreate(db);
    }

    public boolean saveVerse(String verse) {

        if(verse == null || verse.isEmpty())return false;

        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String id = sdf.format(new Date());

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("verse", verse);
        // A second save on the same date collides with unique(id); insert then returns -1 instead
        // of throwing, so the day's first verse is kept while this method still returns true.
        db.insert("verses", null, cv);
        return true;
    }

    public void deleteVerse(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("verses", "id = ?", new String[]{id});
    }

    public ArrayList<DailyVerse> getAllVerses() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DailyVerse> verses = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from verses ORDER BY id DESC", null);

        if (cursor.moveToFirst()) {
            do {
                // Column indexes follow the CREATE order: 0 is the date id and 1 is the verse
                // text.
                verses.add(new DailyVerse(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return verses;
    }

    public DailyVerse getLatestVerse() throws IllegalAccessException {

        SQLiteDatabase db = this.getReadableDatabase();
        DailyVerse verse = null;
        String sql = "SELECT * FROM verses ORDER BY id DESC LIMIT 1";

        try {
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                verse = new DailyVerse(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // An empty table and a failed query both end in this exception; only the failure is
        // reported to Crashlytics first.
        if(verse == null) throw new IllegalAccessException("No Daily verse");
        return verse;
    }
}
