/*
 * Checks what AppActivity does at start: filling MelrolioUtil, telling the game its market, and
 * building its layout around the Cocos2d-x GL view. It also checks the device id choice, the
 * storage permission request and OBB lookup, the splash, and tracking sent on to AppsFlyer.
 * Results are read from MelrolioUtil's fields, Robolectric's shadows and the logs that game() and
 * log() collect.
 */
package com.melrolio.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.melrolio.framework.ads.TrackingAds;
import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.SplashActivity;
import com.melrolio.framework.util.MelrolioUtil;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class AppActivityTest extends AppTest {

	@Test
	public void startFillsAppDataAndTellsTheGameItsMarket() {
		// The default locale set before launch decides the language and region fields, here fr and
		// CA.
		Locale.setDefault(new Locale("fr", "CA"));
		AppActivity activity = launch();

		assertEquals("com.melrolio.framework", MelrolioUtil._packageName);
		assertEquals("1.2", MelrolioUtil._appVersion);
		assertEquals("3", MelrolioUtil._buildVerison);
		assertEquals(activity.getApplicationInfo().sourceDir, MelrolioUtil._appPath);
		assertEquals(activity.getApplicationInfo().dataDir, MelrolioUtil._dataPath);
		assertEquals(activity.getFilesDir().getAbsolutePath(), MelrolioUtil._writablePath);
		assertEquals("fr", MelrolioUtil._languange);
		assertEquals("CA", MelrolioUtil._region);
		assertEquals(Build.MODEL, MelrolioUtil._deviceName);
		assertEquals(Build.VERSION.RELEASE, MelrolioUtil._osVersion);
		// For a normal start only the id's length is fixed: 14 characters.
		assertEquals(14, MelrolioUtil._deviceId.length());
		// The build's market is 1042, and its name from MarketType reaches the game with it.
		assertTrue(game().contains("nativeSetCurrentIAP(1042, Xiaomi)"));

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The activity's layout is the content view's first child, and the GL surface is the
		// layout's first child.
		assertSame(activity.getLayout(), content.getChildAt(0));
		assertTrue(activity.getLayout().getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void deviceIdIsRandomWithTheTestFileElsePaddedWithMarketSuffix() throws Exception {
		// With this file present under the files dir, the id is "test" followed by 12 random
		// lowercase letters or digits.
		File testFile = new File(app.getFilesDir(), "d/ipyah");
		assertTrue(testFile.getParentFile().mkdirs() && testFile.createNewFile());
		launch();
		assertTrue(MelrolioUtil._deviceId, MelrolioUtil._deviceId.matches("test[0-9a-z]{12}"));

		assertTrue(testFile.delete());
		// Without the file the Android id is used: the 6 characters a1b2c3 are padded with x to
		// 12, then XM is added, giving 14 characters.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		launch();
		assertEquals("a1b2c3xxxxxxXM", MelrolioUtil._deviceId);
	}

	@Test
	public void storagePermissionIsRequestedAndItsAnswerRescansTheObbFolder() throws Exception {
		// Gives the device external storage so the OBB folder can be made.
		ShadowEnvironment.addExternalDir("sdcard");
		AppActivity activity = launch();
		// Before any answer the OBB path stays empty, both storage permissions are asked for, and
		// the game is not told yet.
		assertEquals("", MelrolioUtil._obbPath);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertFalse(game().contains("nativePermissionsRequested()"));

		File obb = new File(activity.getObbDir(), "main.3.com.melrolio.framework.obb");
		assertTrue(obb.createNewFile());
		// A grant for request code 1 makes the app look in the OBB folder again. It finds
		// main.3.<package>.obb, where 3 is the build version, and then tells the game.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(obb.getPath(), MelrolioUtil._obbPath);
		assertTrue(game().contains("nativePermissionsRequested()"));
	}

	@Test
	public void heldStoragePermissionTellsTheGameAtOnce() {
		// With the permission already held, nothing is asked and the game is told at once.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppActivity activity = launch();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(game().contains("nativePermissionsRequested()"));
	}

	@Test
	public void splashStartsAtLaunchAndClosesAfter2000ms() {
		Robolectric.buildActivity(AppActivity.class).setup();
		// Runs the posted work so that the splash start is recorded.
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();

		// At 1900 ms the splash is still open; after 100 ms more, 2000 in all, it is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void notifySplashOffClosesTheSplashAtOnce() {
		launch();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// notifySplashOff closes an open splash without waiting.
		SplashActivity.notifySplashOff();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void trackingReachesAppsFlyer() {
		launch();
		// A purchase of 4.99 goes out as a purchase event in USD, and a named event carries its
		// value as af_param_1.
		TrackingAds.trackingPurchase(4.99f);
		TrackingAds.trackingEvent("level_up", "7");
		assertTrue(log("AppsFlyer").contains("event purchase {af_currency=USD, af_revenue=4.99}"));
		assertTrue(log("AppsFlyer").contains("event level_up {af_param_1=7}"));
	}
}
