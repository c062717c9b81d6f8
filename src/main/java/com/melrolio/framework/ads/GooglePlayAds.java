/*
 * Gives the activity and native code an ad API that does nothing. onCreate only stores the
 * activity, every show, request, setup and lifecycle method has an empty body, and every readiness
 * query returns false, so callers always find no interstitial, rewarded video or banner to show.
 */
package com.melrolio.framework.ads;

import com.melrolio.framework.core.AppActivity;

/**
 * Google Play ads entry points; ads are disabled, so every call is a no-op.
 */
public class GooglePlayAds {
	public static final String TAG = "GooglePlayAds";
	private boolean testVersion = true;
	private String testDeviceId = "";
	public AppActivity appActivity = null;

	public GooglePlayAds() {
	}

	public void onCreate(AppActivity activity) {
		this.appActivity = activity;
	}

	public void setTestVersion(boolean value) {
	}

	private void setupInterstitial() {
	}

	private void requestNewInterstitial() {
	}

	public void showInterstitial() {
	}

	/**
	 * Declared native, so its body is in the loaded native library and is bound through JNI when
	 * it is first called.
	 */
	public static native boolean nativeCanShowAds();
	public static void showInterstitialAds() {
	}

	public boolean hasInterstitialReady() {
		return false;
	}

	public static boolean hasInterstitialAds() {
		return false;
	}

	private void setupRewardedVideo() {
	}

	private void requestRewardedVideo() {
	}

	public void showRewardedVideos() {
	}

	/**
	 * These native reward and rewarded-video callbacks are never called from this class, because
	 * no video is ever loaded or shown here.
	 */
	public static native void nativeRewardItem(String type, int amount);
    public static native void nativeRewardedVideoStartPlaying();

    public boolean hasRewardedVideoReady() {
		return false;
	}

	public static void showRewardedVideo() {
	}

	public static void requestRewardedVideoAds() {
	}

	public static native void nativeRewardedVideoDidClose();
	public static native void nativeRewardedVideoDidReceive();
	public static native void nativeRewardedVideoLoadFailed();
	public static boolean hasRewardedVideo() {
		return false;
	}

	private void setupBanner() {
	}
	
	private void requestBanner() {
	}
	
	private void toggleBannerAds(final boolean show) {
	}
	
	public static void showBannerAds(boolean value) {
	}
	
	public void showBanner(boolean value) {
	}
	
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public static void setIsTest(boolean isTest) {
	}
}
