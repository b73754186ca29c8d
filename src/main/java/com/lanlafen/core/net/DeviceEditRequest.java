/*
 * Updates a device's name, password and type by posting them with its id to api/device/edit under
 * the caller's token, then reduces the reply to onSuccess for code 0 or onError. send fills
 * RequestParams and starts a RequestTask, and sendRequest builds the string map from them. A reply
 * that cannot be parsed gives onError(-1).
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class DeviceEditRequest extends BaseNetRequest {

    Callback callback;

    @Override
    protected void onResponse(JSONObject resObj) {
        try {
            JSONObject body = resObj.getJSONObject("body");
            int code = body.getInt("code");
            if (code != 0) {
                callback.onError(code);
                return;
            }
          // No data object is read, so success carries no updated values back.
          callback.onSuccess();
        } catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("deviceId", p.deviceId);
        mParams.put("deviceName", p.deviceName);
        // The password is encrypted before posting, and deviceType is sent as decimal text, e.g. 3
        // becomes "3".
        mParams.put("password", encrypt(p.password));
        mParams.put("deviceType", String.valueOf(p.deviceType));
        return postJsonWithAuth(mParams, "api/device/edit", p.token);
    }

    /**
     * All four fields are posted on every call; no path leaves one out of the map.
     */
    public void send(String deviceId,String deviceName,String password,int deviceType,String token, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.deviceId = deviceId;
        p.deviceName = deviceName;
        p.password = password;
        p.deviceType = deviceType;
        p.token = token;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String deviceId;
        String deviceName;
        String password;
        int deviceType;
        String token;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess();
    }
}
