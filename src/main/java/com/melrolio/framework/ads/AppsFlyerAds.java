package com.melrolio.framework.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.melrolio.framework.core.AppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks purchases and events through AppsFlyer.
 */
public class AppsFlyerAds implements TrackingInterface{
	private final String TAG = "AppsFlyerAds";
	private AppActivity appActivity = null;

	/**
	 * Reads the AppsFlyer dev key from the manifest meta-data entry "appsflyer_devkey". If the
	 * package lookup fails or the entry is missing, the key is left empty and start is still called with it.
	 */
	public void onCreate(AppActivity activity) {
		appActivity = activity;
		ApplicationInfo ai = null;
		String devKey="";
		
		try{
			ai = appActivity.getApplicationContext().getPackageManager().getApplicationInfo(appActivity.getPackageName(), PackageManager.GET_META_DATA);
			Object key = ai.metaData == null ? null : ai.metaData.get("appsflyer_devkey");
			devKey = key == null ? "" : key.toString();
		}
		catch(PackageManager.NameNotFoundException e){
			devKey = "";
			Log.d(TAG, "no valid qq key found " +e.toString());
		}
		String androidId = "";
		try {
			if (androidId == null) {
				TelephonyManager telephonyManager = (TelephonyManager) appActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                androidId = telephonyManager.getDeviceId();
                Log.d(TAG, "device id from telephonyManager.getDeviceId():"+androidId);
			}
		} catch (SecurityException e) {
			Log.d(TAG, "AppsFlyerAds deviceid "+e);
		} catch (Exception e) {
			Log.d(TAG, "AppsFlyerAds deviceid "+e);
		}
		// A null id or one shorter than 12 characters is replaced by Secure.ANDROID_ID. If that
		// lookup throws, the earlier value is kept.
		if (androidId == null || androidId.length() < 12) {
			try {
				androidId = Settings.Secure.getString(appActivity.getApplication().getContentResolver(),  Settings.Secure.ANDROID_ID);	
                Log.d(TAG, "device id from Secure.ANDROID_ID:"+androidId);

			} catch (Exception e) {
				Log.d(TAG, "AppsFlyerAds deviceid"+e);
			}		
	    }
		// The id is handed to the SDK before start is called.
		AppsFlyerLib.getInstance().setAndroidIdData(androidId);
		
		AppsFlyerLib.getInstance().start(appActivity.getApplication(), devKey);
	}
			
	/**
	 * Revenue is always sent as USD under the event name "purchase", so callers must pass the
	 * amount in dollars.
	 */
	@Override
	public void trackPurchase(float value) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", value);
		eventValue.put("af_currency", "USD");
		 
		 AppsFlyerLib.getInstance().logEvent(this.appActivity, "purchase", eventValue);
	}

	@Override
	public void trackEvent(String name, String value) {
		// the event name is logged as is, the value goes in as its first parameter
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_param_1", value);
		
		AppsFlyerLib.getInstance().logEvent(appActivity, name, eventValue);
	}
}
