/*
 * Removes one device from the account. deleteDevice saves the listener and starts a RequestTask
 * that posts deviceId with the authorization header to api/device/delete. On the main thread, code
 * 0 calls onSuccess, another code calls onError with that code, and a reply without body or code
 * calls onError(-1).
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class DeleteDeviceRequest extends BaseNetRequest {
    public interface DeleteDeviceListener {
        public void onSuccess();
        public void onError(int err);
    }

    class DeleteDeviceParams extends RequestParams {
        String deviceId;
        String authorization;
    }

    DeleteDeviceListener listener;

    @Override
    protected void onResponse(JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("body");
            int code = body.getInt("code");
            if (code == 0) {
                listener.onSuccess();
            } else {
                listener.onError(code);
            }
        } catch (Exception ex) {
            listener.onError(-1);
        }
    }

    @Override
    protected String sendRequest(RequestParams req) {
        DeleteDeviceParams params = (DeleteDeviceParams) req;

        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", params.deviceId);
        return postJsonWithAuth(map, "api/device/delete", params.authorization);
    }

    public void deleteDevice(String deviceId, String authorization, DeleteDeviceListener listener) {
        // Only one listener is held, so overlapping calls on one object deliver both replies to
        // the last listener.
        this.listener = listener;
        DeleteDeviceParams params = new DeleteDeviceParams();
        params.deviceId = deviceId;
        params.authorization = authorization;
        new RequestTask(params, new WeakReference<>(this)).start();
    }
}
