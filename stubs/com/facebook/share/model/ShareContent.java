/*
 * Stand-in for the Facebook SDK: what a share dialog hands to the Facebook app.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
	final Bundle params = new Bundle();

	public Bundle getParams() {
		return params;
	}
}
