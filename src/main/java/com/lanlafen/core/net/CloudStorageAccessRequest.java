/*
 * Fetches temporary storage credentials for one device from
 * api/user/device/cloud-storage/getAccessInfo. send fills RequestParams and starts a RequestTask,
 * and sendRequest posts the device id with the token. onResponse turns the data object into
 * endpoint, bucket, key, token and time values for onSuccess. A missing field, a bad time string
 * or any other exception prints the trace and ends in onError(-1).
 */
package com.lanlafen.core.net;

import android.util.Log;

import com.lanlafen.global.App;
import com.lanlafen.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CloudStorageAccessRequest  extends BaseNetRequest {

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
            JSONObject data = body.getJSONObject("data");
            String accessId,accessToken,securityToken,ossAddress,bucket;
            long expiredTime,effectiveEndDate;
            int cloudLevel;
            int status = data.getInt("status");
            // The value is discarded, but getInt still throws if cloudEnable is missing or not
            // numeric, which sends the call to onError(-1).
            data.getInt("cloudEnable");
            // Status 0 reports empty strings and zero times without reading any credential field.
            // Every other status requires all of them.
            if (status == 0){
                accessId = "";
                accessToken = "";
                securityToken = "";
                ossAddress = "";
                bucket = "";
                expiredTime = 0;
                effectiveEndDate = 0;
                cloudLevel = 0;
            }else {
                accessId = data.getString("accessId");
                accessToken = data.getString("accessToken");
                securityToken = data.getString("securityToken");
                ossAddress = data.getString("ossAddress");
                String expiredTimeStr = data.getString("expiredTime");
                Log.e("ww",expiredTimeStr);
                // Each T becomes a space and each Z is removed, so text shaped like
                // yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd HH:mm:ss, which fits the pattern handed
                // to parseTime.
                expiredTimeStr = expiredTimeStr.replaceAll("T", " ");
                expiredTimeStr = expiredTimeStr.replaceAll("Z", "");
                expiredTime = DensityUtil.parseTime(App.instance,expiredTimeStr,"yyyy-MM-dd HH:mm:ss");

                effectiveEndDate = data.getLong("effectiveEndDate");
                cloudLevel = data.getInt("cloudLevel");
                Log.e("ww",effectiveEndDate+"");
                // The bucket is the first dot-separated label, e.g. "mybucket.region.host" splits
                // into three parts and gives "mybucket". An address without a dot, or "name."
                // (split drops the trailing empty part), gives one part and an empty bucket.
                String[] list = ossAddress.split("\\.");

                if (list.length >= 2){
                    bucket = list[0] ;
                }else {
                    bucket = "";
                }
            }

            // The argument order maps ossAddress to endPoint, accessId to accessKeyId, accessToken
            // to accessKeySecret and the parsed expiredTime to expiredDate.
            callback.onSuccess(status,ossAddress,bucket,accessId,accessToken,securityToken,expiredTime,effectiveEndDate,cloudLevel);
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
        return postJsonWithAuth(mParams, "api/user/device/cloud-storage/getAccessInfo", p.token);
    }

    public void send(String deviceId, String token, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.deviceId = deviceId;
        p.token = token;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    private class RequestParams extends BaseNetRequest.RequestParams {
        String deviceId;
        String token;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess(int status,String endPoint,String bucketName, String accessKeyId, String accessKeySecret, String securityToken,long expiredDate,long effectiveEndDate,int cloudLevel);

    }
}
