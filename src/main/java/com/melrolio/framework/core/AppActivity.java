/*
 * Main cocos2d-x activity. It creates one instance of each helper module, starts them in a fixed
 * order, forwards lifecycle and activity results to some of them, and fills the MelrolioUtil
 * statics. It also shows a splash activity for about two seconds and resolves the OBB path, asking
 * for storage permissions when write access is missing. Both the permission branch and the
 * callback notify MelrolioAccount.
 */
package com.melrolio.framework.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.ads.GooglePlayAds;
import com.melrolio.framework.ads.TrackingAds;
import com.melrolio.framework.market.MarketType;
import com.melrolio.framework.platform.MarketUtil;
import com.melrolio.framework.util.MelrolioLocalPush;
import com.melrolio.framework.util.MelrolioLog;
import com.melrolio.framework.util.MelrolioRemotePush;
import com.melrolio.framework.util.MelrolioSchema;
import com.melrolio.framework.util.MelrolioUtil;
import com.melrolio.framework.util.WebviewUtil;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Main cocos2d-x activity. It starts each helper module and fills the MelrolioUtil static fields with
 * package, version, locale, device and OBB data.
 */
public class AppActivity extends Cocos2dxActivity {

	public AppActivity() {
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		return super.onCreateView();
	}

	/**
	 * Created with the activity; each module gets onCreate(this) from this activity's onCreate.
	 */
	private GooglePlayAds googlePlayAds = new GooglePlayAds();
	private MelrolioAccount melrolioAccount = new MelrolioAccount();
	private MelrolioRemotePush remotePush = new MelrolioRemotePush();
	private MelrolioLocalPush localPush = new MelrolioLocalPush();
	private TrackingAds trackingAds = new TrackingAds();
	private WebviewUtil webviewUtil = new WebviewUtil();
	private MelrolioSchema melrolioSchema = new MelrolioSchema();
	protected MarketUtil marketUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googlePlayAds.onCreate(this);
		melrolioAccount.onCreate(this);
		remotePush.onCreate(this);
		localPush.onCreate(this);
		// MarketUtil is built here rather than at field setup because its constructor takes this
		// activity.
		marketUtil = new MarketUtil(this);
		marketUtil.onCreate(savedInstanceState);
		trackingAds.onCreate(this);
		webviewUtil.onCreate(this);
		melrolioSchema.onCreate(this);
		// Runs after every module's onCreate, so the MelrolioUtil fields are still unset while
		// those modules start.
		init3rdPartyPackage(savedInstanceState);
		
