/*
 * Caches the durations of local recording files in table_local_record_duration_cache. Rows are
 * keyed by file name plus the DensityUtil.md5 value of the file, so a file whose name or digest
 * differs misses the cache. Each method opens the database under dbLock, runs one query, insert or
 * delete, and closes it.
 */
package com.lanlafen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlafen.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalRecordDurationDb extends BaseDatabase {
    public LocalRecordDurationDb(Context context) {
        super(context);
    }

    public static String createTableSql() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("id", "integer PRIMARY KEY AUTOINCREMENT");
        fields.put("filename", "varchar");
        fields.put("filemd5", "varchar");
        fields.put("duration", "integer");
        return BaseDatabase.buildCreateTableSql("table_local_record_duration_cache", fields);
    }

    /**
     * Returns -1 for a null or missing file, or when no row matches. The table has no unique
     * constraint on name and digest, so when several rows match, the last one read wins. The
     * digest is computed inside the lock, so other database users wait while a file is hashed.
     */
    public int getDuration(Context context, File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        int duration = -1;
        new ArrayList<>();
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM table_local_record_duration_cache WHERE filename=? AND filemd5=?", new String[]{file.getName(), DensityUtil.md5(file)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int zID = cursor.getInt(cursor.getColumnIndex("id"));
                    duration = cursor.getInt(cursor.getColumnIndex("duration"));
                }
                cursor.close();
            }
            db.close();
        }
        return duration;
    }

    public void deleteEntry(File file) {
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            db.delete("table_local_record_duration_cache", "filename=? AND filemd5=?", new String[]{file.getName(), DensityUtil.md5(file)});
            db.close();
        }
    }

    public long insertDuration(File file, int duration) {
        synchronized (dbLock) {
            long zID = -1;
            ContentValues values = new ContentValues();
            values.put("filename", file.getName());
            values.put("filemd5", DensityUtil.md5(file));
            values.put("duration", Integer.valueOf(duration));
            SQLiteDatabase db = openDatabase();
            try {
                // Returns the new row id, or -1 if a constraint exception was caught. Nothing here
                // stops the same file from being inserted twice.
                zID = db.insertOrThrow("table_local_record_duration_cache", null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
            db.close();
            return zID;
        }
    }
}
