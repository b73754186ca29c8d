/*
 * Sets a new password for an email account by posting the email, the hashed and encrypted new
 * password, the app key and a captcha to api/user/resetEmailPassword without an auth token. The
 * reply is reduced to onSuccess for code 0, or onError with the server code, or -1 for an
 * unparsable reply.
 */
package com.lanlafen.core.net;

import com.lanlafen.core.digest.DigestUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ResetEmailPasswordRequest extends BaseNetRequest{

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
        mParams.put("email", p.email);
        // The new password goes through md5 and then encrypt, as at login, so login can compare
        // the same derived value.
        mParams.put("epassword", encrypt(DigestUtil.md5(p.password)));
        mParams.put("appKey", p.appKey);
        // The captcha is posted as given.
        mParams.put("captcha", p.captcha);
        return postJson(mParams, "api/user/resetEmailPassword");
    }

    /**
     * The captcha comes before appKey here, unlike the field order in RequestParams.
     */
    public void send(String email, String password, String captcha,String appKey, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.email = email;
        p.password = password;
        p.captcha = captcha;
        p.appKey = appKey;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String email;
        String password;
        String appKey;
        String captcha;
    }

}
