/*
 * Holds one process-wide instance that creates per-platform account handlers, routes login, share
 * and invite requests to them by an integer type, and relays their results to native code. The
 * constructor stores the instance in the static accounts field. Until then, the static entry
 * points do nothing, and isEnabled returns false. onCreate must run before any request, because
 * the dispatchers read appActivity and the handler fields it sets. Requests run on the UI thread
 * through runOnUiThread. Every notifyClient method moves to the GL thread before calling its
 * native counterpart.
 */
package com.melrolio.framework.account;

import android.content.Intent;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.PlatformType;

import java.util.ArrayList;

public class MelrolioAccount {

	/**
	 * Set by the constructor, so the most recently constructed instance wins; static entry points
	 * read it and treat null as not ready.
	 */
	public static MelrolioAccount accounts = null;

	/**
	 * Each handler field stays null unless onCreate found its type enabled; smsShare is the
	 * exception and is always created.
	 */
	private Facebook facebook = null;
	private TwitterFabric twitter = null;
	private Wechat wechat = null;
	private QQ qq = null;
	private SMSShare smsShare = null;
	private DynamicAccount dynamicAccount = null;

	/**
	 * Filled by addAccount, which must run before onCreate for the extra handler to be built.
	 * There is one slot, so a second addAccount call replaces the first.
	 */
	private static int dynamicAccountType = 0;
	private static String dynamicAccountClass = "";

	private AppActivity appActivity = null;

	public MelrolioAccount() {
		accounts = this;
	}

	/**
	 * Each handler is built only when its type passes PlatformType.typeEnabled. The dispatch
	 * methods check that same call before touching a handler field, so the two checks must stay in
	 * step or a dispatch can reach a null field.
	 */
	public void onCreate(AppActivity appActivity) {
		this.appActivity = appActivity;

		if (PlatformType.typeEnabled(112,
				this.appActivity.getApplicationContext())) {
			facebook = new Facebook();
			facebook.onCreate(appActivity);
		}

		if (PlatformType.typeEnabled(35,
				this.appActivity.getApplicationContext())) {
			twitter = new TwitterFabric();
			twitter.onCreate(appActivity);
		}

		if (PlatformType.typeEnabled(5,
				this.appActivity.getApplicationContext())) {
			wechat = new Wechat();
			wechat.onCreate(appActivity);
		}
		if (PlatformType.typeEnabled(6,
				this.appActivity.getApplicationContext())) {
			qq = new QQ();
			qq.onCreate(appActivity);
		}
		smsShare = new SMSShare();
		smsShare.onCreate(appActivity);
		// Needs both a registered class name and an enabled type; if addAccount was never called,
		// this block is skipped.
		if (dynamicAccountClass.length() > 0) {
			if (PlatformType.typeEnabled(dynamicAccountType,
					this.appActivity.getApplicationContext())) {
				dynamicAccount = new DynamicAccount(dynamicAccountType,
						dynamicAccountClass);
				dynamicAccount.onCreate(appActivity);
			}
		}
	}

	public static void addAccount(int type, String className) {
		dynamicAccountType = type;
		dynamicAccountClass = className;
	}

	/**
	 * Chooses handlers by calling typeEnabled again rather than by testing fields for null, so it
	 * depends on the same answers onCreate got. The dynamic handler is cleared afterwards, so
	 * later onResume and onPause calls skip it.
	 */
	public void onDestroy() {
		if (PlatformType.typeEnabled(112,
				appActivity.getApplicationContext()))
			facebook.onDestroy();
		if (PlatformType.typeEnabled(35,
				appActivity.getApplicationContext()))
			twitter.onDestroy();

		if (PlatformType.typeEnabled(5,
				appActivity.getApplicationContext()))
			wechat.onDestroy();
		
		if (PlatformType.typeEnabled(6,
				appActivity.getApplicationContext()))
			qq.onDestroy();

		if (dynamicAccount != null)
			dynamicAccount.onDestroy();
		dynamicAccount = null;
	}

	public static MelrolioAccount getInstance() {
		return accounts;
	}

	native public static void nativeGetGCAccount(int platformType,
			String guardianAccount, String guardianToken, String nickName,
			String headImgUrl);

