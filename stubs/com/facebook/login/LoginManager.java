/*
 * Stand-in for the Facebook SDK's login: opens the Facebook app for a result with the asked
 * permissions; its answer (access_token, user_id, expires_in in seconds) becomes the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(FacebookSdk.REQUEST_CODE_LOGIN, callback, data -> {
			AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
					System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000);
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	/**
	 * Opens only the Facebook app; the SDK can fall back to a web login when it is missing.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(FacebookSdk.FACEBOOK_PACKAGE + ".LOGIN").setPackage(FacebookSdk.FACEBOOK_PACKAGE);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, FacebookSdk.REQUEST_CODE_LOGIN);
	}
}
