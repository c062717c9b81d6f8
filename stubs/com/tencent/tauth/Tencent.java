/*
 * Stand-in for the Tencent QQ SDK. QQ is opened for a result (REQUEST_LOGIN, REQUEST_QQ_SHARE);
 * its answer is an activity result: "key_response" holds the JSON answer, "key_error_code" (with
 * "key_error_msg", "key_error_detail") an error, and RESULT_CANCELED or no data a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_QQ_SHARE = 10103;

	/** The listener of each request that waits for QQ's answer. */
	private static final Map<Integer, IUiListener> waiting = new HashMap<>();

	private final String appId;
	private String openId = null;
	private String accessToken = null;
	private long expires = 0;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		this.accessToken = accessToken;
		expires = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expires;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// Always opens the QQ app; the QQ SDK can fall back to a web login when QQ is not
		// installed.
		open(activity, new Intent(QQ_PACKAGE + ".LOGIN").putExtra("scope", scope), REQUEST_LOGIN, listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		open(activity, new Intent(QQ_PACKAGE + ".SHARE").putExtras(params), REQUEST_QQ_SHARE, listener);
	}

	private void open(Activity activity, Intent intent, int requestCode, IUiListener listener) {
		waiting.put(requestCode, listener);
		intent.setPackage(QQ_PACKAGE).putExtra("app_id", appId);
		activity.startActivityForResult(intent, requestCode);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expires = 0;
	}

	/**
	 * Hands QQ's answer to the listener of the request, or to the given one when none waits.
	 * False for a request code that is not QQ's.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE)
			return false;
		IUiListener target = waiting.remove(requestCode);
		deliver(resultCode, data, target != null ? target : listener);
		return true;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
		deliver(Activity.RESULT_OK, data, listener);
	}

	private static void deliver(int resultCode, Intent data, IUiListener listener) {
		if (listener == null)
			return;
		if (data != null && data.hasExtra("key_error_code")) {
			listener.onError(new UiError(data.getIntExtra("key_error_code", -1),
					data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
		} else if (data == null || resultCode != Activity.RESULT_OK || !data.hasExtra("key_response")) {
			listener.onCancel();
		} else {
			try {
				listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, "bad response", data.getStringExtra("key_response")));
			}
		}
	}
}
