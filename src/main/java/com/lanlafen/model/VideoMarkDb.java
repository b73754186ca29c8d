/*
 * Records which video files a user has marked on a device, in table_video_markx keyed by file
 * name, account and device ID. A row's existence means the file is marked, and unmarking deletes
 * the row. The static helpers take the account from the recent login user ID in AppPreferences and
 * do nothing when it is empty. They then call the instance methods, each of which opens the
 * database under dbLock, runs one statement and closes it.
 */
package com.lanlafen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoMarkDb extends BaseDatabase {
    public VideoMarkDb(Context context) {
        super(context);
    }

    public static String createTableSql() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("id", "integer PRIMARY KEY AUTOINCREMENT");
        fields.put("filename", "varchar");
        fields.put("deviceID", "varchar");
        fields.put("account", "varchar");
        return BaseDatabase.buildCreateTableSql("table_video_markx", fields);
    }

    /**
     * The arguments here are (filename, deviceID), but setMarked takes (deviceID, filename);
     * swapping them silently looks up a different row.
     */
    public static boolean isMarked(Context context, String filename, String deviceID) {
        String userID = AppPreferences.getInstance().getRecentLoginUserId(context);
        if ("".equals(userID)) {
            return false;
        }
        VideoMark mark = new VideoMarkDb(context).findMark(filename, userID, deviceID);
        if (mark != null) {
            return mark.isMarked();
        }
        return false;
    }

    /**
     * Writes only when the state changes: marking inserts a row only if none is found, and
     * unmarking deletes the found row. With an empty user ID, nothing is read or written.
     */
    public static void setMarked(Context context, String deviceID, String filename, boolean marked) {
        String userID = AppPreferences.getInstance().getRecentLoginUserId(context);
        if (!"".equals(userID)) {
            VideoMarkDb db = new VideoMarkDb(context);
            VideoMark mark = db.findMark(filename, userID, deviceID);
            if (marked && mark == null) {
                VideoMark mark2 = new VideoMark();
                mark2.setFilename(filename);
                mark2.setMarked(marked);
                db.insertMark(mark2, userID, deviceID);
            } else if (!marked && mark != null) {
                db.deleteById(mark.getId());
            }
        }
    }

    /**
     * Returns an empty list, not null, when no user is logged in. Otherwise the names come in the
     * order the query returns them.
     */
    public static List<String> listFilenames(Context context, String deviceID) {
        List<String> list = new ArrayList<>();
        String userID = AppPreferences.getInstance().getRecentLoginUserId(context);
        if ("".equals(userID)) {
            return list;
        }
        for (VideoMark markEntry : new VideoMarkDb(context).queryMarks(context, userID, deviceID)) {
            list.add(markEntry.getFilename());
        }
        return list;
    }

    /**
     * Every returned mark has marked set to true, because only marked files have rows.
     */
    public List<VideoMark> queryMarks(Context context, String account, String deviceID) {
        List<VideoMark> list = new ArrayList<>();
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM table_video_markx WHERE account=? AND deviceID=?", new String[]{account, deviceID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int zID = cursor.getInt(cursor.getColumnIndex("id"));
                    String filename = cursor.getString(cursor.getColumnIndex("filename"));
                    VideoMark videoMark = new VideoMark();
                    videoMark.setId(zID);
                    videoMark.setFilename(filename);
                    videoMark.setMarked(true);
                    list.add(videoMark);
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Reads only the first matching row, or returns null when none matches. The filename set on
     * the result is the argument, which equals the row's value because the query matched on it.
     */
    public VideoMark findMark(String filename, String account, String deviceID) {
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM table_video_markx WHERE filename=? AND account=? AND deviceID=?", new String[]{filename, account, deviceID});
            VideoMark videoMark = null;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int zID = cursor.getInt(cursor.getColumnIndex("id"));
                    String _filename = cursor.getString(cursor.getColumnIndex("filename"));
                    videoMark = new VideoMark();
                    videoMark.setId(zID);
                    videoMark.setFilename(filename);
                    videoMark.setMarked(true);
                }
                cursor.close();
            }
            db.close();
            return videoMark;
        }
    }

    public void deleteById(int id) {
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            db.delete("table_video_markx", "id=?", new String[]{String.valueOf(id)});
            db.close();
        }
    }

    /**
     * Returns -1 when mark is null, in which case the database is not opened, or when a constraint
     * exception is caught. Only the file name, device and account are stored; the marked flag has
     * no column.
     */
    public long insertMark(VideoMark mark, String account, String deviceID) {
        synchronized (dbLock) {
            long zID = -1;
            if (mark != null) {
                ContentValues values = new ContentValues();
                values.put("filename", mark.getFilename());
                values.put("deviceID", deviceID);
                values.put("account", account);
                SQLiteDatabase db = openDatabase();
                try {
                    zID = db.insertOrThrow("table_video_markx", null, values);
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
                db.close();
            }
            return zID;
        }
    }
}
