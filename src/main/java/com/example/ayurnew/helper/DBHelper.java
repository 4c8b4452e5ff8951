/*
 * Stores two things in SQLite: which document numbers have been saved, in saved_ids, and the page
 * paths recorded for each number, in paths. The two tables are linked only by the doc value.
 * Readers return plain lists: ids in ascending order and paths in insertion order, each empty when
 * nothing matches.
 */
package com.example.ayurnew.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the numbers of the saved documents and the page paths recorded for each document number.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "docs.db";
    private static final String TABLE_IDS = "saved_ids";
    private static final String TABLE_PATHS = "paths";

    public DBHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IDS + " (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_PATHS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, doc INTEGER, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and recreates them empty, so saved ids and recorded paths
        // do not survive a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATHS);
        onCreate(db);
    }

    /** Marks document id as saved; saving it again changes nothing. */
    public void insertId(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // CONFLICT_IGNORE turns a second insert of the same primary key into a no-op instead of an
        // error.
        getWritableDatabase().insertWithOnConflict(TABLE_IDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<Integer> getAllIds() {
        List<Integer> ids = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = getReadableDatabase().query(TABLE_IDS, new String[]{"id"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    /** Records a page of document id. */
    public void insertPath(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("doc", id);
        values.put("path", path);
        // Each call adds a row, so the same path recorded twice appears twice.
        getWritableDatabase().insert(TABLE_PATHS, null, values);
    }

    /** The page paths of document id, in the order they were recorded. */
    public List<String> getAllPath(int id) {
        List<String> paths = new ArrayList<>();
        // An id with no rows gives an empty list, never null.
        try (Cursor cursor = getReadableDatabase().query(TABLE_PATHS, new String[]{"path"}, "doc = ?",
                new String[]{String.valueOf(id)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }
}
