/*
 * Confirms a QR-code login by posting the app key and a temporary token to
 * api/user/qrcodeTokenLogin, authenticated with the account token already held. The reply is
 * reduced to onSuccess for body code 0, or onError with the server code, or -1 when it cannot be
 * parsed. send must run first so that sendRequest receives its RequestParams.
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class QrCodeLoginRequest extends BaseNetRequest {

    Callback callback;

    public interface Callback {
        void onError(int code);
        void onSuccess();
    }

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
        mParams.put("appKey", p.appKey);
        mParams.put("tempToken", p.tempToken);
        // The temporary token travels in the body, while the account token is the auth argument.
        return postJsonWithAuth(mParams, "api/user/qrcodeTokenLogin", p.token);
    }

    /**
     * The argument order is appKey, then tempToken, then the account token aToken.
     */
    public void send(String appKey, String tempToken, String aToken, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.appKey = appKey;
        p.tempToken = tempToken;
        p.token = aToken;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String appKey;
        String tempToken;
        String token;
    }

}