	/**
	 * The parameters are final so the Runnable can capture them. The native call is queued to the
	 * GL thread, and this method returns before it runs.
	 */
	public void notifyClientGCAccount(final int type,
			final String gcAccount, final String gcToken, final String nickName,
			final String headImgUrl) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeGetGCAccount(type, gcAccount, gcToken, nickName, headImgUrl);
			}
		});
	}

	native public static void nativeSetMySocialInfo(int type, String gcAccount,
			String gcName, String picture);

	public void notifyClientMySocialInfo(final int type,
			final String gcAccount, final String gcName, final String picture) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSetMySocialInfo(type, gcAccount, gcName, picture);
			}
		});
	}

	native public static void nativeSetFriendsSocialInfo(int type,
			ArrayList<String> infos);

	/**
	 * The same list object is handed to the GL thread, so it must not be changed after this call.
	 */
	public void notifyClientFriendsSocialInfo(final int type,
			final ArrayList<String> friendsInfo) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSetFriendsSocialInfo(type, friendsInfo);
			}
		});
	}

	native public static void nativeSentInvitationToFriends(int type,
			ArrayList<String> ids);

	public void notifyClientSentInvitationToFriends(final int type,
			final ArrayList<String> ids) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSentInvitationToFriends(type, ids);
			}
		});
	}

	native public static void nativeLoginFailed(int type);

	public void notifyClientLoginFailed(final int type) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeLoginFailed(type);
			}
		});
	}

	native public static void nativeShareResult(int type, boolean result);

	public void notifyClientShareResult(final int type, final boolean result) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeShareResult(type, result);
			}
		});
	}

	native public static void nativeInitFinished(boolean result);

	public void notifyClientInitFinished(final boolean result) {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeInitFinished(result);
			}
		});
	}

	/**
	 * A disabled type fails at once through notifyClientLoginFailed and never reaches the UI
	 * thread. Otherwise the handler is picked on the UI thread: 112, 35, 5 and 6 go to the fixed
	 * handlers, and 99999 goes to smsShare. Any other value goes to the dynamic handler only when
	 * its type() matches. An enabled type that matches none of these gets no callback at all.
	 * Example: type 6 with noCheck false calls qq.login(false), which may answer from a cached
	 * session.
	 */
	public void requestLogin(final int type, final boolean noCheck) {
		if (!PlatformType.typeEnabled(type,
				appActivity.getApplicationContext())) {
			notifyClientLoginFailed(type);
			return;
		}
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (112 == type) {
					facebook.login(noCheck);
				} else if (35 == type) {
					twitter.login(noCheck);
				} else if (5 == type) {
					wechat.login(noCheck);
				}
				else if (6 == type) {
					qq.login(noCheck);
				} else if (99999 == type) {
					smsShare.login(noCheck);
				} else if (dynamicAccount != null
						&& type == dynamicAccount.type()) {
					dynamicAccount.login(noCheck);
				}
			}
		});
	}

	native public static void nativePermissionsRequested();

	public void notifyPermissionsRequested() {
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePermissionsRequested();
			}
		});
	}

	/**
	 * Asks requestIsEnabled, which uses each handler class's static isEnabled rather than
	 * PlatformType.typeEnabled, so this check is separate from the gate that requests pass
	 * through.
	 */
	public static boolean isEnabled(int type) {
		if (accounts == null)
			return false;

		return accounts.requestIsEnabled(type);
	}

	/**
	 * 99999 is always enabled. The dynamic type is enabled whenever a dynamic handler exists. Any
	 * other unlisted type gives false, so the initial true is always overwritten.
	 */
	private boolean requestIsEnabled(int type) {
		boolean enable = true;
		if (112 == type) {
			enable = Facebook.isEnabled();
		} else if (35 == type) {
			enable = TwitterFabric.isEnabled();
		} else if (5 == type) {
			enable = Wechat.isEnabled();
		}else if (6 == type) {
			enable = QQ.isEnabled();
		}else if (99999 == type) {
			enable = true;
		} else if (dynamicAccount != null && type == dynamicAccount.type()) {
			enable = true;
		} else {
			enable = false;
		}
		return enable;
	}

	public static void login(int type, boolean noCheck) {
		if (accounts == null)
			return;

		accounts.requestLogin(type, noCheck);
	}

	/**
	 * A disabled type reports a failed share at once. For enabled types, the result arrives later
	 * from the handler's own listener. Example: shareImage(6, path, msg) reaches qq.share(path,
	 * msg), which puts msg in the bundle's title.
	 */
	private void requestShareImage(final int type,
			final String imagePath, final String message) {
		if (!PlatformType.typeEnabled(type,
				appActivity.getApplicationContext())) {
			notifyClientShareResult(type, false);
			return;
		}
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (112 == type) {
					facebook.share(imagePath, message);
				} else if (35 == type) {
					twitter.share(imagePath, message);
				} else if (5 == type) {
					wechat.share(imagePath, message);
				}
				else if (6 == type) {
					qq.share(imagePath, message);
				}
				else if (99999 == type) {
					smsShare.share(imagePath, message);
				} else if (dynamicAccount != null
						&& type == dynamicAccount.type()) {
					dynamicAccount.share(imagePath, message);
				}
			}
		});
	}

	public static void shareImage(int type, String imagePath, String message) {
		if (accounts == null)
			return;

		accounts.requestShareImage(type, imagePath, message);
	}

	/**
	 * Same gating as image sharing, but it uses the three-argument share overload, so url, title
	 * and description reach the handler in that order.
	 */
	private void requestShareUrl(final int type, final String url,
			final String title, final String description) {
		if (!PlatformType.typeEnabled(type,
				appActivity.getApplicationContext())) {
			notifyClientShareResult(type, false);
			return;
		}
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (112 == type) {
					facebook.share(url, title, description);
				} else if (35 == type) {
					twitter.share(url, title, description);
				} else if (5 == type) {
					wechat.share(url, title, description);
				}
				else if (6 == type) {
					qq.share(url, title, description);
				}
				else if (99999 == type) {
					smsShare.share(url, title, description);
				} else if (dynamicAccount != null
						&& type == dynamicAccount.type()) {
					dynamicAccount.share(url, title, description);
				}
			}
		});
	}

	public static void shareLink(int type, String url, String title,
			String description) {
		if (accounts == null)
			return;

		accounts.requestShareUrl(type, url, title, description);
	}

	/**
	 * Unlike login and share, a disabled type returns here without telling native code anything.
	 */
	private void requestInviteFriends(final int type,
			final String title) {
		if (!PlatformType.typeEnabled(type,
				appActivity.getApplicationContext())) {
			return;
		}
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (112 == type) {
					facebook.inviteFriends(title);
				} else if (35 == type) {
					twitter.inviteFriends(title);
				} else if (5 == type) {
					wechat.inviteFriends(title);
				} else if (6 == type) {
					qq.inviteFriends(title);
				}
				else if (99999 == type) {
					smsShare.inviteFriends(title);
				} else if (dynamicAccount != null
						&& type == dynamicAccount.type()) {
					dynamicAccount.inviteFriends(title);
				}
			}
		});
	}

	public static void inviteFriends(int type, String title) {
		if (accounts == null)
			return;

		accounts.requestInviteFriends(type, title);
	}

	/**
	 * setUseFriendFunc sets this true only for exactly 1; any other value, such as 0 or 2, sets it
	 * false.
	 */
	static public boolean useFriendFunc = false;

	static public void setUseFriendFunc(int use) {
		useFriendFunc = (use == 1);
	}

	/**
	 * Offers an activity result to the handlers in a fixed order: dynamic, twitter, wechat, qq,
	 * then facebook. A handler is asked only if its type is enabled and it claims the request
	 * code. The first whose authorizeCallback returns true ends the search, so this order settles
	 * codes claimed by more than one handler. Example: code 10100 with qq enabled reaches QQ
	 * unless an earlier handler claimed and consumed it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (dynamicAccount != null
				&& PlatformType.typeEnabled(dynamicAccount.type(),
						appActivity.getApplicationContext())
				&& dynamicAccount.validRequestCode(requestCode)) {
			if (dynamicAccount.authorizeCallback(requestCode, resultCode, data))
				return;
		}
		if (PlatformType.typeEnabled(35,
				appActivity.getApplicationContext())
				&& twitter.validRequestCode(requestCode)) {
			if (twitter.authorizeCallback(requestCode, resultCode, data))
				return;
		}
		if (PlatformType.typeEnabled(5,
				appActivity.getApplicationContext())
				&& wechat.validRequestCode(requestCode)) {
			if (wechat.authorizeCallback(requestCode, resultCode, data))
				return;
		}
		if (PlatformType.typeEnabled(6,
				appActivity.getApplicationContext())
				&& qq
				.validRequestCode(requestCode)) {
			if (qq.authorizeCallback(requestCode, resultCode, data))
				return;
		}
		if (PlatformType.typeEnabled(112,
				appActivity.getApplicationContext())
				&& facebook.validRequestCode(requestCode)) {
			if (facebook.authorizeCallback(requestCode, resultCode, data))
				return;
		}
	}
	
	/**
	 * Returns null when type 5 was not enabled at onCreate.
	 */
	public Wechat getWechat(){
		return wechat;
	}

	/**
	 * Only the dynamic handler gets resume and pause; after onDestroy it is null, and this does
	 * nothing.
	 */
	public void onResume() {
		if (dynamicAccount != null
				&& PlatformType.typeEnabled(dynamicAccount.type(),
						appActivity.getApplicationContext())) {
			dynamicAccount.onResume();
		}
	}

	public void onPause() {
		if (dynamicAccount != null
				&& PlatformType.typeEnabled(dynamicAccount.type(),
						appActivity.getApplicationContext())) {
			dynamicAccount.onPause();
		}
	}
}
