/*
 * Stand-in for the WeChat open SDK: WeChat is opened with an intent that carries the request, and
 * answers with an intent to the app's WXEntryActivity that carries the response.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored; the open SDK then checks WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = null;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public void unregisterApp() {
				registered = null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null)
					return false;
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				Intent intent = new Intent(WECHAT_PACKAGE + ".SEND_REQ").setPackage(WECHAT_PACKAGE)
						.putExtras(bundle).putExtra("wx_app_id", registered)
						.putExtra("wx_caller_package", context.getPackageName())
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return false;
				BaseResp resp;
				// Only these answers reach onResp, and onReq is never called, unlike the open SDK.
				switch (bundle.getInt("wx_command_type")) {
				case SendAuth.TYPE:
					resp = new SendAuth.Resp(bundle);
					break;
				case SendMessageToWX.TYPE:
					resp = new SendMessageToWX.Resp(bundle);
					break;
				default:
					return false;
				}
				handler.onResp(resp);
				return true;
			}
		};
	}
}
