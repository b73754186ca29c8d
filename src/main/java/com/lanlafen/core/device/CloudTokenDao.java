/*
 * Stores cloud token records in table_cloud_token3. Every method takes the shared sLock, opens its
 * own connection through getDatabase and closes it before returning, so calls from any thread run
 * one at a time. findToken reads a row into a CloudTokenInfo, insertToken adds one, updateToken
 * overwrites the rows for a device and account, and deleteById removes one row by its id key.
 */
package com.lanlafen.core.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class CloudTokenDao extends BaseDao {

	/**
	 * Column order in the SQL follows HashMap iteration order, not the order of the put calls.
	 * Under SQLite type-name rules, the "long" columns get NUMERIC affinity and "varchar" gets
	 * TEXT.
	 */
	public static String getCreateTableSql() {
		HashMap<String, String> items = new HashMap<String, String>();
		// AUTOINCREMENT keeps SQLite from reusing an id even after deleteById removes the row.
		items.put("id", "integer PRIMARY KEY AUTOINCREMENT");
		items.put("deviceID", "varchar");
		items.put("bucketService", "varchar");
		items.put("bucketName", "varchar");
		items.put("cloudState", "integer");
		items.put("cloudMark", "varchar");
		items.put("cloudAccessID", "varchar");
		items.put("cloudAccessToken", "varchar");
		items.put("cloudSecurityToken", "varchar");
		items.put("cloudExpiredTime", "long");
		items.put("cloudTokenExpiredTime", "long");
		items.put("cloudLevel", "integer");
		items.put("recentFileDatas", "varchar");
		items.put("recentTimestamp", "long");
		items.put("account", "varchar");
		return createTableSql("table_cloud_token3", items);
	}

	public CloudTokenDao(Context context) {
		super(context);
	}

	/**
	 * Returns null when no row matches. Nothing in the schema keeps deviceID and account unique,
	 * and only the first returned row is read. The account column is not copied into the result.
	 */
	public CloudTokenInfo findToken(Context context, String deviceID,
			String account) {
		synchronized (sLock) {
			CloudTokenInfo tokenInfo = null;
			SQLiteDatabase database = getDatabase();
			Cursor cursor = database
                    .rawQuery(
                            "SELECT * FROM table_cloud_token3 WHERE " +
                                    "deviceID=? AND account=?",
                            new String[] { deviceID, account });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int tokenID = cursor.getInt(cursor.getColumnIndex("id"));
					String dID = cursor.getString(cursor
							.getColumnIndex("deviceID"));
					String bucketService = cursor.getString(cursor
							.getColumnIndex("bucketService"));

					String bucketName = cursor.getString(cursor
							.getColumnIndex("bucketName"));

					int cloudState = cursor.getInt(cursor
							.getColumnIndex("cloudState"));

					String cloudMark = cursor.getString(cursor
							.getColumnIndex("cloudMark"));

					String accessID = cursor.getString(cursor
							.getColumnIndex("cloudAccessID"));

					String accessToken = cursor.getString(cursor
							.getColumnIndex("cloudAccessToken"));

					String securityToken = cursor.getString(cursor
							.getColumnIndex("cloudSecurityToken"));

					long cloudExpiredTime = cursor.getLong(cursor
							.getColumnIndex("cloudExpiredTime"));
					long cloudTokenExpiredTime = cursor.getLong(cursor
							.getColumnIndex("cloudTokenExpiredTime"));
					int cloudLevel = cursor.getInt(cursor
							.getColumnIndex("cloudLevel"));

					String recentFileDatas = cursor.getString(cursor.getColumnIndex("recentFileDatas"));
					long recentTimestamp=cursor.getLong(cursor.getColumnIndex("recentTimestamp"));

					tokenInfo = new CloudTokenInfo();
					tokenInfo.setTokenId(tokenID);
					tokenInfo.setDeviceId(dID);
					tokenInfo.setBucketService(bucketService);
					tokenInfo.setBucketName(bucketName);
					tokenInfo.setCloudState(cloudState);
					tokenInfo.setCloudMark(cloudMark);
					tokenInfo.setCloudAccessId(accessID);
					tokenInfo.setCloudAccessToken(accessToken);
					tokenInfo.setCloudSecurityToken(securityToken);
					tokenInfo.setCloudExpiredTime(cloudExpiredTime);
					tokenInfo.setCloudTokenExpiredTime(cloudTokenExpiredTime);
					tokenInfo.setCloudLevel(cloudLevel);
					tokenInfo.setRecentFileDatas(recentFileDatas);
					tokenInfo.setRecentTimestamp(recentTimestamp);
				}
				// The cursor and the connection are closed on both the found and not-found paths.
				cursor.close();
			}
			database.close();
			return tokenInfo;
		}
	}

	/**
	 * Only updates: when no row has this deviceID and account, nothing is written and no error is
	 * raised, so new records go through insertToken. Every matching row is overwritten.
	 */
	public void updateToken(Context context, CloudTokenInfo token, String account) {
		synchronized (sLock) {

			ContentValues contentValues = new ContentValues();
			contentValues.put("deviceID", token.getDeviceId());
			contentValues.put("bucketService", token.getBucketService());
			contentValues.put("bucketName", token.getBucketName());
			contentValues.put("cloudState", token.getCloudState());
			contentValues.put("cloudMark", token.getCloudMark());
			contentValues.put("cloudAccessID", token.getCloudAccessId());
			contentValues.put("cloudAccessToken", token.getCloudAccessToken());
			contentValues.put("cloudSecurityToken",
					token.getCloudSecurityToken());
			contentValues
					.put("cloudExpiredTime", token.getCloudExpiredTime());
			contentValues.put("cloudTokenExpiredTime",
					token.getCloudTokenExpiredTime());
			contentValues.put("cloudLevel", token.getCloudLevel());

			// A recentTimestamp of 0 or less leaves the stored recent-file list and its timestamp
			// untouched, so a token whose recent fields were never set cannot wipe them.
			if(token.getRecentTimestamp()>0){
				contentValues.put("recentFileDatas", token.getRecentFileDatas());
				contentValues.put("recentTimestamp", token.getRecentTimestamp());
			}
			contentValues.put("account", account);
			SQLiteDatabase database = getDatabase();
			try {
				// The account filter keeps records of different accounts on the same device apart.
				database.update("table_cloud_token3", contentValues,
						"deviceID=?  AND account=?", new String[] {
								token.getDeviceId(), account });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
			database.close();
		}
	}

	/**
	 * Returns the new row id, or -1 when token is null or the insert breaks a constraint. Unlike
	 * updateToken, it always writes the recent-file fields.
	 */
	public long insertToken(Context context, CloudTokenInfo token, String account) {
		synchronized (sLock) {
			long tokenID = -1;
			if (token != null) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("deviceID", token.getDeviceId());
				contentValues.put("bucketService", token.getBucketService());
				contentValues.put("bucketName", token.getBucketName());
				contentValues.put("cloudState", token.getCloudState());
				contentValues.put("cloudMark", token.getCloudMark());
				contentValues.put("cloudAccessID", token.getCloudAccessId());
				contentValues.put("cloudAccessToken",
						token.getCloudAccessToken());
				contentValues.put("cloudSecurityToken",
						token.getCloudSecurityToken());
				contentValues.put("cloudExpiredTime",
						token.getCloudExpiredTime());
				contentValues.put("cloudTokenExpiredTime",
						token.getCloudTokenExpiredTime());
				contentValues.put("cloudLevel", token.getCloudLevel());
				contentValues.put("recentFileDatas", token.getRecentFileDatas());
				contentValues.put("recentTimestamp", token.getRecentTimestamp());
				contentValues.put("account", account);
				SQLiteDatabase database = getDatabase();

				try {
					// insertOrThrow raises on failure rather than returning -1, so the catch
					// leaves tokenID at -1 for constraint failures.
					tokenID = database.insertOrThrow("table_cloud_token3",
							null, contentValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
				database.close();
			}
			return tokenID;
		}
	}

	/**
	 * id is the primary key that findToken puts into tokenID.
	 */
	public void deleteById(int id) {
		synchronized (sLock) {
			SQLiteDatabase database = getDatabase();
			database.delete("table_cloud_token3", "id=?",
					new String[] { String.valueOf(id) });
			database.close();
		}
	}

}
