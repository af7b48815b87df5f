/*
 * Stores church search results in one SQLite table, "locations", in the file loc.db under the
 * app's files directory, and reads them back as Church objects. One shared helper is created
 * lazily from the application context. Each public method opens the writable database, does its
 * work and closes it. The activity in this document empties the table with clearChurches before
 * inserting a fresh batch with insertChurch. getAllChurches reads columns by position, so the
 * column order in onCreate and the indices used there must stay matched.
 */
package com.garneria.lib.core.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garneria.lib.core.model.Church;

import java.util.ArrayList;

public class LocationDatabase extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and shared by every caller afterwards.
     */
    public static LocationDatabase instance = null;

    public LocationDatabase(Context context) {
        // An absolute path as the name puts the file in the files directory instead of the default
        // databases folder; raising version 1 would make onUpgrade run.
        super(context,context.getFilesDir().getAbsolutePath()+"/"+"loc.db",null,1);
    }

    public static LocationDatabase getInstance(Context context){
        if(instance == null){
            // The application context is used so the helper does not keep the calling activity
            // alive.
            instance = new LocationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The table has no key, so inserting the same place twice gives two rows unless the table was
     * cleared first. Any exception is only logged, and the database is closed in every case.
     */
    public void insertChurch(Church church){
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("id",church.placeId);
            values.put("lat",church.latitude);
            values.put("longi",church.longitude);
            values.put("church_name",church.name);
            values.put("photo_reference",church.photoReference);
            values.put("height", church.photoHeight);
            values.put("width", church.photoWidth);
            values.put("rating",church.rating);
            values.put("address",church.address);
            db.insert("locations",null,values);
        } catch (Exception e) {
            Log.e("error",""+e);
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indices 0 to 8 that getAllChurches reads. SQLite type
        // affinity keeps non-numeric photo reference strings as text even in the INTEGER column.
        String createQuery = "CREATE TABLE IF NOT EXISTS locations ( id TEXT,lat TEXT,longi TEXT,church_name TEXT,photo_reference INTEGER,height INTEGER,width INTEGER,rating TEXT,address TEXT ) ";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statement uses IF NOT EXISTS, so an existing table and its rows are left as
        // they are.
        onCreate(db);
    }

    public void clearChurches () {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("locations",null,null);
        db.close();
    }

    public ArrayList<Church> getAllChurches(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor res = db.rawQuery("select * from locations", null);
        ArrayList<Church> allChurches = new ArrayList<Church>();
        // On an empty table moveToFirst returns false and an empty list is returned.
        if(res.moveToFirst()){
            do {
                Church church = new Church();
                church.placeId = res.getString(0);
                church.latitude = res.getString(1);
                church.longitude = res.getString(2);
                church.name = res.getString(3);
                church.photoReference = res.getString(4);
                church.photoHeight = res.getInt(5);
                church.photoWidth = res.getInt(6);
                church.rating = res.getString(7);
                church.address = res.getString(8);
                allChurches.add(church);
            } while (res.moveToNext());
        }
        res.close();
        db.close();
        return allChurches;
    }
}
