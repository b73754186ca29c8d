package com.lanlafen.core.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens JNat.db with the four tables of the core: devices, device settings, cloud tokens and the
 * request queue. Every table is created with IF NOT EXISTS, so an upgrade only adds the missing
 * ones.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DeviceStore.getCreateTableSql());
		db.execSQL(DeviceConfigStore.getCreateTableSql());
		db.execSQL(CloudTokenDao.getCreateTableSql());
		db.execSQL(RequestQueueDao.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
