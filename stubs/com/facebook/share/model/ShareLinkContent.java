/*
 * Stand-in for the Facebook SDK: a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentUrl(Uri url) {
			content.params.putString("link", url.toString());
			return this;
		}

		public Builder setQuote(String quote) {
			content.params.putString("quote", quote);
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}
