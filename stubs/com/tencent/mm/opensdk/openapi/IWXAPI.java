/*
 * Stand-in for the WeChat open SDK: the app's link to WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	/** Opens WeChat with the request; false when WeChat can't be opened. */
	boolean sendReq(BaseReq req);

	/** Rebuilds the answer that WeChat sent in the intent and hands it to handler.onResp. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
