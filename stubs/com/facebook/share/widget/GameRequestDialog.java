/*
 * Stand-in for the Facebook SDK's game-request dialog: opens the Facebook app for a result with the
 * message; its answer carries the invited ids ("to").
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	/**
	 * Recipients only; the SDK's result also carries the request id.
	 */
	public static class Result {
		private final List<String> recipients;

		Result(List<String> recipients) {
			this.recipients = recipients;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.registerCallback(FacebookSdk.REQUEST_CODE_GAME_REQUEST, callback, data -> {
			ArrayList<String> to = data.getStringArrayListExtra("to");
			return new Result(to == null ? new ArrayList<String>() : to);
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(FacebookSdk.FACEBOOK_PACKAGE + ".GAME_REQUEST").setPackage(FacebookSdk.FACEBOOK_PACKAGE);
		activity.startActivityForResult(intent.putExtra("message", content.getMessage()),
				FacebookSdk.REQUEST_CODE_GAME_REQUEST);
	}
}
