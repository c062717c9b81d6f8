/*
 * Stand-in for the Facebook SDK's share dialog: opens the Facebook app for a result with the
 * content.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(FacebookSdk.REQUEST_CODE_SHARE, callback,
				data -> new Sharer.Result());
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(FacebookSdk.FACEBOOK_PACKAGE + ".SHARE").setPackage(FacebookSdk.FACEBOOK_PACKAGE);
		activity.startActivityForResult(intent.putExtras(content.getParams()), FacebookSdk.REQUEST_CODE_SHARE);
	}
}
