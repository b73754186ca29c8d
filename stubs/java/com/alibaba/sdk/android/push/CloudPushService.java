// Stand-in for the Alibaba Cloud push SDK (not on Maven Central): the push channel of this app
// install, with the members the app calls. There is no push server here; registering gives the
// install a device id, and binding links that id to an account. Callbacks answer at once.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private int logLevel;
    private String deviceId;
    private String account;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    /** Registers this install with the push channel; the new device id is handed to onSuccess. */
    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    /** The id register gave this install, or null before it. */
    public synchronized String getDeviceId() {
        return deviceId;
    }

    /** Links the registered device to an account, so that pushes for the account reach it. */
    public synchronized void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("not_registered", "register the device before binding an account");
            return;
        }
        this.account = account;
        callback.onSuccess(account);
    }

    public synchronized void unbindAccount(CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("not_registered", "register the device before unbinding an account");
            return;
        }
        account = null;
        callback.onSuccess(deviceId);
    }
}
