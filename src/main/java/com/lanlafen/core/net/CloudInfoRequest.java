/*
 * Fetches the cloud-storage state of one device from api/user/device/cloud-storage/getCloudInfo
 * and flattens the data object into the five values of onSuccess. send fills RequestParams and
 * starts a RequestTask, and sendRequest posts the device id with the token. Any missing field or
 * malformed reply prints its stack trace and ends in onError(-1).
 */
package com.lanlafen.core.net;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CloudInfoRequest extends BaseNetRequest {

    Callback callback;

    @Override
    protected void onResponse(JSONObject resObj)  {
        try {
            JSONObject body = resObj.getJSONObject("body");
            int code = body.getInt("code");
            Log.e("qq","code"+code);
            // A nonzero server code is forwarded unchanged, and the data object is then not read.
            if (code != 0){
                callback.onError(code);
                return;
            }
            JSONObject data = body.getJSONObject("data");
            String ossAddress;
            long effectiveEndDate;
            boolean cloudEnable;
            int cloudLevel;
            int status = data.getInt("status");
            // cloudEnable is read before status is checked, so the field is required even when
            // status is 0. Only the value 1 counts as enabled, so 0 or 2 both give false.
            if (data.getInt("cloudEnable") == 1){
                cloudEnable = true;
            }else {
                cloudEnable = false;
            }

            // For status 0 the date and level are reported as 0 without being read. Any other
            // status requires effectiveEndDate and cloudLevel, e.g. status 1 with cloudLevel 2
            // gives onSuccess(1, enabled, 2, "", date). ossAddress is the empty string in both
            // branches.
            if (status == 0){
                ossAddress = "";
                effectiveEndDate = 0;
                cloudLevel = 0;
            }else {
                ossAddress = "";
                effectiveEndDate = data.getLong("effectiveEndDate");
                cloudLevel = data.getInt("cloudLevel");
            }
            callback.onSuccess(status,cloudEnable,cloudLevel,ossAddress,effectiveEndDate);
        }catch (Exception e) {
            e.printStackTrace();
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("deviceId", p.deviceId);
        return postJsonWithAuth(mParams, "api/user/device/cloud-storage/getCloudInfo", p.token);
    }

    public void send(String deviceId, String token,  Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.deviceId = deviceId;
        p.token = token;
        // The task holds this request only weakly, so it does not keep the request alive on its
        // own.
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    private class RequestParams extends BaseNetRequest.RequestParams {
        String deviceId;
        String token;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess(int status,boolean cloudEnable,int cloudLevel,String ossAddress,long effectiveEndDate );

    }
}