		// A zero delay still posts to the main looper, so the splash starts only after onCreate
		// has returned.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(AppActivity.this, SplashActivity.class);
                startActivity(i);
            }
        }, 0);
		
		// About two seconds later, this finishes the splash if it is still up. If the splash is
		// already gone, it only clears the static field.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	SplashActivity.stop();
            }
        }, 2000);
	
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the status bar and lets the layout extend under it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		melrolioAccount.onResume();
		marketUtil.onResume();
		googlePlayAds.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		melrolioAccount.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		marketUtil.onDestroy();
		googlePlayAds.onDestroy();
		melrolioAccount.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// MarketUtil sees every result first. When it returns true the result is consumed;
		// otherwise the base class and the account module's authorizeCallback get it.
		if (marketUtil.onActivityResult(requestCode, resultCode, intent)) {
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			melrolioAccount.authorizeCallback(requestCode, resultCode, intent);
		}
	}

	/**
	 * Tells native code the current market type id and its name.
	 */
	public static native void nativeSetCurrentIAP(int market,
			String marketSubTypeName);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void init3rdPartyPackage(Bundle savedInstanceState) {
		Application app 		  = this.getApplication();
		ApplicationInfo appinfo   = this.getApplicationInfo();
		MelrolioUtil._packageName	   = app.getPackageName();
		try {
			// The package is looked up twice, once for versionName and once for versionCode. If
			// either lookup throws, both values fall back to 1.0.0 and 1.
			MelrolioUtil._appVersion	  = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			MelrolioUtil._buildVerison	  = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			MelrolioUtil._appVersion	  = "1.0.0";
			MelrolioUtil._buildVerison	  = "1";
			MelrolioLog.e(e);
		}
		
		MelrolioUtil._appPath 	      = appinfo.sourceDir;
		MelrolioUtil._dataPath	   	  = appinfo.dataDir;
		MelrolioUtil._writablePath   = this.getFilesDir().getAbsolutePath();
		MelrolioUtil._languange 	  = Locale.getDefault().getLanguage();
		MelrolioUtil._region		  = Locale.getDefault().getCountry();
		MelrolioUtil._deviceName	  = Build.MODEL;
		MelrolioUtil._osVersion	  = Build.VERSION.RELEASE;
		MelrolioUtil._deviceId		  = GenerateDeviceID(app);	
		// Reset to empty here; initObbPath fills it only if an .obb file is found.
		MelrolioUtil._obbPath		  = "";
		int marketType  = MarketUtil.market();
		nativeSetCurrentIAP(marketType, MarketType.name(marketType));

		initObbPath();
		requestObbPermissions();
	}

	/**
	 * Tries the telephony id first, then ANDROID_ID when that is null or shorter than 12 chars. It
	 * then pads the id to 12 with x, replaces an id of fifteen zeros with a fixed value, and
	 * appends a market suffix.
	 */
	private String GenerateDeviceID(Application app) {
		// An empty file files/d/ipyah makes every start use a random test id,
		// so several players can be simulated on one device.
		if (new File(app.getFilesDir(), "d/ipyah").exists()) {
			// Math.random()*36 truncates to an index from 0 to 35, so the result is "test" plus 12
			// random chars, 16 chars in all.
			char[] chars = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
			StringBuilder sb = new StringBuilder("test");
			for (int i = 0; i < 12; i++) {
			     char c = chars[(int) (Math.random()*chars.length)];
			     sb.append(c);
			}
			return sb.toString();			
		}
		String id = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw, for example a SecurityException without phone-state
			// permission. The catch logs it and leaves id null, so ANDROID_ID is tried next.
			id = telephonyManager.getDeviceId();
			MelrolioLog.i("device id from telephonyManager.getDeviceId():"+id);
		} catch (Exception e2) {
			MelrolioLog.e(e2);
		}
		if (id == null || id.length() < 12) {
			try {
				id = Settings.Secure.getString(app.getContentResolver(),	Settings.Secure.ANDROID_ID);
			    MelrolioLog.i("device id from Secure.ANDROID_ID:"+id);
			} catch (Exception e3) {
				MelrolioLog.e(e3);
			}
		}		
		if (id == null)
            id = "";
        
        // Example: an id of "9f2c" has size 4, so 8 x's are added, giving "9f2cxxxxxxxx".
        final int size = id.length();
        if (size < 12) {
            for (int i = size; i < 12; i++) {
            	id += "x";
            }
            MelrolioLog.i("device id append x:"+id);
        }
        if (id == null || id.length() < 1 || id.equals("000000000000000")) {
            id = "010203040506070807";
        }

        // some markets get a suffix on the device id
        if (MarketUtil.market()==MarketType.XIAOMI)
            id += "XM";
        else if (MarketUtil.market()==MarketType.VIVO)
            id += "VV";
        else if (MarketUtil.market()==MarketType.OPPO)
            id += "OP";
        else if (MarketUtil.market()==MarketType.SAMSUNG)
            id += "SS";
		return id;
	}
	
	/**
	 * Takes the first name ending in .obb, in listing order, from the OBB directory. If none is
	 * found, the previous _obbPath is kept. Any exception, such as list() returning null, is
	 * silently ignored.
	 */
	void initObbPath() {
		try {
			if (this.getObbDir().exists()) {
				String obbPath = null;
				for(String obb : this.getObbDir().list()) {
					if (obb.endsWith(".obb")) {
						obbPath = this.getObbDir()+File.separator+obb;
						MelrolioUtil._obbPath = obbPath;
						break;
					}
				}
			} 
		} catch (Exception e) {
		}
	}
	
	void requestObbPermissions()
	{
		// Asks for both storage permissions with request code 1 only when write is missing;
		// otherwise MelrolioAccount is notified at once. Either path notifies it.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}
		else {
			MelrolioAccount.getInstance().notifyPermissionsRequested();
		}
	}

	/**
	 * Every result, granted or denied, rescans the OBB directory and notifies MelrolioAccount.
	 */
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		initObbPath();
		MelrolioAccount.getInstance().notifyPermissionsRequested();
	}

	/**
	 * Exposes the base class's mFrameLayout, the root layout that holds the GL view.
	 */
	public FrameLayout getLayout() {
		return mFrameLayout; 
	}
}
