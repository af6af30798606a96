/*
 * Wraps a one-table SQLite database, downloads.db at version 1, which the Service,
 * DownloadsFragment and the search screen each reach through their own instance. open must be
 * called before add, entries or update, since those use the database it sets. Each row holds
 * title, url, state and progress, with _id given in insertion order.
 */
package com.renralia.musicmp3dohwnloader.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Songs to download, kept in SQLite. Each entry has a state (WAITING, DONE or FAILED) and a
 * progress in percent.
 */
public class DownloadQueue extends SQLiteOpenHelper {
    public static final int WAITING = 1;
    public static final int DONE = 2;
    public static final int FAILED = 3;

    /**
     * Null until open; add, entries and update all use it.
     */
    private SQLiteDatabase database;

    public DownloadQueue(Context context) {
        // Every instance names the same file, so rows written through one are seen by the others.
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, state INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Returns the new row's _id, or -1 when SQLiteDatabase.insert fails.
     */
    public long add(String title, String url, int state, int progress) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("state", state);
        values.put("progress", progress);
        return database.insert("queue", null, values);
    }

    /** All entries, oldest first, as columns _id, title, url, state and progress. */
    public Cursor entries() {
        // Ordering by the autoincrement _id gives insertion order, which the Service follows when
        // downloading.
        return database.query("queue", null, null, null, null, null, "_id");
    }

    public void update(long id, int state, int progress) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("progress", progress);
        // An id that matches no row changes nothing.
        database.update("queue", values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
