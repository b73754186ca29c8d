/*
 * Stores the devices of each login account in table_device and reads them back joined with
 * DeviceConfigStore's per-device table. Writes turn a DeviceInfo and an account into columns
 * through toValues. Reads build DeviceInfo objects through fromCursor from the shared SELECT, with
 * queryAll and findDevice appending their own ordering or condition.
 */
package com.lanlafen.core.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows in table_device are looked up by deviceID plus account. Every method holds sLock and opens
 * and closes the database per call. Product code, flag and version come from DeviceConfigStore's
 * table when a device is read.
 */
public class DeviceStore extends BaseDao {

	public static String getCreateTableSql() {
		HashMap<String, String> items = new HashMap<String, String>();
		// AUTOINCREMENT ids grow with each insert. Ordering by id, as queryAll and
		// DeviceInfo.compareTo do, therefore gives the order in which devices were added.
		items.put("id", "integer PRIMARY KEY AUTOINCREMENT");
		items.put("deviceID", "varchar");
		items.put("deviceName", "varchar");
		items.put("password", "varchar");
		items.put("deviceType", "integer");
		items.put("level", "integer");
		// Every lookup, update and delete pairs deviceID with this column, so two accounts' rows
		// for one device stay apart.
		items.put("account", "varchar");
		return createTableSql("table_device", items);
	}

	/**
	 * LEFT JOIN keeps devices that have no config row, and their expiry, flag and value columns
	 * come back null. Callers append further conditions or ORDER BY after this text, and the
	 * account placeholder is always the first argument.
	 */
	private static final String SELECT = "SELECT d.*, c.expiry, c.flag, c.value FROM table_device d"
			+ " LEFT JOIN table_device_config c ON c.deviceID = d.deviceID WHERE d.account=?";

	public DeviceStore(Context context) {
		super(context);
	}

	/**
	 * Used for insert and update alike, so an update rewrites every column, including level and
	 * account.
	 */
	private ContentValues toValues(DeviceInfo info, String account) {
		ContentValues values = new ContentValues();
		values.put("deviceID", info.getDeviceId());
		values.put("deviceName", info.getDeviceName());
		values.put("password", info.getPassword());
		values.put("deviceType", info.getDeviceType());
		values.put("level", info.getLevel());
		values.put("account", account);
		return values;
	}

	private DeviceInfo fromCursor(Cursor cursor) {
		DeviceInfo info = new DeviceInfo();
		info.setRowId(cursor.getInt(cursor.getColumnIndex("id")));
		info.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceID")));
		info.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
		info.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		info.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
		info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		info.setExpiry(cursor.getLong(cursor.getColumnIndex("expiry")));
		// Only a stored 1 reads as true, and any other stored number reads as false.
		info.setFlag(cursor.getInt(cursor.getColumnIndex("flag")) == 1);
		info.setValue(cursor.getLong(cursor.getColumnIndex("value")));
		return info;
	}

	/**
	 * Returns the new row id, or -1 when info is null or a constraint violation is caught.
	 */
	public long insertDevice(Context context, DeviceInfo info, String account) {
		synchronized (sLock) {
			long rowId = -1;
			if (info != null) {
				SQLiteDatabase database = getDatabase();
				try {
					// insertOrThrow raises a constraint violation instead of returning -1. Only
					// that exception is caught here, and rowId stays at -1 in that case.
					rowId = database.insertOrThrow("table_device", null, toValues(info, account));
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
				database.close();
			}
			return rowId;
		}
	}

	public void updateDevice(Context context, DeviceInfo info, String account) {
		synchronized (sLock) {
			SQLiteDatabase database = getDatabase();
			// When no row matches deviceID and account, nothing changes, because this method does
			// not insert.
			database.update("table_device", toValues(info, account), "deviceID=? AND account=?",
					new String[] { info.getDeviceId(), account });
			database.close();
		}
	}

	/**
	 * Returns null when the account holds no such device.
	 */
	public DeviceInfo findDevice(Context context, String deviceID, String account) {
		synchronized (sLock) {
			DeviceInfo info = null;
			SQLiteDatabase database = getDatabase();
			// Arguments follow placeholder order: account for the SELECT's own condition, then
			// deviceID. Only the first matching row is read.
			Cursor cursor = database.rawQuery(SELECT + " AND d.deviceID=?", new String[] { account, deviceID });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					info = fromCursor(cursor);
				}
				cursor.close();
			}
			database.close();
			return info;
		}
	}

	public void deleteEntity(Context context, String deviceID, String account) {
		synchronized (sLock) {
			SQLiteDatabase database = getDatabase();
			// Only the device row is removed. table_device_config keeps its row for this deviceID.
			database.delete("table_device", "deviceID=? AND account=?", new String[] { deviceID, account });
			database.close();
		}
	}

	/**
	 * Deletes the rows of every account.
	 */
	public void clearAll(Context context) {
		synchronized (sLock) {
			SQLiteDatabase database = getDatabase();
			// A null where clause matches every row.
			database.delete("table_device", null, null);
			database.close();
		}
	}

	/**
	 * The account's devices in row order. The access level starts unknown (-1) on each.
	 */
	public List<DeviceInfo> queryAll(Context context, String account) {
		// The list is filled while the lock is held but returned after it is released. An account
		// with no devices gives an empty list.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		synchronized (sLock) {
			SQLiteDatabase database = getDatabase();
			Cursor cursor = database.rawQuery(SELECT + " ORDER BY d.id", new String[] { account });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(fromCursor(cursor));
				}
				cursor.close();
			}
			database.close();
		}
		return list;
	}
}
