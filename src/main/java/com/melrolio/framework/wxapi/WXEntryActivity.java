/*
 * Hands the launching intent to WeChat's API with the Wechat singleton as the handler, then
 * finishes at once so the activity never stays on screen.
 */
package com.melrolio.framework.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melrolio.framework.account.Wechat;

/**
 * The activity WeChat answers into: its intent goes to Wechat.onResp.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Wechat.getInstance().getApi().handleIntent(getIntent(), Wechat.getInstance());
		finish();
	}
}
