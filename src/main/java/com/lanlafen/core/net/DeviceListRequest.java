/*
 * Downloads the account's device list from api/device/listV2 with an empty authenticated post and
 * returns it as parallel arrays plus a list version. onResponse first parses each JSON entry into
 * a DeviceItem, decrypting its path. It then copies the surviving items into five arrays of equal
 * length. A bad body, a nonzero code or a missing data object ends in onError before any entry is
 * read.
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListRequest extends BaseNetRequest {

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
            List<DeviceItem> list = new ArrayList<>();
            // The version is optional and defaults to 0 when the data object lacks it.
            int version = 0;
            if (data.has("version")) {
                version = data.getInt("version");
            }

            // A missing list key is treated as an empty list rather than as an error.
            if (data.has("list")){
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++){
                    // Each entry has its own try, so one malformed entry is skipped while the rest
                    // are kept. For example, with three entries where the second lacks "t", the
                    // count is 2 and the arrays hold the first and third.
                    try {
                        JSONObject deviceObj = array.getJSONObject(i);
                        String itemId = deviceObj.getString("i");
                        String itemName = deviceObj.getString("n");
                        String path = deviceObj.getString("p");
                        int itemType = deviceObj.getInt("t");
                        int itemCount = deviceObj.getInt("c");

                        DeviceItem item = new DeviceItem();
                        item.itemId = itemId;
                        item.itemName = itemName;
                        // The stored path is the decrypted value of "p"; an exception thrown while
                        // decrypting drops that entry like any other parse failure.
                        item.path = decrypt(path);
                        item.itemType = itemType;
                        item.itemCount = itemCount;
                        list.add(item);
                    }catch( Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // When nothing survives, onSuccess gets count 0 with all five arrays null but the real
            // version, so callers must check the count before touching the arrays.
            if (list.size() == 0){
                callback.onSuccess(0, null, null, null, null,null,version);
                return;
            }
            // Index i refers to the same entry in every array, in the order of the response.
            String[] itemids = new String[list.size()];
            String[] names = new String[list.size()];
            String[] paths = new String[list.size()];
            int[] itemTypes = new int[list.size()];
            int[] itemCounts = new int[list.size()];
            int idx = 0;
            for (DeviceItem p: list ){
                itemids[idx] = p.itemId;
                names[idx] = p.itemName;
                paths[idx] = p.path;
                itemTypes[idx] = p.itemType;
                itemCounts[idx] = p.itemCount;
                idx++;
            }
            // The ids go to devs and the decrypted paths to the parameter named uuids.
            callback.onSuccess(list.size(), itemids, names, paths,itemTypes,itemCounts,version);
        }catch (Exception e) {
            callback.onError(-1);
        }
    }

    @Override
    protected String sendRequest(BaseNetRequest.RequestParams params) {
        RequestParams p = (RequestParams) params;
        // The value stored in deviceId is what send received as the token, and it is passed as the
        // auth argument.
        return postJsonWithAuth(new HashMap<String, String>(), "api/device/listV2", p.deviceId);
    }

    public void send(String token, Callback callback) {
        this.callback = callback;
        RequestParams p = new RequestParams();
        p.deviceId = token;
        new RequestTask(p, new WeakReference<BaseNetRequest>(this)).start();
    }

    class RequestParams extends BaseNetRequest.RequestParams {
        String deviceId;
    }

    public interface Callback {
        void onError(int code);
        void onSuccess(int count, String[] devs, String[] names, String[] uuids,int[] types,int[] counts,int version);
    }

    /**
     * Holds one parsed entry until the arrays are built.
     */
    private class DeviceItem{
        public String itemId;
        public String itemName;
        public String path;
        public int itemType;
        public int itemCount;
    }
}
