/*
 * Sends tracking calls out to a set of TrackingInterface objects, and onCreate fills that set with
 * one started AppsFlyerAds. The constructor stores the instance in the static trackingAds field,
 * so the static trackingPurchase and trackingEvent entry points can reach it. Those entry points
 * do nothing until an instance exists.
 */
package com.melrolio.framework.ads;

import com.melrolio.framework.core.AppActivity;

import java.util.HashSet;

/**
 * Forwards purchase and event tracking to all registered trackers.
 */
public class TrackingAds {
	private final String TAG = "TrackingAdsMgr";
	private AppActivity appActivity = null;
	HashSet<TrackingInterface> allTrackings = new HashSet<TrackingInterface>();

	public TrackingAds() {
		trackingAds = this;
	}
	
	public void onCreate(AppActivity activity) {
		appActivity = activity;
		
		AppsFlyerAds af = new AppsFlyerAds();
		af.onCreate(appActivity);
		allTrackings.add(af);
	}
				
	/**
	 * Needs onCreate to have run first, because appActivity is used here. The loop then runs on
	 * the UI thread, over the trackers in set order.
	 */
	public void trackPurchase(final float value) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				for(TrackingInterface ti : allTrackings) {
					ti.trackPurchase(value);
				}
			}
		});
		
	}
	
	public void trackEvent(final String name, final String value) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				for(TrackingInterface ti : allTrackings) {
					ti.trackEvent(name, value);
				}
			}
		});
	}
	
	public static void trackingPurchase(float value) {
		if (trackingAds != null) {
			trackingAds.trackPurchase(value);
		}		
	}
	
	public static void trackingEvent(String name, String value) {
		if (trackingAds != null) {
			trackingAds.trackEvent(name, value);
		}
	}

	public static TrackingAds trackingAds = null;
    	
}
