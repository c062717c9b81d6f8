/*
 * Turns share and invite calls into SMS composer intents, started from the activity given to
 * onCreate, which must run first. A share reports true as soon as an app takes the intent, not
 * when a message is sent.
 */
package com.melrolio.framework.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melrolio.framework.core.AppActivity;

import java.io.File;

/**
 * Shares and invites through the SMS composer. SMS has no account, so login always fails.
 */
public class SMSShare implements AccountInterface {

	private AppActivity appActivity = null;

	public void onCreate(AppActivity appActivity) {
		this.appActivity = appActivity;
	}

	@Override
	public void login(boolean noCheck) {
		MelrolioAccount.getInstance().notifyClientLoginFailed(type());
	}

	@Override
	public void share(String url, String title, String description) {
		// smsto: with no number leaves the recipient to the user. The body is the title,
		// description and url on three lines.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", title + "\n" + description + "\n" + url);
		MelrolioAccount.getInstance().notifyClientShareResult(type(), compose(intent));
	}

	@Override
	public void share(String imagePath, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		intent.putExtra("sms_body", message);
		MelrolioAccount.getInstance().notifyClientShareResult(type(), compose(intent));
	}

	@Override
	public void inviteFriends(String title) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", title);
		// An invite reports no result to the game, whether or not an app took the intent.
		compose(intent);
	}

	/**
	 * Opens the composer; false when no app takes the intent.
	 */
	private boolean compose(Intent intent) {
		try {
			appActivity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	@Override
	public int type() {
		return 99999;
	}

	@Override
	public boolean validRequestCode(int requestCode) {
		// Claims no activity result, since nothing here is started for a result.
		return false;
	}

	@Override
	public void onResume() {
	}
}
