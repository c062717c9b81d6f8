/*
 * Drives MelrolioAccount through its static calls under Robolectric. answer() plays each other
 * app's part, and game() reads what reached the game. Each test launches AppActivity before
 * calling in. A result flows from the answered activity result, through the module that claims its
 * request code, into MelrolioAccount's notify calls and on to the game's log. The types covered
 * are QQ (6), WeChat (5), Twitter (35), Facebook (112), SMS (99999), a dynamic account added by
 * class name, and the unlisted type 7.
 */
package com.melrolio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.core.AppActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends AppTest {
	private static final String URL = "https://melrolio.example/p";
	/**
	 * A complete QQ login answer; the failure test below shows that an answer without expires_in
	 * makes the login fail.
	 */
	private static final String QQ_LOGIN = "{\"openid\":\"qq-open\",\"access_token\":\"qq-token\",\"expires_in\":7776000}";

	/**
	 * QQ's answer travels as JSON under key_response in the result intent.
	 */
	private static Intent qqAnswer(String json) {
		return new Intent().putExtra("key_response", json);
	}

	@Test
	public void isEnabledFollowsInstalledAppsAndListedTypes() {
		// The first launch has neither QQ nor WeChat installed, so types 6 and 5 are off. The
		// listed types 35, 112 and 99999 are on, and 7, which is not listed, is off.
		launch();
		assertFalse(MelrolioAccount.isEnabled(6));
		assertFalse(MelrolioAccount.isEnabled(5));
		assertTrue(MelrolioAccount.isEnabled(35) && MelrolioAccount.isEnabled(112) && MelrolioAccount.isEnabled(99999));
		assertFalse(MelrolioAccount.isEnabled(7));

		install(Tencent.QQ_PACKAGE);
		install(WXAPIFactory.WECHAT_PACKAGE);
		// Launches again after both packages are installed, and both types turn on.
		launch();
		assertTrue(MelrolioAccount.isEnabled(6) && MelrolioAccount.isEnabled(5));
	}

	@Test
	public void qqLoginGivesTheAccountAndItsSavedTokenAnswersAtTheNextStart() {
		AppActivity activity = launch();
		MelrolioAccount.login(6, false);
		// Answers QQ's login; the game gets the open id and token, with empty name and picture
		// fields.
		answer(activity, Tencent.QQ_PACKAGE, Activity.RESULT_OK, qqAnswer(QQ_LOGIN));
		assertTrue(game().contains("nativeGetGCAccount(6, qq-open, qq-token, , )"));

		// A new start with noCheck false answers from the saved login: no activity is opened, and
		// the same account reaches the game a second time.
		activity = launch();
		MelrolioAccount.login(6, false);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(2, Collections.frequency(game(), "nativeGetGCAccount(6, qq-open, qq-token, , )"));
	}

	@Test
	public void qqLoginFailsOnAnIncompleteAnswerACancelOrAnError() {
		AppActivity activity = launch();
		// noCheck true makes each login open QQ, so three answers are given in turn: one without
		// expires_in, one cancel and one with an error code. Each becomes one failed login.
		MelrolioAccount.login(6, true);
		answer(activity, Tencent.QQ_PACKAGE, Activity.RESULT_OK, qqAnswer("{\"openid\":\"qq-open\",\"access_token\":\"qq-token\"}"));
		MelrolioAccount.login(6, true);
		answer(activity, Tencent.QQ_PACKAGE, Activity.RESULT_CANCELED, null);
		MelrolioAccount.login(6, true);
		answer(activity, Tencent.QQ_PACKAGE, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6));
		assertEquals(3, Collections.frequency(game(), "nativeLoginFailed(6)"));
		// No failed answer leaves an open id saved in the app's preferences.
		assertEquals("", app.getSharedPreferences(app.getPackageName(), 0).getString("QQ_OPEN_ID", ""));
	}

	@Test
	public void qqShareResultComesFromQQsAnswer() {
		AppActivity activity = launch();
		MelrolioAccount.shareLink(6, URL, "Title", "Text");
		// ret 0 counts as a sent share, and the opened intent carries the link as targetUrl. The
		// cancelled image share then reports false.
		Intent opened = answer(activity, Tencent.QQ_PACKAGE, Activity.RESULT_OK, qqAnswer("{\"ret\":0}"));
		assertEquals(URL, opened.getStringExtra("targetUrl"));
		MelrolioAccount.shareImage(6, "/sdcard/shot.png", "Look");
		answer(activity, Tencent.QQ_PACKAGE, Activity.RESULT_CANCELED, null);
		assertTrue(game().containsAll(Arrays.asList("nativeShareResult(6, true)", "nativeShareResult(6, false)")));
	}

	@Test
	public void twitterLoginGivesUserIdAndNameOrFailsOnCancel() {
		AppActivity activity = launch();
		MelrolioAccount.login(35, false);
		// Twitter's answer gives a numeric user_id and a screen_name. The game receives the id in
		// both of the first two fields and the name third, as in 42, 42, bird.
		answer(activity, TwitterAuthClient.TWITTER_PACKAGE, Activity.RESULT_OK,
				new Intent().putExtra("user_id", 42L).putExtra("screen_name", "bird"));
		MelrolioAccount.login(35, false);
		answer(activity, TwitterAuthClient.TWITTER_PACKAGE, Activity.RESULT_CANCELED, null);
		assertTrue(game().containsAll(Arrays.asList("nativeGetGCAccount(35, 42, 42, bird, )", "nativeLoginFailed(35)")));
	}

	@Test
	public void twitterShareResultFollowsTheComposersAnswer() {
		AppActivity activity = launch();
		// A link that does not parse as a URL fails at once: false reaches the game and no
		// composer is opened.
		MelrolioAccount.shareLink(35, "not a url", "Title", "Text");
		assertTrue(game().contains("nativeShareResult(35, false)"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		MelrolioAccount.shareLink(35, URL, "Title", "Text");
		// OK from the composer gives true and cancel gives false, so false appears twice when the
		// bad link is counted.
		answer(activity, TwitterAuthClient.TWITTER_PACKAGE, Activity.RESULT_OK, null);
		MelrolioAccount.shareImage(35, app.getFilesDir() + "/shot.png", "Look");
		answer(activity, TwitterAuthClient.TWITTER_PACKAGE, Activity.RESULT_CANCELED, null);
		assertTrue(game().contains("nativeShareResult(35, true)"));
		assertEquals(2, Collections.frequency(game(), "nativeShareResult(35, false)"));
	}

	@Test
	public void facebookLoginAnswersFromAValidTokenAndAsksForFriendsWhenTheGameUsesThem() {
		AppActivity activity = launch();
		// AppTest clears the token, so this login opens Facebook and asks only for public_profile,
		// since useFriendFunc is 0.
		MelrolioAccount.login(112, false);
		Intent opened = answer(activity, FacebookSdk.FACEBOOK_PACKAGE, Activity.RESULT_OK, new Intent()
				.putExtra("user_id", "fb-user").putExtra("access_token", "fb-token").putExtra("expires_in", 3600L));
		assertEquals(Arrays.asList("public_profile"), opened.getStringArrayListExtra("permissions"));
		// The token from that answer is now current and unexpired, so a second login with noCheck
		// false opens nothing and reports the same account again.
		MelrolioAccount.login(112, false);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(2, Collections.frequency(game(), "nativeGetGCAccount(112, fb-user, fb-token, , )"));

		// With friends in use, noCheck true skips the valid token and asks for user_friends as
		// well; the cancel becomes a failed login.
		MelrolioAccount.setUseFriendFunc(1);
		MelrolioAccount.login(112, true);
		opened = answer(activity, FacebookSdk.FACEBOOK_PACKAGE, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("public_profile", "user_friends"), opened.getStringArrayListExtra("permissions"));
		assertTrue(game().contains("nativeLoginFailed(112)"));
	}

	@Test
	public void facebookShareAndGameRequestAnswersReachTheGame() {
		AppActivity activity = launch();
		MelrolioAccount.shareLink(112, URL, "Title", "Text");
		// An empty OK answer counts as a sent share and an answer with an error extra as a failed
		// one. The game request's "to" list becomes the invited ids.
		answer(activity, FacebookSdk.FACEBOOK_PACKAGE, Activity.RESULT_OK, new Intent());
		MelrolioAccount.shareImage(112, "/sdcard/shot.png", "Look");
		answer(activity, FacebookSdk.FACEBOOK_PACKAGE, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
		MelrolioAccount.inviteFriends(112, "Join me");
		Intent opened = answer(activity, FacebookSdk.FACEBOOK_PACKAGE, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("f1", "f2"))));
		assertEquals("Join me", opened.getStringExtra("message"));
		assertTrue(game().containsAll(Arrays.asList("nativeShareResult(112, true)", "nativeShareResult(112, false)",
				"nativeSentInvitationToFriends(112, [f1, f2])")));
	}

	@Test
	public void smsHasNoLoginAndSharesAndInvitesThroughTheComposer() {
		launch();
		MelrolioAccount.login(99999, false);
		MelrolioAccount.shareLink(99999, URL, "Title", "Text");
		// The link share's body joins the title, text and URL with newlines, as SMSShare.share
		// builds it.
		assertEquals("Title\nText\n" + URL, shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
		MelrolioAccount.inviteFriends(99999, "Join me");
		assertEquals("Join me", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));

		// From here an intent that no app resolves makes startActivity throw. So the image share
		// reports false, where the link share reported true.
		shadowOf(app).checkActivities(true);
		MelrolioAccount.shareImage(99999, "/sdcard/shot.png", "Look");
		assertTrue(game().containsAll(Arrays.asList("nativeLoginFailed(99999)", "nativeShareResult(99999, true)",
				"nativeShareResult(99999, false)")));
	}

	/** An account module that the game names by class; it records what it is asked. */
	public static class GameAccount {
		/**
		 * Static so the test can read it after the activity is destroyed; the test that uses it
		 * clears it first.
		 */
		static final List<String> calls = new ArrayList<>();

		public void onCreate(AppActivity activity) {
			calls.add("onCreate");
		}

		public void login(boolean noCheck) {
			calls.add("login " + noCheck);
		}

		public void share(String url, String title, String description) {
			calls.add("share " + url);
		}

		public void share(String imagePath, String title) {
			calls.add("share image " + imagePath);
		}

		public void inviteFriends(String title) {
			calls.add("invite " + title);
		}

		public boolean validRequestCode(int requestCode) {
			// Claims QQ's login request code, so the QQ answer in the test below reaches this
			// module and not QQ.
			return requestCode == Tencent.REQUEST_LOGIN;
		}

		public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode);
			// Returning true tells the caller the result was handled.
			return true;
		}

		public void onResume() {
			calls.add("onResume");
		}

		public void onPause() {
			calls.add("onPause");
		}

		public void onDestroy() {
			calls.add("onDestroy");
		}
	}

	@Test
	public void dynamicAccountGetsEveryCallAndResultsBeforeTheOtherModules() {
		GameAccount.calls.clear();
		// Adds type 7 to the listed types before the activity is built.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("platform_types", "5,6,35,112,99999,7");
		// The account is named before the activity starts, so onCreate and onResume are its first
		// recorded calls.
		MelrolioAccount.addAccount(7, GameAccount.class.getName());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(MelrolioAccount.isEnabled(7));

		MelrolioAccount.login(7, true);
		MelrolioAccount.shareLink(7, URL, "Title", "Text");
		MelrolioAccount.shareImage(7, "/sdcard/shot.png", "Look");
		MelrolioAccount.inviteFriends(7, "Join me");
		MelrolioAccount.login(6, true);
		// GameAccount claims this answer's request code first, so it records the result and QQ
		// reports no account.
		answer(controller.get(), Tencent.QQ_PACKAGE, Activity.RESULT_OK, qqAnswer(QQ_LOGIN));
		controller.pause().stop().destroy();

		// The list shows each forwarded call in order, including the lifecycle calls that the
		// controller drives.
		assertEquals(Arrays.asList("onCreate", "onResume", "login true", "share " + URL, "share image /sdcard/shot.png",
				"invite Join me", "result " + Tencent.REQUEST_LOGIN, "onPause", "onDestroy"), GameAccount.calls);
		assertFalse(game().contains("nativeGetGCAccount(6, qq-open, qq-token, , )"));
	}

	@Test
	public void anUnlistedTypeFailsAtOnceAndGetsNoInvite() {
		launch();
		// With type 7 neither listed nor added, login fails and both shares report false at once.
		// The invite sends nothing, so only three lines mention type 7, and no activity is
		// started.
		MelrolioAccount.login(7, false);
		MelrolioAccount.shareLink(7, URL, "Title", "Text");
		MelrolioAccount.shareImage(7, "/sdcard/shot.png", "Look");
		MelrolioAccount.inviteFriends(7, "Join me");
		assertEquals(Arrays.asList("nativeLoginFailed(7)", "nativeShareResult(7, false)", "nativeShareResult(7, false)"),
				game().stream().filter(line -> line.contains("(7")).collect(Collectors.toList()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void destroyLogsQQOutAndUnregistersWechat() {
		// Stores a QQ login that is good for another minute, before launch.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("QQ_OPEN_ID", "qq-open")
				.putString("QQ_ACCESS_TOKEN", "qq-token").putLong("QQ_EXPIRE", System.currentTimeMillis() + 60000).commit();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
		// Drops what the start opened, so the checks below see only the logins.
		shadowOf(app).clearNextStartedActivities();
		controller.pause().stop().destroy();

		// After destroy the stored login no longer answers, and QQ is opened again.
		MelrolioAccount.login(6, false);
		assertEquals(Tencent.QQ_PACKAGE, shadowOf(app).getNextStartedActivity().getPackage());
		// A WeChat login starts nothing once destroy has unregistered it.
		MelrolioAccount.login(5, true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notificationsFromAccountModulesReachTheGame() {
		launch();
		MelrolioAccount accounts = MelrolioAccount.getInstance();
		// Calls the notify methods directly, as an account module would; each reaches the game in
		// the form listed below.
		accounts.notifyClientInitFinished(true);
		accounts.notifyClientMySocialInfo(112, "fb-user", "Ann", "http://pic");
		accounts.notifyClientFriendsSocialInfo(112, new ArrayList<String>(Arrays.asList("f1", "f2")));
		accounts.notifyClientSentInvitationToFriends(112, new ArrayList<String>(Arrays.asList("f1")));
		assertTrue(game().containsAll(Arrays.asList("nativeInitFinished(true)", "nativeSetMySocialInfo(112, fb-user, Ann, http://pic)",
				"nativeSetFriendsSocialInfo(112, [f1, f2])", "nativeSentInvitationToFriends(112, [f1])")));
	}
}
