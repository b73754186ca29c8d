/*
 * Asks api/device/list/version for the current device-list version with an empty authenticated
 * post and passes the integer to onVersion. Unlike DeviceListRequest, a missing version field is
 * not defaulted to 0 here: it throws and ends in onError(-1). A nonzero body code is forwarded
 * unchanged.
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class DeviceVersionRequest extends BaseNetRequest {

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
            JSONObject data = body.getJSONObject("data");
            int version = data.getInt("version");
            callback.onVersion(version);
        } catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        // The request body is an empty map, so the token alone identifies the account.
        return postJsonWithAuth(new HashMap<String, String>(), "api/device/list/version", p.deviceId);
    }

    /**
     * The deviceId argument becomes the auth argument of postJsonWithAuth, so callers pass their
     * token here.
     */
    public void send(String deviceId, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.deviceId = deviceId;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String deviceId;
    }

    public interface Callback {
        void onError(int code);

        void onVersion(int version);
    }

}
