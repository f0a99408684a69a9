/*
 * Stand-in for the Facebook SDK's Graph requests (see FacebookSdk): "me" and "my friends" answer
 * from the registered accounts, on the main thread as the SDK's callbacks do.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(org.json.JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final Runnable request;

	private GraphRequest(Runnable request) {
		this.request = request;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(() -> callback.onCompleted(FacebookSdk.getAccount(accessToken.getUserId()),
				new GraphResponse()));
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(() -> {
			JSONArray friends = new JSONArray();
			for (String id : FacebookSdk.friends.get(accessToken.getUserId())) {
				friends.put(FacebookSdk.getAccount(id));
			}
			callback.onCompleted(friends, new GraphResponse());
		});
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(request);
	}
}
