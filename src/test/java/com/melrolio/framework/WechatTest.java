/*
 * Robolectric tests of the app's WeChat sign-in, sharing and install check, with the test playing
 * WeChat's part. Before each test a WechatOAuthServer is started on the port, app id and secret
 * from the app's manifest meta-data, and it is stopped after. A test calls MelrolioAccount, takes
 * the intent the app started for WeChat off Robolectric's queue, and answers by building
 * WXEntryActivity with a response bundle. It then checks the strings that game() returns and the
 * WX_ entries in the app's shared preferences.
 */
package com.melrolio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.account.Wechat;
import com.melrolio.framework.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WechatOAuthServer;

public class WechatTest extends AppTest {
	private WechatOAuthServer server;

	@Before
	public void startOAuthServer() throws Exception {
		// The server gets the port of wechat_api_url and the same id and secret the app reads, so
		// the app's token requests reach it and are accepted.
		Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		server = new WechatOAuthServer(Uri.parse(meta.getString("wechat_api_url")).getPort(),
				meta.getString("wechat_app_id"), meta.getString("wechat_app_secret"));
		server.start();
	}

	@After
	public void stopOAuthServer() {
		server.stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), 0);
	}

	private static List<String> accounts() {
		// Account lines for 5 only, in game()'s order; signIn waits for the first and the
		// saved-token test counts them.
		return game().stream().filter(line -> line.startsWith("nativeGetGCAccount(5")).collect(Collectors.toList());
	}

	/** The request that the app opened WeChat with. */
	private Intent wechatOpened() {
		// The intent is taken off the queue, so each call sees the next one; with nothing started,
		// getPackage throws NullPointerException.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WXAPIFactory.WECHAT_PACKAGE, intent.getPackage());
		return intent;
	}

	/** WeChat's answer, sent to WXEntryActivity as WeChat sends it. */
	private static void answerAsWechat(BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// setup() takes the activity from onCreate to onResume, the path it follows when WeChat
		// starts it with this answer.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup();
	}

	private void signIn(String code) throws InterruptedException {
		// With true the test expects WeChat to open with a SendAuth request, not reuse a saved
		// token.
		MelrolioAccount.login(5, true);
		assertEquals(SendAuth.TYPE, wechatOpened().getIntExtra("wx_command_type", 0));
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		answerAsWechat(resp);
		// Token exchange and user info finish asynchronously, so wait for both the account line
		// and the saved token.
		await(() -> !accounts().isEmpty() && !prefs().getString("WX_ACCESS_TOKEN", "").isEmpty());
	}

	@Test
	public void loginTradesTheCodeForATokenAndGivesTheGameTheUnionidAndNickname() throws Exception {
		launch();
		signIn("code-1");
		// The expected unionid is the saved open id with its first character changed to u, e.g.
		// o123abc gives u123abc.
		String unionId = "u" + prefs().getString("WX_OPEN_ID", "").substring(1);
		// The line must hold the unionid twice, "user " plus six word characters, and an empty
		// last field; the line is the failure message.
		assertTrue(accounts().get(0), accounts().get(0).matches("nativeGetGCAccount\\(5, " + unionId + ", " + unionId + ", user \\w{6}, \\)"));
	}

	@Test
	public void loginFailsWhenWechatAnswersWithAnError() {
		launch();
		MelrolioAccount.login(5, true);
		wechatOpened();
		SendAuth.Resp denied = new SendAuth.Resp();
		// Any nonzero errCode makes this an error answer; 0 would be success.
		denied.errCode = -4;
		answerAsWechat(denied);
		assertTrue(game().contains("nativeLoginFailed(5)"));
	}

	@Test
	public void savedTokenAsksForUserInfoOnlyAndARefusedOneIsClearedForANewAuthorization() throws Exception {
		launch();
		signIn("code-2");
		// With false and a saved token the app only fetches user info: a second account line
		// appears and WeChat is not opened.
		MelrolioAccount.login(5, false);
		await(() -> accounts().size() == 2);
		assertNull(shadowOf(app).getNextStartedActivity());

		// commit() writes the token before the next login reads it; the server refuses this token.
		prefs().edit().putString("WX_ACCESS_TOKEN", "refused").commit();
		MelrolioAccount.login(5, false);
		// WeChat is reopened asynchronously after the refusal, so peek without taking the intent
		// off the queue.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SendAuth.TYPE, wechatOpened().getIntExtra("wx_command_type", 0));
		// The refused token is cleared and no third account line is sent.
		assertEquals("", prefs().getString("WX_ACCESS_TOKEN", ""));
		assertEquals(2, accounts().size());
	}

	@Test
	public void shareResultsComeFromWechatsAnswer() {
		launch();
		MelrolioAccount.shareLink(5, "https://melrolio.example/p", "Title", "Text");
		assertEquals(SendMessageToWX.Req.WXSceneSession, wechatOpened().getIntExtra("wx_scene", -1));
		// errCode 0 must report true here; the errCode -2 answer below must report false.
		answerAsWechat(new SendMessageToWX.Resp());
		MelrolioAccount.shareImage(5, app.getFilesDir() + "/shot.png", "Look");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechatOpened().getIntExtra("wx_scene", -1));
		SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
		cancelled.errCode = -2;
		answerAsWechat(cancelled);
		// Both results must be present, in any order.
		assertTrue(game().containsAll(Arrays.asList("nativeShareResult(5, true)", "nativeShareResult(5, false)")));
	}

	@Test
	public void isWXInstalledFollowsWechatsPackage() {
		launch();
		// Checked again after install, so the answer must follow the package at call time, not a
		// value kept from launch.
		assertFalse(Wechat.isWXInstalled());
		install(WXAPIFactory.WECHAT_PACKAGE);
		assertTrue(Wechat.isWXInstalled());
	}
}
