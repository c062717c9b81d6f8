/*
 * Stand-in for the WeChat open SDK: a shared message with its media object.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	void toBundle(Bundle bundle) {
		bundle.putString("wx_message_title", title);
		bundle.putString("wx_message_description", description);
		bundle.putByteArray("wx_message_thumb", thumbData);
		if (mediaObject != null)
			mediaObject.toBundle(bundle);
	}
}
