/*
 * Logs in with either a client id or an email and a password, then returns the account ids and a
 * combined session token. sendRequest decides the login type from the account text, hashes and
 * encrypts the password, and posts to api/user/login without any auth token. onResponse builds the
 * token from the reply's userId and token fields. Any parse failure prints the trace and gives
 * onError(-1).
 */
package com.lanlafen.core.net;

import com.lanlafen.core.digest.AccountUtil;
import com.lanlafen.core.digest.DigestUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginRequest extends BaseNetRequest {
    Callback callback;
    @Override
    protected void onResponse(JSONObject resObj) {
        try {
            JSONObject body = resObj.getJSONObject("body");
            int code = body.getInt("code");
            if (code == 0){
                JSONObject data = body.getJSONObject("data");
                String clientId = data.getString("clientId");
                String email = data.getString("email");
                String userId = data.getString("userId");
                // The session token is the userId joined to the server token by an underscore,
                // e.g. userId "42" and token "abc" give "42_abc".
                String token = userId+"_"+data.getString("token");
                // The email is passed as the second argument, which the interface names clientId,
                // and the clientId is passed as the first, named serverId.
                callback.onLoginSuccess(clientId,email,token);
            }else{
                callback.onError(code);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(-1);
        }

    }



    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        HashMap<String, String> mParams = new HashMap<String, String>();
        // When AccountUtil.isClientId accepts the account, it is sent as clientId with loginType
        // "2". Every other account is sent as email with loginType "1".
        if (AccountUtil.isClientId(p.account)) {
            mParams.put("loginType", "2");
            mParams.put("clientId", p.account);
        } else {
            mParams.put("loginType", "1");
            mParams.put("email", p.account);

        }
        // The password is first hashed with md5 and then encrypted, so the plain password never
        // enters the map.
        String mDestPassword = DigestUtil.md5(p.password);
        mParams.put("epassword", encrypt(mDestPassword));
        mParams.put("appKey", p.appKey);
        return postJson(mParams, "api/user/login");
    }

    public void send(String account, String password, String appKey, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.account = account;
        p.password = password;
        p.appKey = appKey;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String account;
        String password;
        String appKey;
    }

    public interface Callback {
        void onLoginSuccess(String serverId, String clientId, String token);

        void onError(int code);
    }
}
