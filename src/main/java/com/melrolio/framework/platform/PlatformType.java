/*
 * Says whether a type number is in the build's listed account types.
 */
package com.melrolio.framework.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The account types a build enables, listed in the manifest meta-data "platform_types"
 * (5 WeChat, 6 QQ, 35 Twitter, 112 Facebook, 99999 SMS, or a dynamic account's type).
 */
public class PlatformType {
	public static boolean typeEnabled(int type, Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object types = ai.metaData == null ? null : ai.metaData.get("platform_types");
			// A missing list, missing meta-data or a failed package lookup all give false.
			if (types == null)
				return false;
			// Splits on commas and trims each entry, so "5, 6,112" matches type 6. toString also
			// covers a value the manifest stored as a number rather than a string.
			for (String t : types.toString().split(",")) {
				if (t.trim().equals(String.valueOf(type)))
					return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
}
