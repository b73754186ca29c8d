/*
 * Deletes the signed-in account. destroyAccount saves the listener and starts a RequestTask whose
 * sendRequest posts to api/user/destroyAccount with the authorization header. onResponse maps code
 * 0 to onSuccess, other codes to onError, and an unreadable reply to onError(-1).
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class DestroyAccountRequest extends BaseNetRequest {
    private class DestroyAccountParams extends RequestParams {
        String authorization;
    }

    public interface DestroyAccountListener {
        void onSuccess();

        void onError(int err);
    }

    DestroyAccountListener listener;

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
        DestroyAccountParams params = (DestroyAccountParams) req;
        HashMap<String, String> map = new HashMap<>();
        // The map is empty, so the body is "{}" and the account is identified only by the
        // authorization header.
        return postJsonWithAuth(map, "api/user/destroyAccount", params.authorization);
    }

    public void destroyAccount(String authorization, DestroyAccountListener listener) {
        this.listener = listener;
        DestroyAccountParams params = new DestroyAccountParams();
        params.authorization = authorization;
        new RequestTask(params, new WeakReference<>(this)).start();
    }
}
