/*
 * Removes a shared device for another client by posting the device id and forClientId to
 * api/device/deleteto under the caller's token. The reply becomes onSuccess for body code 0,
 * onError with the server's code otherwise, or onError(-1) when it cannot be parsed. As in the
 * other requests, the callback is an instance field that a second send overwrites.
 */
package com.lanlafen.core.net;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class DeleteSharedDeviceRequest extends BaseNetRequest{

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
        // Both ids are sent as given, with no encryption.
        mParams.put("forClientId", p.forClientId);

        Log.e("BaseNetRequest", "share delete device" + mParams.toString());
        return postJsonWithAuth(mParams, "api/device/deleteto", p.token);
    }

    /**
     * The arguments come as forClientId and then deviceId, so swapping them at a call site would
     * post the two ids under the wrong keys.
     */
    public void send(String forClientId,String deviceId,String token, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.forClientId = forClientId;
        p.deviceId = deviceId;
        p.token = token;
        // The weak reference leaves this request's lifetime to the caller.
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String forClientId;
        String deviceId;
        String token;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess();

    }
}
