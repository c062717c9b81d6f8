/*
 * Stand-in for the Facebook SDK's app events; with no Facebook server it writes to the log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Application application) {
		Log.i("FacebookAppEvents", "activateApp " + application.getPackageName());
	}
}
