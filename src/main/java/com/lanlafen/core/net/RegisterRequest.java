/*
 * Registers an account by email, posting the email, the hashed and encrypted password, the app key
 * and a registration type to api/user/register without an auth token. The reply becomes onSuccess
 * for code 0, or onError with the server code, or -1 when it cannot be parsed. The callback is an
 * instance field that a later send replaces.
 */
package com.lanlafen.core.net;

import com.lanlafen.core.digest.DigestUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterRequest extends BaseNetRequest {

    Callback callback;

    @Override
    protected void onResponse(JSONObject resObj)  {
        try {
            JSONObject body = resObj.getJSONObject("body");
            int code = body.getInt("code");
            if (code != 0){
                callback.onError(code);
                return;
            }
            callback.onSuccess();
        }catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams param) {
        RequestParams p = (RequestParams) param;
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("email", p.email);
        // This uses the same md5-then-encrypt steps as the epassword in LoginRequest.
        mParams.put("epassword", encrypt(DigestUtil.md5(p.password)));
        mParams.put("appKey", p.appKey);
        // The registration type is always "1", the same value LoginRequest sends as loginType for
        // email accounts.
        mParams.put("registerType", "1");
        return postJson(mParams, "api/user/register");
    }

    public void send(String account, String password, String appKey,Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.email = account;
        p.password = password;
        p.appKey = appKey;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String email;
        String password;
        String appKey;
    }

    public interface Callback{
        void onError(int code);
        void onSuccess();

    }
}
