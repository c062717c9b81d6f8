/*
 * Stand-in for the Facebook SDK: one photo to share.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class SharePhoto {
	final Bundle params = new Bundle();

	public static class Builder {
		private final SharePhoto photo = new SharePhoto();

		public Builder setImageUrl(Uri imageUrl) {
			photo.params.putString("photo", imageUrl.toString());
			return this;
		}

		public Builder setCaption(String caption) {
			photo.params.putString("caption", caption);
			return this;
		}

		public SharePhoto build() {
			return photo;
		}
	}
}
