/*
 * Stores pending device requests in the requestqueue2 table, one row per request tagged with its
 * account, and returns them sorted by id. Each method opens the database under BaseDao's shared
 * sLock and closes it before releasing the lock.
 */
package com.lanlafen.core.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RequestQueueDao  extends BaseDao {

    public RequestQueueDao(Context context) {
        super(context);
    }

    /**
     * The id column autoincrements, which gives the queue its first-in, first-out order.
     */
    public static String getCreateTableSql() {
        HashMap<String, String> columns = new HashMap<String, String>();
        columns.put("id", "integer PRIMARY KEY AUTOINCREMENT");
        columns.put("requestData", "varchar");
        columns.put("operate", "integer");
        columns.put("account", "varchar");
        return BaseDao.createTableSql("requestqueue2", columns);
    }

    /**
     * Deletes by id alone, whatever the account; an unknown id deletes nothing.
     */
    public void deleteRequest(Context context, int requestId) {
        synchronized (sLock) {
            SQLiteDatabase database = getDatabase();
            database.delete("requestqueue2", "id=?", new String[] { String.valueOf(requestId) } );
            database.close();
        }
    }

    /**
     * The query skips other accounts' rows; sorting happens in Java through
     * DeviceRequest.compareTo, by ascending id, rather than through SQL ORDER BY.
     */
    public List<DeviceRequest> queryRequests(Context context, String account) {
        List<DeviceRequest> requests = new ArrayList<DeviceRequest>();
        synchronized(sLock) {
            SQLiteDatabase database = getDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM requestqueue2 WHERE account=?", new String[] {account});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int requestId = cursor.getInt(cursor.getColumnIndex("id"));
                    String requestData = cursor.getString(cursor.getColumnIndex("requestData"));
                    int operate = cursor.getInt(cursor.getColumnIndex("operate"));
                    DeviceRequest request = new DeviceRequest();
                    request.requestId = requestId;
                    request.requestData = requestData;
                    request.operate = operate;
                    requests.add(request);
                }
                cursor.close();
            }
            database.close();
        }
        Collections.sort(requests);
        return requests;
    }

    /**
     * Returns the new row id, or -1 for a null request or for a constraint failure, which is
     * printed and swallowed.
     */
    public long insertRequest(Context context, DeviceRequest request, String account) {
        long id = -1;
        synchronized(sLock) {
            if (request != null) {
                ContentValues values = new ContentValues();
                values.put("requestData", request.requestData);
                values.put("operate", request.operate);
                values.put("account", account);

                SQLiteDatabase database = getDatabase();
                try {
                    id = database.insertOrThrow("requestqueue2", null, values);
                } catch(SQLiteConstraintException sqle) {
                    sqle.printStackTrace();
                }
                database.close();
            }
        }
        return id;
    }
}
