/*
 * Sends user feedback. submitFeedback saves the listener and starts a RequestTask that posts
 * title, content and email with the authorization header to api/user/feedback. On the main thread,
 * code 0 calls onSuccess, other codes call onError, and an unreadable reply calls onError(-1).
 */
package com.lanlafen.core.net;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackRequest extends BaseNetRequest {
	private class FeedbackParams extends RequestParams {
		String title;
		String content;
		String email;
		String authorization;
	}

	public interface FeedbackListener {
		void onSuccess();

		void onError(int err);
	}

	FeedbackListener listener;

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
		FeedbackParams params = (FeedbackParams) req;

		HashMap<String, String> map = new HashMap<>();
		map.put("title", params.title);
		map.put("content", params.content);
		// A null email or other null field drops that key from the body, since postJsonWithAuth
		// copies values with JSONObject.put.
		map.put("email", params.email);
		return postJsonWithAuth(map, "api/user/feedback", params.authorization);
	}

	public void submitFeedback(String title, String content, String email, String authorization, FeedbackListener listener) {
		this.listener = listener;
		FeedbackParams params = new FeedbackParams();
		params.title = title;
		params.content = content;
		params.email = email;
		params.authorization = authorization;
		new RequestTask(params, new WeakReference<>(this)).start();
	}
}
