/*
 * Keeps static handles to the Application and its context. onCreate sets them before starting the
 * Facebook SDK and its app event logging, and setApplication overwrites both. The getters return
 * null until either of these has run.
 */
package com.melrolio.framework.core;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MelrolioApplication extends Application {
	private static Application instance;
	private static Context context;
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		instance = this;
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
	}
	
	public static Context getContextObject() {
		return context;
	}
	
	public static Application getInstance() {
		return instance;
	}
	
	public static void setApplication(Application app) {
		instance = app;
		context = app.getApplicationContext();
	}

}
