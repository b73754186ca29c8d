/*
 * Turns cloud storage on or off for a device. enableCloudStorage saves the listener and starts a
 * RequestTask that posts deviceId and cloudEnable with the authorization header to the enableCloud
 * endpoint. onResponse reports code 0 as onSuccess, other codes as onError, and unreadable replies
 * as onError(-1).
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class EnableCloudRequest extends BaseNetRequest {

	public interface CloudStorageListener {
		public void onSuccess();
		public void onError(int err);
	}

	private class CloudStorageParams extends RequestParams {
		String deviceId;
		boolean enabled;
		String authorization;
	}

	CloudStorageListener listener;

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
			// Unlike the sibling requests, this one prints the parse failure before reporting -1.
			ex.printStackTrace();
			listener.onError(-1);
		}
	}

	@Override
	protected String sendRequest(RequestParams req) {
		CloudStorageParams params = (CloudStorageParams) req;

		HashMap<String, String> map = new HashMap<>();
		map.put("deviceId", params.deviceId);
		// The flag travels as the string "1" or "0", since every body value is a String.
		map.put("cloudEnable", String.valueOf(params.enabled ? 1 : 0));
		return postJsonWithAuth(map, "api/user/device/cloud-storage/enableCloud", params.authorization);
	}

	public void enableCloudStorage(String deviceId, boolean enabled, String authorization, CloudStorageListener listener) {
		this.listener = listener;
		CloudStorageParams params = new CloudStorageParams();
		params.deviceId = deviceId;
		params.enabled = enabled;
		params.authorization = authorization;
		new RequestTask(params, new WeakReference<>(this)).start();
	}
}
