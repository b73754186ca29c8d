/*
 * Creates and upgrades the schema of the app database. onCreate issues CREATE TABLE IF NOT EXISTS
 * statements for the video mark, record duration, password and preset tables. onUpgrade reruns
 * onCreate to add any missing tables, then moves an old cache folder on a background thread. For
 * databases at version 11 or older, it also copies rows from table_preset into table_preset2.
 */
package com.lanlafen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.lanlafen.global.App;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.PresetDb.PresetEntry;
import com.lanlafen.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database = null;
    private Context context;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (this.database == null) {
            this.database = db;
        }
        // Each statement has its own try, so one failure does not stop the remaining tables from
        // being created.
        try {
            db.execSQL(VideoMarkDb.createTableSql());
        } catch (Exception e) {
            Log.e("DBHelper", "VideoMarkDB existed");
        }
        try {
            db.execSQL(LocalRecordDurationDb.createTableSql());
        } catch (Exception e2) {
            Log.e("DBHelper", "LocalRecordDurationDB existed");
        }
        try {
            db.execSQL(PasswordDb.createTableSql());
        } catch (Exception e3) {
            Log.e("DBHelper", "PasswordDB existed");
        }
        try {
            db.execSQL(PresetDb.createTableSql());
        } catch (Exception e4) {
            Log.e("DBHelper", "PresetDB existed");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses IF NOT EXISTS, so rerunning onCreate only adds the tables the old
        // schema lacked. One of these is table_preset2, which the preset copy below writes into.
        onCreate(db);
        Log.e("db upgrade", oldVersion + " ->> " + newVersion);
        // Move the old cache folder to the new storage location in the background
        File cacheDir = "mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? App.instance.getExternalCacheDir() : App.instance.getCacheDir();
        // The old folder is JNat under the external cache dir when storage is mounted or not
        // removable, otherwise under the internal cache dir.
        final File oldCacheDir = new File(cacheDir.getPath() + File.separator + "JNat");
        if (oldCacheDir.exists()) {
            // The copy and delete run on their own thread, so onUpgrade returns before they
            // finish; their errors are only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Log.e("qqq", "copy old cache path to new path start");
                        FileUtils.copyDir(oldCacheDir.getAbsolutePath(), AppStorage.getBaseDir(App.instance) + File.separator + "JNat");
                        Log.e("qqq", "copy old cache path to new path end");
                        // Reached only if copyDir returned without throwing, so the old folder is
                        // not removed after a failed copy.
                        FileUtils.deleteDir(oldCacheDir.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        // Copy presets from the old table into table_preset2
        if (oldVersion <= 11) {
            // The whole copy shares one try. An error, such as table_preset not existing, is
            // printed and skips the remaining rows. Rows already inserted stay, and the upgrade
            // still completes.
            try {
                List<PresetEntry> list = new ArrayList<>();
                Cursor cursor = db.rawQuery("SELECT * FROM table_preset", new String[0]);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int zID = cursor.getInt(cursor.getColumnIndex("id"));
                        String account = cursor.getString(cursor.getColumnIndex("account"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
                        long presetIndex = cursor.getLong(cursor.getColumnIndex("presetIndex"));
                        // No channelId is set, so it keeps the int default 0 and every copied
                        // preset lands on channel 0. The old id is not carried over, so
                        // table_preset2 assigns new ids.
                        PresetEntry preset = new PresetEntry();
                        preset.account = account;
                        preset.deviceId = deviceID;
                        preset.name = name;
                        preset.presetIndex = (int) presetIndex;
                        list.add(preset);
                    }
                    cursor.close();
                }
                for (PresetEntry entry : list) {
                    ContentValues values = new ContentValues();
                    values.put("name", entry.name);
                    values.put("deviceID", entry.deviceId);
                    values.put("account", entry.account);
                    values.put("presetIndex", Long.valueOf((long) entry.presetIndex));
                    values.put("channelID", Integer.valueOf(entry.channelId));
                    db.insertOrThrow("table_preset2", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
