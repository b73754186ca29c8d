/*
 * Keeps the signed-in account's devices in an in-memory map keyed by device id, mirrors changes
 * into the local device store, and queues add, delete and update requests for the server through
 * DeviceRequestQueue. The singleton fills the map from DeviceStore on first use if an account
 * proxy is already set. It also starts a background loop that asks for device status once more
 * than a minute has passed since the last refresh. Most methods do nothing, or return empty or
 * null, while there is no proxy or the account is empty. waitForResponse and handleResponse work
 * as a pair: the first arms a timer and a pending id, and the second clears them when that
 * device's status arrives and reports the result to the listener.
 */
package com.lanlafen.core.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlafen.core.JNat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManager implements Runnable {

    /**
     * Receives the outcome of a waitForResponse call: onTimeout when the timer fires first, or
     * onResponse with success meaning state 1 and the level passed through unchanged.
     */
    public interface OperationListener {
        void onTimeout();
        void onResponse(boolean bSuccess, int level);
    }

    /**
     * Supplies the current account and Android context; getInstance reads it once to load the map,
     * and most other methods read it again on each call.
     */
    public interface AccountProxy {
        String getAccount();
        Context getContext();
    }

    /**
     * Assigned only as the last step of creation, after the map is loaded and the polling thread
     * has started.
     */
    private static volatile DeviceManager instance = null;
    private static AccountProxy accountProxy = null;

    /**
     * Device id to DeviceInfo; writers lock on DeviceManager.class, the same monitor getInstance
     * uses for creation.
     */
    private HashMap<String, DeviceInfo> devices = new HashMap<String, DeviceInfo>();
    private Thread thread = null;
    private OperationListener callback;
    private Timer timer = null;
    /**
     * Device id whose status reply waitForResponse is waiting for; empty means no wait is in
     * progress.
     */
    private String pendingDeviceId = "";

    private DeviceManager() {
    }

    /**
     * Double-checked creation under the class lock. The map is filled from DeviceStore only if
     * setAccountProxy was called beforehand; a proxy set later leaves the map empty until
     * addDevice or replaceDevices fills it.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    DeviceManager manager = new DeviceManager();
                    if (accountProxy != null) {
                        List<DeviceInfo> deviceInfos = new DeviceStore(accountProxy.getContext()).queryAll(accountProxy.getContext(), accountProxy.getAccount());
                        manager.devices.clear();
                        for (DeviceInfo deviceInfo : deviceInfos) {
                            manager.devices.put(deviceInfo.getDeviceId(), deviceInfo);
                        }
                    }
                    manager.thread = new Thread(manager);
                    manager.thread.start();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public static void setAccountProxy(AccountProxy proxy) {
        accountProxy = proxy;
    }

    /**
     * Adds a device only when the store has no row for this id and account. It inserts the row,
     * records the row id on the info, puts the info in the map, queues an add request and asks for
     * the new device's status; a duplicate is only logged. When the queue's add later succeeds, it
     * calls this again with the same device, which then finds the existing row and only logs.
     */
    public void addDevice(DeviceInfo info) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        DeviceStore store = new DeviceStore(context);
        DeviceInfo dev = store.findDevice(context, info.getDeviceId(), accountProxy.getAccount());
        if (dev == null) {
            long rowId = store.insertDevice(context, info, accountProxy.getAccount());
            info.setRowId((int)rowId);
            synchronized (DeviceManager.class) {
                devices.put(info.getDeviceId(), info);
            }
            DeviceRequest request = new DeviceRequest();
            request.requestData = info.toRequestData();
            // 0 = add
            request.operate = 0;
            DeviceRequestQueue.getInstance().enqueue(request);
            List<String> deviceIds = new ArrayList<String>();
            deviceIds.add(info.getDeviceId());
            JNat.getInstance().getDeviceStatus(deviceIds);
        } else {
            Log.e("DeviceManager", "error addDevice device:" + info.getDeviceId() + " already exist");
        }
    }

    /**
     * Looks up the in-memory map, so a device present only in the store is not deleted.
     */
    public void deleteDevice(String deviceId) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        DeviceInfo dev = devices.get(deviceId);
        if (dev != null) {
            synchronized (DeviceManager.class) {
                devices.remove(deviceId);
            }
            // The store row is removed and a delete request is queued only after the map entry is
            // gone; the request carries the data of the info that was in the map.
            DeviceStore store = new DeviceStore(context);
            store.deleteEntity(context, dev.getDeviceId(), accountProxy.getAccount());

            DeviceRequest request = new DeviceRequest();
            request.requestData = dev.toRequestData();
            // 1 = delete
            request.operate = 1;
            DeviceRequestQueue.getInstance().enqueue(request);
        } else {
            Log.e("DeviceManager", "error deleteDevice device:" + deviceId + " not in maps");
        }
    }

    /**
     * Returns null both when no account is set and when the id is unknown.
     */
    public DeviceInfo getDevice(String deviceId) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return null;
        DeviceInfo deviceInfo = null;
        synchronized (DeviceManager.class) {
            deviceInfo = devices.get(deviceId);
            if (deviceInfo != null) {
                return deviceInfo;
            }
        }
        return null;

    }

    /**
     * Reads the cloud token row for this device under the current account straight from
     * CloudTokenDao; the device map is not consulted.
     */
    public CloudTokenInfo getDeviceEntity(String deviceId) {

        Context context = accountProxy.getContext();
        CloudTokenDao dao =  new CloudTokenDao(context);
        return dao.findToken(context, deviceId, accountProxy.getAccount());
    }

    /**
     * Replaces any earlier wait. The old timer is cancelled and the old listener overwritten, so
     * that listener gets neither callback. Then the pending id is set, the timeout timer is armed
     * and a status query is sent. The pending id must be set before getDeviceStatus, so that a
     * fast reply reaches handleResponse with a matching id.
     */
    public synchronized void waitForResponse(String deviceId, OperationListener listener, long timeout) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {

        }
        callback = listener;
        List<String> deviceIds = new ArrayList<String>();
        deviceIds.add(deviceId);
        pendingDeviceId = deviceId;
        // The timer is captured so the task can tell whether it is still current; a later
        // waitForResponse replaces timer and handleResponse nulls it, and in both cases the task
        // does nothing.
        final Timer waitTimer = new Timer();
        timer = waitTimer;
        // Clearing the pending id makes a reply arriving after the timeout return false from
        // handleResponse. The callback itself is kept, and runs on the main thread like
        // onResponse, since the screens show toasts and dialogs from it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DeviceManager.this) {
                    if (timer != waitTimer)
                        return;
                    pendingDeviceId = "";
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OperationListener current = null;
                        synchronized (DeviceManager.this) {
                            // Checked again on the main thread, because handleResponse or a new
                            // wait may have run between the post and this runnable.
                            if (timer == waitTimer)
                                current = callback;
                        }
                        if (current != null) {
                            current.onTimeout();
                        }
                    }
                });
            }
        }, timeout);
        JNat.getInstance().getDeviceStatus(deviceIds);
    }

    /**
     * Copies the map's values under the lock and sorts the copy by DeviceInfo's own ordering, so
     * callers can iterate the result while the map changes.
     */
    public List<DeviceInfo> getSortedDevices() {
        List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return deviceInfos;

        synchronized (DeviceManager.class) {
            Iterator iter = devices.keySet().iterator();
            while (iter.hasNext()) {
                String deviceId = (String)iter.next();
                deviceInfos.add(devices.get(deviceId));
            }
        }
        Collections.sort(deviceInfos);
        return deviceInfos;
    }

    /**
     * Returns the values in HashMap iteration order, which is unspecified and can shift as entries
     * are added or removed.
     */
    public List<DeviceInfo> getDeviceList() {
        List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return deviceInfos;

        for(Iterator<String> iterator = devices.keySet().iterator(); iterator.hasNext(); ) {
            String deviceId = iterator.next();
            deviceInfos.add(devices.get(deviceId));
        }
        return deviceInfos;
    }

    /**
     * Position of the id in the map's key iteration order, which matches getDeviceList while the
     * map is unchanged; -1 when the id is not found or there is no account.
     */
    public int indexOfDevice(String deviceId) {
        List<DeviceInfo> deviceInfos = DeviceManager.getInstance().getDeviceList();
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return -1;

        int index = 0;
        for(Iterator<String> iterator = devices.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (devices.get(key).getDeviceId().equals(deviceId))
                return index;
            index++;
        }
        return -1;
    }

    /**
     * With inCloud true it first asks JNat to sync the device list. It then requests status for
     * every known device, stamping the refresh time in UserPrefs first so the run loop waits
     * another minute. It returns JNat's result, or false with no proxy or no devices; an empty
     * account gives an empty sorted list, so also false.
     */
    public boolean refreshDeviceStatus(boolean inCloud) {
        if (accountProxy == null)
            return false;

        if (inCloud) {
            JNat.getInstance().syncDeviceList();
        }
        List<DeviceInfo> deviceInfoList = getSortedDevices();
        if (deviceInfoList.size() > 0) {
            List<String> deviceIds = new ArrayList<String>();
            for (DeviceInfo info : deviceInfoList) {
                deviceIds.add(info.getDeviceId());
            }
            Log.e("DeviceManager", "refresh device status");
            UserPrefs.getInstance().setRefreshDeviceStatusTime(accountProxy.getContext(), System.currentTimeMillis());
            return JNat.getInstance().getDeviceStatus(deviceIds);
        }
        return false;
    }

    /**
     * Deletes the cloud token row by its token id if one exists for this device and account; the
     * device map is untouched.
     */
    public void removeDeviceEntity(String deviceId) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        CloudTokenDao dao =  new CloudTokenDao(context);
        CloudTokenInfo entity = dao.findToken(context, deviceId, accountProxy.getAccount());
        if (entity != null) {
            dao.deleteById(entity.getTokenId());
        }
    }

    /**
     * Runs under the instance lock. A reply for another device, or one arriving after a timeout
     * has cleared the pending id, returns false. On a match the timer is cancelled before
     * onResponse, so onTimeout cannot follow. The listener runs on the caller's thread here, not
     * on the main thread as onTimeout does. For example, state 1 with level 3 gives
     * onResponse(true, 3), and state 0 gives onResponse(false, 3).
     */
    public synchronized boolean handleResponse(String deviceId, int state, int level) {
        boolean bHandled = false;
        if (deviceId.equals(pendingDeviceId)) {
            pendingDeviceId = "";
            do {
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (Exception e) {
                }
            } while(false);
            pendingDeviceId = "";
            bHandled = true;

            if (callback != null) {
                callback.onResponse(state == 1, level);
            }
        }
        return bHandled;
    }

    /**
     * Changes only the in-memory DeviceInfo; the state is not persisted, and unknown ids are
     * ignored.
     */
    public void setDeviceState(String deviceId, int state) {
        DeviceInfo info = devices.get(deviceId);
        if (info != null)
            info.setState(state);
    }

    /**
     * An expiry of 0 is ignored. Otherwise the value is saved to DeviceConfigStore even when the
     * id is not in the map.
     */
    public void setDeviceExpiry(String deviceId, long expiry) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        if (expiry == 0) return;
        DeviceInfo info = devices.get(deviceId);
        if (info != null) {
            info.setExpiry(expiry);
        }
        Context context = accountProxy.getContext();
        new DeviceConfigStore(context).saveExpiry(context, deviceId, expiry);
    }

    /**
     * Like setDeviceState, this touches memory only and ignores unknown ids.
     */
    public void setDeviceLevel(String deviceId, int level) {
        DeviceInfo info = devices.get(deviceId);
        if (info != null)
            info.setLevel(level);
    }

    /**
     * Polling loop for the thread that getInstance starts. Every 10 seconds it compares the last
     * refresh time in UserPrefs with now and refreshes once more than 60 seconds have passed. For
     * example, after a refresh at t=0 the checks at 10 to 60 seconds do nothing, and the refresh
     * at about 70 seconds goes ahead. The loop never exits; an interrupt is only printed.
     */
    public void run() {
        while (true) {
            if (accountProxy != null && !("".equals(accountProxy.getAccount()))) {
                long recs = UserPrefs.getInstance().getRefreshDeviceStatusTime(accountProxy.getContext());
                if (System.currentTimeMillis() - recs > 60000)
                    refreshDeviceStatus(false);
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the map entry if there is one and always saves the flag to DeviceConfigStore.
     * replaceDevices calls this after emptying the map, so in that case only the saved flag is
     * written.
     */
    public void setDeviceFlag(String deviceId, boolean flag) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        DeviceInfo info = devices.get(deviceId);
        if (info != null) {
            info.setFlag(flag);
        }
        Context context = accountProxy.getContext();
        new DeviceConfigStore(context).saveFlag(context, deviceId, flag);
    }

    /**
     * Unlike expiry, flag and value, the app type is written into the device row itself, and only
     * for a device in the map; no server request is queued.
     */
    public void setDeviceMode(String deviceId, int appType) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        DeviceInfo info = devices.get(deviceId);
        if (info != null) {
            info.setAppType(appType);
            DeviceStore store = new DeviceStore(context);
            store.updateDevice(context, info, accountProxy.getAccount());
        }
    }

    /**
     * A value of 0 is ignored, as with expiry; the save to DeviceConfigStore happens whether or
     * not the device is mapped.
     */
    public void setDeviceValue(String deviceId, long value) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        if (value == 0) return;
        DeviceInfo info = devices.get(deviceId);
        if (info != null)
            info.setValue(value);
        Context context = accountProxy.getContext();
        new DeviceConfigStore(context).saveValue(context, deviceId, value);
    }

    /**
     * Rebuilds the store and the map from a new list. The store is cleared, the old map is copied
     * aside and emptied, and each new device is inserted. The store is then read back, and each
     * row takes level, state, app type, value and expiry from its old map entry, while a device
     * absent from the old map keeps what the store returned. A null list inserts nothing, and no
     * server requests are queued.
     */
    public void replaceDevices(List<DeviceInfo> deviceInfos) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        DeviceStore dao = new DeviceStore(context);
        dao.clearAll(context);
        HashMap<String, DeviceInfo> deviceMaps = new HashMap<String, DeviceInfo>();
        synchronized (DeviceManager.class) {
            deviceMaps.putAll(devices);
            devices.clear();
        }
        if (deviceInfos != null) {
            for (DeviceInfo deviceInfo : deviceInfos) {
                setDeviceFlag(deviceInfo.getDeviceId(), deviceInfo.getFlag());
                dao.insertDevice(context, deviceInfo, accountProxy.getAccount());
            }
        }
        List<DeviceInfo> deviceInfoList = dao.queryAll(context, accountProxy.getAccount());
        for (DeviceInfo deviceInfo : deviceInfoList) {
            if (deviceMaps.containsKey(deviceInfo.getDeviceId())) {
                deviceInfo.setLevel(deviceMaps.get(deviceInfo.getDeviceId()).getLevel());
                deviceInfo.setState(deviceMaps.get(deviceInfo.getDeviceId()).getState());
                deviceInfo.setAppType(deviceMaps.get(deviceInfo.getDeviceId()).getAppType());
                deviceInfo.setValue(deviceMaps.get(deviceInfo.getDeviceId()).getValue());
                deviceInfo.setExpiry(deviceMaps.get(deviceInfo.getDeviceId()).getExpiry());
            }
            synchronized (DeviceManager.class) {
                devices.put(deviceInfo.getDeviceId(), deviceInfo);
            }
        }
        deviceMaps.clear();
    }

    /**
     * Only a device already in the map is updated. The passed object replaces the map entry, the
     * row is updated, and an update request is queued.
     */
    public void updateDevice(DeviceInfo info) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        DeviceInfo dev = devices.get(info.getDeviceId());
        if (dev == null) {
            return;
        }
        synchronized (DeviceManager.class) {
            devices.put(info.getDeviceId(), info);
        }
        DeviceStore store = new DeviceStore(context);
        store.updateDevice(context, info, accountProxy.getAccount());

        DeviceRequest request = new DeviceRequest();
        request.requestData = info.toRequestData();
        // 2 = update
        request.operate = 2;
        DeviceRequestQueue.getInstance().enqueue(request);
    }

    /**
     * Upserts the cloud token row for this device and account: an existing row is overwritten
     * field by field, otherwise a new one is inserted. In both cases the mark is reset to empty.
     * The expiry parameter is stored through setCloudTokenExpiredTime and tokenExpiry through
     * setCloudExpiredTime.
     */
    public void saveDeviceEntity(String deviceId, int state, String bucketService, String bucketName, String accessId, String accessToken,
                                 String securityToken, long expiry, long tokenExpiry, int level) {
        if (accountProxy == null || "".equals(accountProxy.getAccount()))
            return;
        Context context = accountProxy.getContext();
        CloudTokenDao dao = new CloudTokenDao(context);
        CloudTokenInfo entity = dao.findToken(context, deviceId, accountProxy.getAccount());
        if (entity != null) {
            entity.setCloudMark("");
            entity.setCloudState(state);
            entity.setBucketService(bucketService);
            entity.setBucketName(bucketName);
            entity.setCloudAccessId(accessId);
            entity.setCloudAccessToken(accessToken);
            entity.setCloudSecurityToken(securityToken);
            entity.setCloudExpiredTime(tokenExpiry);
            entity.setCloudTokenExpiredTime(expiry);
            entity.setCloudLevel(level);
            dao.updateToken(context, entity, accountProxy.getAccount());
        } else {
            entity = new CloudTokenInfo();
            entity.setDeviceId(deviceId);
            entity.setCloudMark("");
            entity.setCloudState(state);
            entity.setBucketService(bucketService);
            entity.setBucketName(bucketName);
            entity.setCloudAccessId(accessId);
            entity.setCloudAccessToken(accessToken);
            entity.setCloudSecurityToken(securityToken);
            entity.setCloudExpiredTime(tokenExpiry);
            entity.setCloudTokenExpiredTime(expiry);
            entity.setCloudLevel(level);
            dao.insertToken(context, entity, accountProxy.getAccount());
        }
    }

    /**
     * Stores the recent file data string with the current time on an existing token row; if there
     * is no row, nothing is saved.
     */
    public void updateCloudToken( String deviceId, String recentFileDatas ){
        Log.e("qq", "updateDeviceCloudTokenRecentDatas:" + recentFileDatas);
        Context context = accountProxy.getContext();
        CloudTokenDao dao = new CloudTokenDao(context);
        CloudTokenInfo entity = dao.findToken(context, deviceId, accountProxy.getAccount());
        if (entity != null) {
            entity.setRecentFileDatas(recentFileDatas);
            entity.setRecentTimestamp(System.currentTimeMillis());
            dao.updateToken(context, entity, accountProxy.getAccount());
        }
    }
}
