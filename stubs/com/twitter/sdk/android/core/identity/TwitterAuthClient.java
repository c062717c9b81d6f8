/*
 * Stand-in for the Twitter SDK's authorization: opens the Twitter app for a result with the
 * consumer key; its answer (RESULT_OK with user_id and screen_name) gives the session, anything
 * else a failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

public class TwitterAuthClient {
	public static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final int REQUEST_CODE = 3500;
	private Callback<TwitterSession> waiting = null;

	public int getRequestCode() {
		return REQUEST_CODE;
	}

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		Twitter twitter = Fabric.getKit(Twitter.class);
		if (twitter == null) {
			callback.failure(new TwitterException("Fabric has not started Twitter"));
			return;
		}
		waiting = callback;
		Intent intent = new Intent(TWITTER_PACKAGE + ".AUTHORIZE").setPackage(TWITTER_PACKAGE)
				.putExtra("consumer_key", twitter.getAuthConfig().getConsumerKey());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || waiting == null)
			return;
		Callback<TwitterSession> callback = waiting;
		waiting = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_id"))
			callback.success(new Result<TwitterSession>(
					new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"))));
		else
			callback.failure(new TwitterException("authorization canceled"));
	}
}
