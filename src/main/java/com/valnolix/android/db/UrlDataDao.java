package com.valnolix.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnolix.android.FliApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline source of image URLs, used when the network is unavailable.
 */
public class UrlDataDao {
    private static long lastItemTime = System.currentTimeMillis();
    private static long lastSavedTime;
    private static SQLiteDatabase db;

    private static synchronized SQLiteDatabase getDb() {
        if (db == null) {
            db = new SQLiteOpenHelper(FliApplication.instance, "url_data.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE url_data (url TEXT PRIMARY KEY, time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return db;
    }

    /**
     * Keeps the URLs a source gave while online, each with its own time, and starts the offline
     * paging again from the newest.
     */
    public static synchronized void save(List<String> urls) {
        for (String url : urls) {
            lastSavedTime = Math.max(System.currentTimeMillis(), lastSavedTime + 1);
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("time", lastSavedTime);
            getDb().insertWithOnConflict("url_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            lastItemTime = lastSavedTime + 1;
        }
    }

    /**
     * Gives the next batch of at most 20 kept URLs older than lastItemTime, newest first, and
     * moves lastItemTime on to the oldest of them.
     */
    public static synchronized List<String> fetchData(){
        List<String> urls = new ArrayList<>();
        Cursor cursor = getDb().query("url_data", new String[]{"url", "time"}, "time < ?",
                new String[]{String.valueOf(lastItemTime)}, null, null, "time DESC", "20");
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
            lastItemTime = cursor.getLong(1);
        }
        cursor.close();
        return urls;
    }
}
