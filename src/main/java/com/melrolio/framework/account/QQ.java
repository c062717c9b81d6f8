/*
 * Wraps the Tencent SDK for account type 6. The constructor records whether a supported client
 * package is installed. onCreate builds the SDK instance from manifest meta-data and restores a
 * saved session. Login, share and the activity-result hook drive SDK calls whose outcomes come
 * back through two listeners, which report to MelrolioAccount.getInstance(). Session data lives in
 * a private SharedPreferences file named after the package. It is written on a successful login
 * and read back by onCreate, so both places must agree on key names and on the expiry being
 * absolute milliseconds.
 */
package com.melrolio.framework.account;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.MelrolioApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQ implements AccountInterface {

	private static final String TAG = "QQ";

	private AppActivity appActivity;
	private Tencent tencent = null;
	private IUiListener loginListener = null, shareListener = null;
	/**
	 * Static, and reassigned by every constructor call, so isEnabled reflects the install check of
	 * the latest instance and stays false until one is constructed.
	 */
	private static boolean QQEnabled;
	
	public QQ()
	{
		QQEnabled = isQQInstalled();
	}
	
	public void onCreate(AppActivity appActivity)
	{
		this.appActivity = appActivity;

		// These defaults are passed on unchanged to createInstance when the package lookup throws.
		String QQ_APP_ID = "";
		String QQ_APP_KEY = "";
		try {
			ApplicationInfo ai = appActivity.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(appActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			// The manifest must carry qq_app_id and qq_app_key meta-data; only
			// NameNotFoundException is caught here.
			QQ_APP_ID = ai.metaData.get("qq_app_id").toString();
			QQ_APP_KEY = ai.metaData.get("qq_app_key").toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "no valid qq key found " + e.toString());
		}
		
		tencent = Tencent.createInstance(QQ_APP_ID, appActivity);

		// <recover instance state>
		SharedPreferences sp = appActivity.getSharedPreferences(
				appActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		String open_id = sp.getString("QQ_OPEN_ID", "");
		String access_token = sp.getString("QQ_ACCESS_TOKEN", "");
		Long expires_in = sp.getLong("QQ_EXPIRE", 0);
		// Restores a session only when the stored absolute expiry is still in the future and both
		// ids are present. The SDK gets the remaining lifetime in whole seconds, as a string.
		// Example: an expiry 90,500 ms ahead gives 90500 / 1000 = 90, passed as "90".
		if (expires_in != 0 && expires_in > System.currentTimeMillis()
				&& !open_id.isEmpty() && !access_token.isEmpty()) {
			Long etime = (expires_in - System.currentTimeMillis()) / 1000;
			tencent.setOpenId(open_id);
			tencent.setAccessToken(access_token, Long.valueOf(etime).toString());
		}
		// </recover instance state>
		loginListener = new LoginListener(this);
		shareListener = new ShareListener(this);
		
	}

	/**
	 * Turns the SDK login response into a native account notification and saves the session. An
	 * error, a cancel or a missing JSON field is reported as a login failure for type 6.
	 */
	private class LoginListener implements IUiListener {
		private QQ qq = null;

		public LoginListener(QQ qq) {
			this.qq = qq;
		}

		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			try {
				Log.d(TAG, "Login onComplete: " + json.toString());
				String openId = json.getString("openid");
				String access_token = json.getString("access_token");
				long expires_in = json.getLong("expires_in");
				// Nickname and avatar URL are sent empty. The openid is passed as the account and
				// access_token as the token.
				MelrolioAccount.getInstance().notifyClientGCAccount(qq.type(), openId, access_token, "", "");
				
				SharedPreferences sp = appActivity.getSharedPreferences(
						appActivity.getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);

				// expires_in arrives in seconds and is stored as an absolute millisecond time,
				// matching what onCreate reads back. Example: expires_in 3600 at time T stores T +
				// 3,600,000.
				Long etime = System.currentTimeMillis() + expires_in * 1000;
				sp.edit().putString("QQ_OPEN_ID", openId)
				.putString("QQ_ACCESS_TOKEN", access_token)
				.putLong("QQ_EXPIRE", etime).commit();
			} catch (JSONException e) {
				Log.d(TAG, "LoginListener " + e);
				MelrolioAccount.getInstance().notifyClientLoginFailed(qq.type());
			}

		}

		public void onError(UiError e) {
			Log.d(TAG, "onError: code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
			MelrolioAccount.getInstance().notifyClientLoginFailed(qq.type());
		}

		public void onCancel() {
			MelrolioAccount.getInstance().notifyClientLoginFailed(qq.type());
		}
	}
	
	/**
	 * Completion reports a successful share; an error or a cancel reports a failed one.
	 */
	private class ShareListener implements IUiListener {
		private QQ qq = null;

		public ShareListener(QQ qq) {
			this.qq = qq;
		}

		public void onComplete(Object response) {
			Log.d(TAG, "Share onComplete:");
			MelrolioAccount.getInstance().notifyClientShareResult(qq.type(), true);

		}

		public void onError(UiError e) {
			Log.d(TAG, "onError: code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
			MelrolioAccount.getInstance().notifyClientShareResult(qq.type(), false);
		}

		public void onCancel() {
			MelrolioAccount.getInstance().notifyClientShareResult(qq.type(), false);
		}
	}

	/**
	 * Checks every installed package against two client package names. It uses the application
	 * context, so the constructor can call it before onCreate.
	 */
	public static boolean isQQInstalled() {
		List<PackageInfo> packageInfos = MelrolioApplication
				.getContextObject().getPackageManager()
				.getInstalledPackages(0);
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				if (packName.equals("com.tencent.mobileqq")
						|| packName.equals("com.tencent.minihd.qq")) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isEnabled() {
		return QQEnabled;
	}

	@Override
	public void login(boolean noCheck) {
		// noCheck forces a fresh SDK login even when a session is valid. Otherwise a valid session
		// is reported at once with the cached open id and token, without the listener and without
		// writing preferences.
		if (!tencent.isSessionValid() || noCheck)
			tencent.login(appActivity, "all", loginListener);
		else {
			String openId = tencent.getOpenId();
			String access_token = tencent.getAccessToken();
			MelrolioAccount.getInstance().notifyClientGCAccount(type(), openId, access_token, "","");
		}
	}

	@Override
	public void share(String url, String title, String description) {
		// The literal name is kept only when the package lookup throws; otherwise the installed
		// app label replaces it.
		String appName = "Guardians";
		try {
			Application app = MelrolioApplication.getInstance();
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			appName = info.applicationInfo.loadLabel(app.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		Bundle params = new Bundle();
		// Both share overloads send req_type 1 with the app label. This one adds summary and
		// targetUrl; the image overload adds imageLocalUrl instead.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("appName", appName);
		tencent.shareToQQ(appActivity, params, shareListener);
	}

	@Override
	public void share(String imagePath, String title) {
		String appName = "Guardians";
		try {
			Application app = MelrolioApplication.getInstance();
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			appName = info.applicationInfo.loadLabel(app.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {}
		
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("imageLocalUrl", imagePath);
		params.putString("appName", appName);
		tencent.shareToQQ(appActivity, params, shareListener);
	}

	/**
	 * Matches the value MelrolioAccount uses to route to its qq field, and it is the type both
	 * listeners report.
	 */
	@Override
	public int type() {
		return 6;
	}

	/**
	 * Accepts 5656 to 6656 inclusive as well as the SDK codes below. MelrolioAccount calls
	 * authorizeCallback only when this returns true.
	 */
	@Override
	public boolean validRequestCode(int requestCode) {
		// Example: 6000 falls in the range and returns true. 10101 is neither in the range nor
		// listed, so it returns false.
		if (  requestCode >= 5656
		&& requestCode <= 6656 )
		{
			return true;
		}
		// request codes used by the Tencent SDK activities
		return   requestCode == 10100
			  || requestCode == 11101
			  || requestCode == 11102
			  || requestCode == 11103
			  || requestCode == 11104
			  || requestCode == 11105
			  || requestCode == 11106
			  || requestCode == 10102
			  || requestCode == 10103
			  || requestCode == 10104
			  || requestCode == 10105
			  || requestCode == 10106
			  || requestCode == 10107
  			;
	}

	/**
	 * For 10100 the result code decides which listener gets the data. This request code is always
	 * reported as handled, so MelrolioAccount stops its search here.
	 */
	protected boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Every code is first given to the SDK with the login listener, and that return value
		// stands for any code other than 10100.
		boolean ret = Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);

		if(requestCode == 10100)
		{
			// For 10100, result code 11101 redelivers the data to the login listener and 10103 to
			// the share listener. Any other result code is still reported as handled without
			// calling either.
			if(resultCode == 11101)
			{
				Tencent.handleResultData(data, loginListener);
			}
			else if(resultCode == 10103)
			{
				Tencent.handleResultData(data, shareListener);
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * This hook and onPause have no work for this type.
	 */
	@Override
	public void onResume()
	{
	}
	
	public void onPause()
	{
	}
	
	/**
	 * Logs the SDK session out but leaves the preference entries in place, so the next onCreate
	 * can restore the session if it has not expired.
	 */
	public void onDestroy()
	{
		tencent.logout(appActivity);
	}

	/**
	 * Left empty; requestInviteFriends sends nothing back to native code, so a type 6 invite
	 * produces no callback.
	 */
	@Override
	public void inviteFriends(String title)
	{
	}
	
}
