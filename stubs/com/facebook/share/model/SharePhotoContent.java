/*
 * Stand-in for the Facebook SDK: photos to share.
 */
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {
	public static class Builder {
		private final SharePhotoContent content = new SharePhotoContent();

		public Builder addPhoto(SharePhoto photo) {
			// Keys overwrite, so only the last photo stays; the SDK keeps a list.
			content.params.putAll(photo.params);
			return this;
		}

		public SharePhotoContent build() {
			return content;
		}
	}
}
