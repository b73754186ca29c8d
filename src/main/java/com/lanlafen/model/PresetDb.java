/*
 * Stores camera preset names in table_preset2, one row per account, device, channel and preset
 * index, and returns them as PresetEntry objects sorted by preset index. Queries filter by account
 * and device in SQL and by channel in Java, so every read loads all rows for that device. Each
 * method holds dbLock while it opens, uses and closes the database. deleteAll combines one query
 * with one deleteById per row, taking the lock separately each time.
 */
package com.lanlafen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PresetDb extends BaseDatabase {
    public PresetDb(Context context) {
        super(context);
    }

    public static String createTableSql() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("id", "integer PRIMARY KEY AUTOINCREMENT");
        fields.put("name", "varchar");
        fields.put("deviceID", "varchar");
        fields.put("account", "varchar");
        fields.put("presetIndex", "long");
        fields.put("channelID", "integer");
        return BaseDatabase.buildCreateTableSql("table_preset2", fields);
    }

    /**
     * Returned entries carry presetId, deviceId, channelId, name and presetIndex, but not account
     * or file. presetIndex is stored as a long and cast to int. For example, if channel 2 has rows
     * at indexes 5 and 1, the sorted list is [1, 5].
     */
    public List<PresetEntry> queryPresets(String account, String deviceID, int channelId) {
        List<PresetEntry> list = new ArrayList<>();
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM table_preset2 WHERE account=? AND deviceID=?", new String[]{account, deviceID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int zID = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    long presetIndex = cursor.getLong(cursor.getColumnIndex("presetIndex"));
                    int row_channelID = cursor.getInt(cursor.getColumnIndex("channelID"));
                    if (row_channelID == channelId) {
                        PresetEntry preset = new PresetEntry();
                        preset.presetId = zID;
                        preset.deviceId = deviceID;
                        preset.channelId = channelId;
                        preset.name = name;
                        preset.presetIndex = (int) presetIndex;
                        list.add(preset);
                    }
                }
                cursor.close();
            }
            db.close();
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Returns null when nothing matches. All matches share the same index, and Collections.sort is
     * stable, so with duplicates the first row in cursor order is returned.
     */
    public PresetEntry findPreset(String account, String deviceID, int channelId, int presetIndex) {
        List<PresetEntry> list = new ArrayList<>();
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM table_preset2 WHERE account=? AND deviceID=?", new String[]{account, deviceID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int zID = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    long excel_presetIndex = cursor.getLong(cursor.getColumnIndex("presetIndex"));
                    int row_channelID = cursor.getInt(cursor.getColumnIndex("channelID"));
                    if (excel_presetIndex == ((long) presetIndex) && row_channelID == channelId) {
                        PresetEntry preset = new PresetEntry();
                        preset.presetId = zID;
                        preset.deviceId = deviceID;
                        preset.channelId = channelId;
                        preset.name = name;
                        preset.presetIndex = presetIndex;
                        list.add(preset);
                    }
                }
                cursor.close();
            }
            db.close();
        }
        Collections.sort(list);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Not atomic: rows inserted between the query and the deletes survive, and a failure partway
     * leaves the earlier deletes in place.
     */
    public void deleteAll(String account, String deviceID, int channelId) {
        for (PresetEntry preset : queryPresets(account, deviceID, channelId)) {
            deleteById(preset.presetId);
        }
    }

    /**
     * Deletes by row id, which queryPresets and findPreset expose as presetId.
     */
    public void deleteById(int id) {
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            db.delete("table_preset2", "id=?", new String[]{String.valueOf(id)});
            db.close();
        }
    }

    /**
     * Returns the new row id, or -1 if a constraint exception was caught. Nothing prevents a
     * second row with the same account, device, channel and index; both would then appear in
     * queryPresets.
     */
    public long insertPreset(String account, String deviceID, int channelId, String name, int presetIndex) {
        synchronized (dbLock) {
            long zID = -1;
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("deviceID", deviceID);
            values.put("account", account);
            values.put("presetIndex", Long.valueOf((long) presetIndex));
            values.put("channelID", Integer.valueOf(channelId));
            SQLiteDatabase db = openDatabase();
            try {
                zID = db.insertOrThrow("table_preset2", null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
            db.close();
            return zID;
        }
    }

    /**
     * Entries are ordered by presetIndex only, ascending. compareTo uses the raw Comparable type
     * and casts its argument, so comparing with anything other than a PresetEntry throws
     * ClassCastException.
     */
    public static class PresetEntry implements Comparable {
        public String account;
        public int channelId;
        public String deviceId;
        public File file;
        public String name;
        public int presetId;
        public int presetIndex;

        @Override
        public int compareTo(Object another) {
            PresetEntry anotherPreset = (PresetEntry) another;
            if (this.presetIndex > anotherPreset.presetIndex) {
                return 1;
            }
            if (this.presetIndex < anotherPreset.presetIndex) {
                return -1;
            }
            return 0;
        }
    }
}
