/*
 * Stand-in for the Twitter SDK's tweet composer: builds the send intent for the Twitter app.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
	public static class Builder {
		private String text = "";
		private URL url = null;
		private Uri image = null;

		public Builder(Context context) {
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public Intent createIntent() {
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android");
			intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
			if (image != null)
				intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
			else
				intent.setType("text/plain");
			return intent;
		}
	}
}
