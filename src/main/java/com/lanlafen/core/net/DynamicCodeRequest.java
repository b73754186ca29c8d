/*
 * Requests a dynamic code for the logged-in user from api/user/getDynamicCode with an empty
 * authenticated post, and returns the code with its expiry. send stores the callback and token and
 * starts a RequestTask, sendRequest posts with that token, and onResponse reads the reply.
 * Failures come back as the server's nonzero code, or -1 for an unparsable reply.
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class DynamicCodeRequest extends BaseNetRequest {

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
            // Both code and expiredTime must be present. The expiry is read as a long and passed
            // on unconverted.
            String dynamicCode = data.getString("code");
            long expired = data.getLong("expiredTime");
            callback.onSuccess(dynamicCode, expired);
        } catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        return postJsonWithAuth(new HashMap<String, String>(), "api/user/getDynamicCode", p.token);
    }

    public void send(String token, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.token = token;
        // The task holds this request only weakly, so the caller keeps it alive.
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String token;
    }

    public interface Callback {
        void onError(int code);

        void onSuccess(String code, long expiredTime);

    }
}
