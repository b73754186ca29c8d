/*
 * Base class for the table classes. It holds the Context, builds CREATE TABLE statements from
 * column maps, and opens the writable database "SriHome.db" at schema version 13. Subclasses hold
 * the static dbLock around each open, use and close.
 */
package com.lanlafen.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class BaseDatabase {
    protected static Object dbLock = new Object();
    protected Context context;

    public BaseDatabase(Context context) {
        this.context = context;
    }

    /**
     * Columns follow HashMap iteration order, and the last comma is removed before ");". For
     * example, {id: integer} gives "CREATE TABLE IF NOT EXISTS t ( id integer);". An empty map
     * leaves no comma, so deleteCharAt(-1) throws.
     */
    protected static String buildCreateTableSql(String tablename, HashMap<String, String> fields) {
        StringBuffer createTable = new StringBuffer("CREATE TABLE IF NOT EXISTS " + tablename + " (");
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            createTable.append(" ").append(entry.getKey()).append(" ").append(entry.getValue()).append(",");
        }
        createTable.deleteCharAt(createTable.lastIndexOf(","));
        createTable.append(");");
        return createTable.toString();
    }

    protected SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            // Each call builds a new helper, which runs onCreate or onUpgrade when the file is new
            // or below version 13.
            db = new DatabaseOpenHelper(this.context, "SriHome.db", null, 13).getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when opening failed; the exception is only printed.
        return db;
    }

    public void close() {
        synchronized (dbLock) {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                db.close();
            }
        }
    }
}
