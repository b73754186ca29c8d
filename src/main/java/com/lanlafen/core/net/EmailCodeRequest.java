/*
 * Requests an email verification code without an authorization header. requestEmailCode keeps the
 * Context and listener and starts a RequestTask. sendRequest runs on the worker thread, adds the
 * locale's language to email and appKey, and calls postJson, so lastResponse is updated too. On
 * the main thread, code 0 hands data.captcha to onCaptcha and other codes go to onError.
 */
package com.lanlafen.core.net;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class EmailCodeRequest extends BaseNetRequest {
    public interface EmailCodeListener {
        public void onCaptcha(int captcha);
        public void onError(int err);
    }

    class EmailCodeParams extends RequestParams {
        String email;
        String appKey;
    }

    /**
     * Held because sendRequest reads the locale from it on the worker thread, once per attempt.
     */
    Context context;
    EmailCodeListener listener;

    @Override
    protected void onResponse(JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("body");
            int code = body.getInt("code");
            if (code == 0) {
                JSONObject data = body.getJSONObject("data");
                // The value is read as an int, so leading zeros are not kept.
                int captcha = data.getInt("captcha");
                listener.onCaptcha(captcha);
            } else {
                listener.onError(code);
            }
        } catch (Exception ex) {
            listener.onError(-1);
        }
    }

    @Override
    protected String sendRequest(RequestParams req) {
        EmailCodeParams params = (EmailCodeParams) req;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", params.email);
        map.put("appKey", params.appKey);
        map.put("language", context.getResources().getConfiguration().locale.getLanguage());
        return postJson(map, "api/user/getEmailCode");
    }

    public void requestEmailCode(Context context, String email, String appKey, EmailCodeListener listener) {
        this.context = context;
        this.listener = listener;
        EmailCodeParams params = new EmailCodeParams();
        params.email = email;
        params.appKey = appKey;
        new RequestTask(params, new WeakReference<>(this)).start();
    }
}
