/*
 * Keeps the live splash screen in a static field so other code can close it. stop finishes it and
 * clears the field, and notifySplashOff runs stop on the splash's UI thread.
 */
package com.melrolio.framework.core;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {

	 static SplashActivity splashActivity;
	 
	 public static void stop() {
		 if (splashActivity != null) {
			 splashActivity.finish();			 
		 }
		 splashActivity = null;
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashActivity = this;
	}

	@Override
	protected void onDestroy() {
		// The check stops an older splash's destroy from clearing a newer splash's reference.
		if (splashActivity == this)
			splashActivity = null;
		super.onDestroy();
	}
	
	public static void notifySplashOff() {
		final SplashActivity splash = splashActivity;
		if (splash != null) {
			splash.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					stop();					
				}});
		}
		
	}
}
