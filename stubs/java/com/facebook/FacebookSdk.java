/*
 * Stand-in for the Facebook Android SDK (the sign-in service and Graph API are not rebuilt here).
 * Only the members that ParseFacebookUtils and FacebookManager call. The Facebook accounts that
 * logins and Graph requests answer from are registered by a test's own call to registerAccount.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FacebookSdk {
	private static final Map<String, JSONObject> accounts = new HashMap<>();
	static final Map<String, List<String>> friends = new HashMap<>();
	private static String applicationId;
	private static int callbackRequestCodeOffset;

	public static void sdkInitialize(Context context, int callbackRequestCodeOffset) {
		FacebookSdk.callbackRequestCodeOffset = callbackRequestCodeOffset;
		try {
			applicationId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			throw new FacebookException(e.getMessage());
		}
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static int getCallbackRequestCodeOffset() {
		return callbackRequestCodeOffset;
	}

	/** A Facebook account with its first name and the ids of its friends (registered too). */
	public static void registerAccount(String id, String firstName, String... friendIds) {
		accounts.put(id, new JSONObject(Map.of("id", id, "first_name", firstName)));
		friends.put(id, Arrays.asList(friendIds));
	}

	/** The account that a login activity's result names, or null. */
	public static JSONObject getAccount(String id) {
		return accounts.get(id);
	}
}
