/*
 * A one-table SQLite store in nirvana.db that holds at most one row, id 1, whose info column is
 * the record. saveDeviceID writes the row with replace and queryUUID reads it back. Each method
 * closes the helper when done, so the next call reopens the database.
 */
package com.pellalix.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one device record, the JSON that DeviceTool builds on the first run.
 */
public class NirvanaSQLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "device";

    public NirvanaSQLiteHelper(Context context) {
        super(context, "nirvana.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, which lets replace overwrite row 1 instead of adding a second
        // row.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, info TEXT)");
    }

    /**
     * The schema is at version 1, so this runs only if the version passed to super is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored record, or "" when there is none.
     */
    public String queryUUID(Activity activity) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"info"}, "id = ?", new String[]{"1"}, null, null, null);
        try {
            // An empty table gives "". A stored record comes back exactly as it was written.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
            // The cursor is closed before the database it reads from.
            close();
        }
    }

    public void saveDeviceID(Activity activity, String info) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("info", info);
        // replace inserts row 1 or overwrites it, so saving twice keeps one record. DeviceToolTest
        // saves two records in turn and reads the second.
        getWritableDatabase().replace(TABLE, null, values);
        close();
    }
}
