/*
 * Checks whether a token is still accepted by posting an empty authenticated request to
 * api/verifyToken. The reply becomes onSuccess for body code 0, or onError with the server code,
 * or -1 when the body cannot be parsed.
 */
package com.lanlafen.core.net;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class VerifyTokenRequest extends BaseNetRequest {

    Callback callback;
    Context context;

    @Override
    protected void onResponse(JSONObject resObj)  {
        try {
            JSONObject body = resObj.getJSONObject("body");
            int code = body.getInt("code");
            if (code != 0){
                callback.onError(code);
                return;
            }
            // No data is read, so success only means the body code was 0.
            callback.onSuccess();
        }catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        // The request body is an empty map, so the token is the only thing checked.
        return postJsonWithAuth(new HashMap<String,String>(), "api/verifyToken", p.token);
    }

    public void send(Context context,String token, Callback callback) {
        this.context= context;
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.token = token;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();

    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String token;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess();

    }

}
