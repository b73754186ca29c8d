/*
 * Asks the server about a firmware update for one device. checkUpdate saves the listener and
 * starts a RequestTask that posts deviceID, deviceVersion and productID with the authorization
 * header to api/device/checkDeviceUpdate. onResponse then runs on the main thread. Code 0 with all
 * four data fields calls onUpdateAvailable, another code calls onError with that code, and any
 * missing field gives onError(-1).
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CheckUpdateRequest extends BaseNetRequest {
    public interface CheckUpdateListener {
        void onUpdateAvailable(String productId, String deviceId, String currentVersion, String latestVersion);
        void onError(int err);
    }

    class CheckUpdateParams extends RequestParams {
        String deviceId;
        String deviceVersion;
        String productId;
        String authorization;
    }

    CheckUpdateListener listener;

    @Override
    protected void onResponse(JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("body");
            int code = body.getInt("code");
            if (code == 0) {
                JSONObject data = body.getJSONObject("data");
                String deviceId = data.getString("deviceID");
                String deviceVersion = data.getString("deviceVersion");
                String productId = data.getString("productID");
                String targetVersion = data.getString("targetVersion");
                // The listener gets productId first, then deviceId, with deviceVersion as the
                // current version and targetVersion as the latest. The versions are not compared
                // here, so a code 0 reply with all fields always reports an update.
                listener.onUpdateAvailable(productId, deviceId, deviceVersion, targetVersion);
            } else {
                listener.onError(code);
            }
        } catch (Exception ex) {
            // A code 0 reply missing any data field, such as targetVersion, ends here as -1 rather
            // than as an update.
            listener.onError(-1);
        }
    }

    @Override
    protected String sendRequest(RequestParams req) {
        CheckUpdateParams params = (CheckUpdateParams) req;

        HashMap<String, String> map = new HashMap<>();
        map.put("deviceID", params.deviceId);
        map.put("deviceVersion", params.deviceVersion);
        map.put("productID", params.productId);
        return postJsonWithAuth(map, "api/device/checkDeviceUpdate", params.authorization);
    }

    public void checkUpdate(String deviceId, String deviceVersion, String productId, String authorization, CheckUpdateListener listener) {
        this.listener = listener;
        CheckUpdateParams params = new CheckUpdateParams();
        params.deviceId = deviceId;
        params.deviceVersion = deviceVersion;
        params.productId = productId;
        params.authorization = authorization;
        new RequestTask(params, new WeakReference<>(this)).start();
    }
}
