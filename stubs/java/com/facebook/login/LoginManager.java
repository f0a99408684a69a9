/*
 * Stand-in for the Facebook SDK's login (see com.facebook.FacebookSdk). A login starts a login
 * activity for result; RESULT_OK with the "id" of a registered account makes that account's token
 * current and succeeds, anything else cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager instance = new LoginManager();
	private CallbackManager callbackManager;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		this.callback = callback;
	}

	/**
	 * The permissions go unused here, unlike the SDK, which asks for them at login.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(LOGIN_ACTION), FacebookSdk.getCallbackRequestCodeOffset());
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		fragment.startActivityForResult(new Intent(LOGIN_ACTION), FacebookSdk.getCallbackRequestCodeOffset());
	}

	/**
	 * A publish login is just a read login here, whereas the SDK asks for publish permissions.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logInWithReadPermissions(activity, permissions);
	}

	public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
		logInWithReadPermissions(fragment, permissions);
	}

	/**
	 * Clears only the token, whereas the SDK's logOut also clears the current profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** The login activity's result, handed on by the CallbackManager that the login registered. */
	public boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
		if (manager != callbackManager || requestCode != FacebookSdk.getCallbackRequestCodeOffset()) {
			return false;
		}
		String id = data == null ? null : data.getStringExtra("id");
		if (resultCode != Activity.RESULT_OK || FacebookSdk.getAccount(id) == null) {
			callback.onCancel();
			return true;
		}
		Date now = new Date();
		AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), id, null,
				null, null, new Date(now.getTime() + TOKEN_LIFETIME_MS), now);
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult(token));
		return true;
	}
}
