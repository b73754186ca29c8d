/*
 * Base for DAOs over the local JNat.db database; it gives subclasses one static lock and a builder
 * for table-creation SQL.
 */
package com.lanlafen.core.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class BaseDao {
	protected Context context;
	protected static Object sLock = new Object();

	
	public BaseDao(Context context) {
		this.context = context;
	}
	
	protected SQLiteDatabase getDatabase(){
		DatabaseHelper databaseHelper = new DatabaseHelper(context, "JNat.db", null, 11);
		return databaseHelper.getWritableDatabase();
	}

	protected static String createTableSql(String table,HashMap<String, String>items) {
		StringBuffer createTable = new StringBuffer("CREATE TABLE IF NOT EXISTS "+table+" (");
		for (Map.Entry<String, String> entry : items.entrySet()) {
			createTable.append(" ");
			createTable.append(entry.getKey());
			createTable.append(" ");
			createTable.append(entry.getValue());
			createTable.append(",");
		}
		// Removes the trailing comma: {id: integer} on table t yields "CREATE TABLE IF NOT EXISTS
		// t ( id integer);". An empty map has no comma and throws here.
		createTable.deleteCharAt(createTable.lastIndexOf(","));
		createTable.append(");");
		return createTable.toString();
	}
}
