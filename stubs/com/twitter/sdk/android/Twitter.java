/*
 * Stand-in for the Twitter SDK's kit, started by Fabric.with with the app's key and secret.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {
	private final TwitterAuthConfig authConfig;

	public Twitter(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
	}

	public TwitterAuthConfig getAuthConfig() {
		return authConfig;
	}
}
