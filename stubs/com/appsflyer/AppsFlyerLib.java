/*
 * Stand-in for the AppsFlyer SDK. There is no AppsFlyer server here, so it writes what it is
 * given to the log under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private String androidId = null;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setAndroidIdData(String androidId) {
		this.androidId = androidId;
	}

	public void start(Context context, String devKey) {
		Log.i(TAG, "start " + context.getPackageName() + " devKey=" + devKey + " androidId=" + androidId);
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "event " + eventName + " " + new TreeMap<String, Object>(eventValues));
	}
}
