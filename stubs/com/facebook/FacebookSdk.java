/*
 * Stand-in for the Facebook SDK. The Facebook app is reached by activities started for a result
 * (request codes from REQUEST_CODE_LOGIN on); the CallbackManager turns its answers into callbacks.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final int REQUEST_CODE_LOGIN = 12100;
	public static final int REQUEST_CODE_SHARE = 12101;
	public static final int REQUEST_CODE_GAME_REQUEST = 12102;
	private static Context applicationContext = null;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	/**
	 * Checks three codes; the SDK accepts a range of 100 codes from its offset.
	 */
	public static boolean isFacebookRequestCode(int requestCode) {
		return requestCode >= REQUEST_CODE_LOGIN && requestCode <= REQUEST_CODE_GAME_REQUEST;
	}
}
