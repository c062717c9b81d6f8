/*
 * Reads the build's market code from the manifest meta-data when an instance is made and keeps it
 * in a static field, so market() returns it anywhere afterwards. The value stays 0 before
 * construction, when there is no meta-data or key, and when the package lookup fails. The
 * lifecycle methods do nothing.
 */
package com.melrolio.framework.platform;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.util.MelrolioLog;

/**
 * The market (app store) this build is for, read from the manifest meta-data "market_type".
 */
public class MarketUtil {
	private static int marketType = 0;

	public MarketUtil(AppActivity activity) {
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			marketType = ai.metaData == null ? 0 : ai.metaData.getInt("market_type");
		} catch (PackageManager.NameNotFoundException e) {
			MelrolioLog.e(e);
		}
	}

	public static int market() {
		return marketType;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/**
	 * True only for a result of a purchase flow; no purchase is started here, so none is claimed.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return false;
	}
}
