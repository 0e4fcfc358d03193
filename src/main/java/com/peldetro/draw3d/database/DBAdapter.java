/*
 * Keeps favourite videos and favourite lessons in two SQLite tables. Videos are keyed by name and
 * lessons by category; a whole lesson is stored as Gson JSON and read back into an
 * ImageObject.dataobj. Saving a key again replaces its row, and list reads return rows in rowid
 * order. The database is opened for writing once, in the constructor, and stays open while the
 * object lives. getOfflineData reads the calling activity's preferences instead of the database.
 */
package com.peldetro.draw3d.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.peldetro.draw3d.model.ImageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites: videos and drawing lessons, kept in SQLite.
 */
public class DBAdapter {
    private static final String DATABASE_NAME = "draw3d.db";
    /**
     * Helper.onCreate runs only when the file does not exist yet, so a change to the tables' shape
     * needs a new version number.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_VIDEO = "video_fav";
    private static final String TABLE_DRAW = "draw_fav";

    /**
     * The context as passed in; getOfflineData needs it to be an Activity.
     */
    private final Context context;
    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    public DBAdapter(Context context) {
        this.context = context;
        // The helper gets the application context, so the open database does not hold on to an
        // activity.
        db = new Helper(context.getApplicationContext()).getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because name and category are primary keys, a second save under the same key
            // conflicts and replaces the first.
            db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (name TEXT PRIMARY KEY, link TEXT, thumb TEXT, video_id TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_DRAW + " (category TEXT PRIMARY KEY, data TEXT, package_name TEXT, app_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void saveVideoData(String name, String link, String thumb, String videoId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("link", link);
        values.put("thumb", thumb);
        values.put("video_id", videoId);
        // REPLACE deletes the old row and inserts a new one with a new rowid, so a video saved
        // again moves to the end of the oldest-first list.
        db.insertWithOnConflict(TABLE_VIDEO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteVideoDetails(String name) {
        // A name with no row deletes nothing.
        db.delete(TABLE_VIDEO, "name = ?", new String[]{name});
    }

    /** Columns in the order name, link, thumb, id; oldest first. */
    public Cursor getVideoFavData() {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT name, link, thumb, video_id FROM " + TABLE_VIDEO + " ORDER BY rowid", null);
    }

    /**
     * The cursor holds zero or one row, since name is the key.
     */
    public Cursor getSingleVideoFavData(String name) {
        return db.rawQuery("SELECT name, link, thumb, video_id FROM " + TABLE_VIDEO + " WHERE name = ?", new String[]{name});
    }

    /** Keeps the whole lesson, steps included, under its category. */
    public void saveDrawData(String category, ImageObject.dataobj lesson, String packageName, String appName) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        // The whole lesson is stored, including its steps and their image addresses, so a
        // favourite can be shown without the network.
        values.put("data", gson.toJson(lesson));
        values.put("package_name", packageName);
        values.put("app_name", appName);
        db.insertWithOnConflict(TABLE_DRAW, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDrawDetails(String category) {
        db.delete(TABLE_DRAW, "category = ?", new String[]{category});
    }

    /** The favourite lessons, oldest first. */
    public ArrayList<ImageObject.dataobj> getFavData() {
        return readLessons(db.rawQuery("SELECT data FROM " + TABLE_DRAW + " ORDER BY rowid", null));
    }

    public List<ImageObject.dataobj> getSingleFavData(String category) {
        // Holds at most one lesson, since category is the key; an empty list means it is not a
        // favourite.
        return readLessons(db.rawQuery("SELECT data FROM " + TABLE_DRAW + " WHERE category = ?", new String[]{category}));
    }

    public String getSinglePackName(String category) {
        return readColumn("package_name", category);
    }

    public String getSingleAppName(String category) {
        return readColumn("app_name", category);
    }

    /**
     * The Home lessons (an ImageObject as JSON) that the last online load kept in the activity's
     * preferences, or null.
     */
    public String getOfflineData() {
        // getPreferences is per activity, so only an Activity context can reach the stored
        // lessons; any other context gets null.
        if (!(context instanceof Activity)) {
            return null;
        }
        return ((Activity) context).getPreferences(Context.MODE_PRIVATE).getString("ImageObject", null);
    }

    /**
     * Closes the cursor in finally, even when Gson throws on a row it cannot parse.
     */
    private ArrayList<ImageObject.dataobj> readLessons(Cursor cursor) {
        ArrayList<ImageObject.dataobj> lessons = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                lessons.add(gson.fromJson(cursor.getString(0), ImageObject.dataobj.class));
            }
        } finally {
            cursor.close();
        }
        return lessons;
    }

    private String readColumn(String column, String category) {
        // Only the category is passed as a bound argument; the column name is joined into the SQL
        // text, and the callers here pass only fixed names.
        try (Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + TABLE_DRAW + " WHERE category = ?", new String[]{category})) {
            // null when no row matches or when the stored value is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
