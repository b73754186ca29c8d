package com.lanlafen.core.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Per-device values that arrive from the device itself: product code (expiry), flag and firmware
 * version (value). One row per device id; DeviceStore reads them back when it loads devices.
 */
public class DeviceConfigStore extends BaseDao {

	public static String getCreateTableSql() {
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("deviceID", "varchar PRIMARY KEY");
		items.put("expiry", "long");
		items.put("flag", "integer");
		items.put("value", "long");
		return createTableSql("table_device_config", items);
	}

	public DeviceConfigStore(Context context) {
		super(context);
	}

	public void saveExpiry(Context context, String deviceID, long expiry) {
		ContentValues values = new ContentValues();
		values.put("expiry", expiry);
		save(deviceID, values);
	}

	public void saveFlag(Context context, String deviceID, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag ? 1 : 0);
		save(deviceID, values);
	}

	public void saveValue(Context context, String deviceID, long value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		save(deviceID, values);
	}

	/**
	 * Updates the device's row, or inserts it when there is none yet.
	 */
	private void save(String deviceID, ContentValues values) {
		synchronized (sLock) {
			SQLiteDatabase database = getDatabase();
			if (database.update("table_device_config", values, "deviceID=?", new String[] { deviceID }) == 0) {
				values.put("deviceID", deviceID);
				database.insert("table_device_config", null, values);
			}
			database.close();
		}
	}
}
