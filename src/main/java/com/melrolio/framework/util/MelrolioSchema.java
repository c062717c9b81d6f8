/*
 * Holds the activity that onCreate passes in.
 */
package com.melrolio.framework.util;

import com.melrolio.framework.core.AppActivity;

public class MelrolioSchema {
	private AppActivity appActivity = null;

	public void onCreate(AppActivity activity) {
		appActivity = activity;
	}
}
