/*
 * Base class for the app's tests. Every test gets the Robolectric application plus helpers to
 * launch AppActivity, run the main looper, read logs, install other packages and answer results as
 * another app would. freshInstall runs before each test and resets static account state that would
 * otherwise carry over from an earlier test in the same sandbox.
 */
package com.melrolio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.core.AppActivity;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as Android would under Robolectric. Every test class keeps this one configuration,
 * so that one sandbox loads the game's native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void freshInstall() {
		app = RuntimeEnvironment.getApplication();
		// Clears the Facebook token, turns friend use off and sets type 0 to an empty class name,
		// so values one test changed do not reach the next.
		AccessToken.setCurrentAccessToken(null);
		MelrolioAccount.setUseFriendFunc(0);
		MelrolioAccount.addAccount(0, "");
	}

	/** Creates, starts and resumes AppActivity, lets its posts run and drops the splash intent. */
	protected AppActivity launch() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		idle();
		shadowOf(app).clearNextStartedActivities();
		return activity;
	}

	protected static void idle() {
		// Runs everything already posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> log(String tag) {
		// Idles first, so work posted before the call has logged.
		idle();
		return ShadowLog.getLogsForTag(tag).stream().map(line -> line.msg).collect(Collectors.toList());
	}

	/** What the game's native half received, a line a call. */
	protected static List<String> game() {
		return log("MelrolioNative");
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 500 times, 20 ms apart, about 10 seconds in all, then fails the test.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers a bare package so the app sees it as installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Answers the request that the app opened another app with, as that app would. */
	protected static Intent answer(AppActivity activity, String app, int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Fails the test if the request went to another package; the returned intent lets a test
		// check what was sent.
		assertEquals(app, request.intent.getPackage());
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
		// Idles so callbacks posted from the result have run before the test reads the log.
		idle();
		return request.intent;
	}
}
