/*
 * Posts a device id, name, encrypted password, share code and permission type to api/device/addto
 * under the caller's token, and reduces the reply to success or an error code. send copies its
 * arguments into a RequestParams and starts a RequestTask. sendRequest turns those params into a
 * string map. onResponse reads the body code. The callback is kept in an instance field that
 * onResponse reads, so a second send on one instance before the first reply replaces the callback
 * for both replies.
 */
package com.lanlafen.core.net;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class AddSharedDeviceRequest extends BaseNetRequest{

    Callback callback;

    @Override
    protected void onResponse(JSONObject resObj) {
        try {
            JSONObject body = resObj.getJSONObject("body");
            int code = body.getInt("code");
            // A nonzero body code is passed on unchanged. -1 is reserved for a reply that cannot
            // be parsed, such as one without a body object.
            if (code != 0) {
                callback.onError(code);
                return;
            }
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        // The cast expects the params object built in send; any other RequestParams subtype would
        // throw ClassCastException.
        RequestParams p = (RequestParams) params;
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("deviceId", p.deviceId);
        mParams.put("deviceName", p.deviceName);
        // Only the password goes through encrypt; the share code and ids are sent as given.
        mParams.put("password", encrypt(p.password));
        mParams.put("shareCode", p.shareCode);
        // The map holds only strings, so the int permission type is sent as its decimal text, e.g.
        // 2 becomes "2".
        mParams.put("permissionType", String.valueOf(p.permissionType));
        // only the parameter names are logged, the values hold the password and share code
        Log.e("BaseNetRequest", "share add device" + mParams.keySet().toString());
        return postJsonWithAuth(mParams, "api/device/addto", p.token);
    }

    public void send(String deviceId,String deviceName,String password,int deviceType,String shareCode,int permissionType,String token, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.deviceId = deviceId;
        p.deviceName = deviceName;
        p.password = password;
        p.deviceType = deviceType;
        p.shareCode = shareCode;
        p.permissionType = permissionType;
        p.token = token;
        // The task gets only a weak reference to this request, so it does not by itself keep the
        // request or its callback field alive.
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }


    private class RequestParams extends BaseNetRequest.RequestParams {
        String deviceId;
        String deviceName;
        String password;
        int deviceType;
        String shareCode;
        int permissionType;
        String token;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess();

    }
}
