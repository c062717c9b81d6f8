/*
 * Puts a module that is loaded by class name behind AccountInterface. The constructor builds the
 * module by reflection. call() finds a public method by name and exact parameter types and invokes
 * it. If building fails, account stays null and every call returns null at once. A failing lookup
 * or invocation is logged and also gives null. The type number comes from the caller, not from the
 * module.
 */
package com.melrolio.framework.account;

import android.content.Intent;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.util.MelrolioLog;

/**
 * An account module that the game names by class (MelrolioAccount.addAccount). The class is made
 * with its no-arg constructor, and each call is forwarded to its method of the same name and
 * parameters; a method the class lacks is skipped.
 */
public class DynamicAccount implements AccountInterface {

	private final int type;
	private Object account = null;

	public DynamicAccount(int type, String className) {
		this.type = type;
		try {
			account = Class.forName(className).getConstructor().newInstance();
		} catch (Exception e) {
			MelrolioLog.e(e);
		}
	}

	private Object call(String name, Class<?>[] types, Object... args) {
		if (account == null)
			return null;
		try {
			// getMethod matches parameter types exactly, so a module needs login(boolean), not
			// login(Boolean), and the method must be public.
			return account.getClass().getMethod(name, types).invoke(account, args);
		} catch (Exception e) {
			MelrolioLog.e(e);
			return null;
		}
	}

	public void onCreate(AppActivity appActivity) {
		call("onCreate", new Class<?>[] { AppActivity.class }, appActivity);
	}

	@Override
	public void login(boolean noCheck) {
		call("login", new Class<?>[] { boolean.class }, noCheck);
	}

	@Override
	public void share(String url, String title, String description) {
		call("share", new Class<?>[] { String.class, String.class, String.class }, url, title, description);
	}

	@Override
	public void share(String imagePath, String title) {
		call("share", new Class<?>[] { String.class, String.class }, imagePath, title);
	}

	@Override
	public void inviteFriends(String title) {
		call("inviteFriends", new Class<?>[] { String.class }, title);
	}

	@Override
	public boolean validRequestCode(int requestCode) {
		// A missing method, a failure and a non-Boolean result all come out as false.
		return Boolean.TRUE.equals(call("validRequestCode", new Class<?>[] { int.class }, requestCode));
	}

	public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
		return Boolean.TRUE.equals(call("authorizeCallback",
				new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data));
	}

	@Override
	public void onResume() {
		call("onResume", new Class<?>[0]);
	}

	public void onPause() {
		call("onPause", new Class<?>[0]);
	}

	public void onDestroy() {
		call("onDestroy", new Class<?>[0]);
	}

	@Override
	public int type() {
		return type;
	}
}
