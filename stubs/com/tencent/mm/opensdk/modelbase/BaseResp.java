/*
 * Stand-in for the WeChat open SDK: WeChat's answer, sent back to the app's WXEntryActivity as a
 * Bundle. errCode 0 is success.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		// Key names are the stub's own; the open SDK prefixes its keys with _wxapi_.
		bundle.putInt("wx_command_type", getType());
		bundle.putInt("wx_err_code", errCode);
		bundle.putString("wx_err_str", errStr);
		bundle.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_err_code");
		errStr = bundle.getString("wx_err_str");
		transaction = bundle.getString("wx_transaction");
	}
}
