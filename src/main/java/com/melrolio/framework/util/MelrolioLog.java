/*
 * Logs under one tag: i for messages, e for an exception with its stack trace; a null message is
 * logged as the text null.
 */
package com.melrolio.framework.util;

import android.util.Log;

public class MelrolioLog {
	public static final String TAG = "Melrolio";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
