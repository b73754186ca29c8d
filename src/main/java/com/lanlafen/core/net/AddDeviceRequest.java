/*
 * Adds a device to the signed-in account. addDevice saves the listener and starts a RequestTask;
 * on a worker thread that task calls sendRequest, which posts deviceId, deviceName and the
 * encrypted password with the authorization header. The outcome reaches onResponse on the main
 * thread. Code 0 marks the returned device id in DeviceManager, with true only when the reported
 * "c" equals 1, and then calls onSuccess; any other code goes to onError.
 */
package com.lanlafen.core.net;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import com.lanlafen.core.device.DeviceManager;

public class AddDeviceRequest extends BaseNetRequest {

    private class AddDeviceParams extends RequestParams {
        String deviceId;
        String deviceName;
        String password;
        int extraInt;
        String authorization;
    }

    public interface AddDeviceListener {
        void onSuccess();

        void onError(int err);
    }

    AddDeviceListener listener;

    @Override
    protected void onResponse(JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("body");
            int code = body.getInt("code");
            if (code == 0) {
                JSONObject data = body.getJSONObject("data");
                String deviceId = data.getString("i");
                int coreVersion = data.getInt("c");
                DeviceManager.getInstance().setDeviceFlag(deviceId, coreVersion == 1);
                listener.onSuccess();
            } else {
                listener.onError(code);
            }
        } catch (Exception ex) {
            // Missing body, code or data fields land here, including the {"errcode":999} object
            // the task delivers when no reply parsed, so all of them report -1.
            listener.onError(-1);
        }
    }

    @Override
    protected String sendRequest(RequestParams req) {
        AddDeviceParams params = (AddDeviceParams) req;

        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", params.deviceId);
        map.put("deviceName", params.deviceName);
        // encrypt uses the static cipher set through setCipher, so the password is encrypted here
        // and again inside the whole envelope by postJsonWithAuth.
        map.put("password", encrypt(params.password));
        // the password is left out of the log
        Log.e("BaseNetRequest", "add device " + params.deviceId);
        return postJsonWithAuth(map, "api/device/add", params.authorization);
    }

    public void addDevice(String deviceId, String deviceName,String password, int deviceType, String authorization, AddDeviceListener listener) {
        // A second call on the same object before the first reply replaces this field, so both
        // replies go to the newest listener.
        this.listener = listener;
        AddDeviceParams params = new AddDeviceParams();
        params.deviceId = deviceId;
        params.deviceName = deviceName;
        params.password = password;
        params.extraInt = deviceType; // unused
        params.authorization = authorization;
        new RequestTask(params, new WeakReference<>(this)).start();
    }
}
