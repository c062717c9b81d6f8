/*
 * Links the Facebook SDK to the game's account calls and reports each answer to MelrolioAccount
 * under type 112. onCreate makes one CallbackManager and registers the login, share-dialog and
 * game-request callbacks on it. After that, login, share and inviteFriends only open SDK screens.
 * Answers come back when the activity passes its result to authorizeCallback, which lets the
 * manager dispatch it to the matching callback. A login success and a stored valid token both go
 * through notifyAccount, while cancels and errors become failed logins or false share results.
 */
package com.melrolio.framework.account;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.melrolio.framework.core.AppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Facebook implements AccountInterface {

	private static final String TAG = "Facebook";

	private AppActivity appActivity = null;
	/**
	 * Shared by the login, share and game-request callbacks, so one authorizeCallback call routes
	 * a result for any of them.
	 */
	private CallbackManager callbackManager = null;
	private ShareDialog shareDialog = null;
	private GameRequestDialog requestDialog = null;

	/**
	 * Must run before any other call: it sets appActivity and builds both dialogs, which are null
	 * until then.
	 */
	public void onCreate(AppActivity appActivity) {
		this.appActivity = appActivity;
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				notifyAccount(result.getAccessToken());
			}

			@Override
			public void onCancel() {
				MelrolioAccount.getInstance().notifyClientLoginFailed(type());
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "login error " + error);
				MelrolioAccount.getInstance().notifyClientLoginFailed(type());
			}
		});

		shareDialog = new ShareDialog(appActivity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				MelrolioAccount.getInstance().notifyClientShareResult(type(), true);
			}

			@Override
			public void onCancel() {
				MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "share error " + error);
				MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
			}
		});

		requestDialog = new GameRequestDialog(appActivity);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// The recipient ids are copied into a new ArrayList for the game.
				MelrolioAccount.getInstance().notifyClientSentInvitationToFriends(type(),
						new ArrayList<String>(result.getRequestRecipients()));
			}

			// A cancelled or failed game request sends nothing to the game; an error is only
			// logged.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "game request error " + error);
			}
		});
	}

	private void notifyAccount(AccessToken token) {
		// The name and picture fields go out empty, so the game sees, for example,
		// nativeGetGCAccount(112, fb-user, fb-token, , ).
		MelrolioAccount.getInstance().notifyClientGCAccount(type(), token.getUserId(), token.getToken(), "", "");
	}

	/**
	 * A valid current token answers at once unless noCheck asks for a new login. The login asks for
	 * the friends list too while MelrolioAccount.useFriendFunc is on.
	 */
	@Override
	public void login(boolean noCheck) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null && !token.isExpired() && !noCheck) {
			notifyAccount(token);
			return;
		}
		LoginManager.getInstance().logInWithReadPermissions(appActivity, MelrolioAccount.useFriendFunc
				? Arrays.asList("public_profile", "user_friends") : Arrays.asList("public_profile"));
	}

	@Override
	public void share(String url, String title, String description) {
		// The title and description travel together in the quote, split by a newline.
		shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url))
				.setQuote(title + "\n" + description).build());
	}

	@Override
	public void share(String imagePath, String caption) {
		// The image path is wrapped as a local file Uri before it goes to the share dialog.
		SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(imagePath)))
				.setCaption(caption).build();
		shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
	}

	@Override
	public void inviteFriends(String title) {
		requestDialog.show(new GameRequestContent.Builder().setMessage(title).build());
	}

	@Override
	public int type() {
		return 112;
	}

	@Override
	public boolean validRequestCode(int requestCode) {
		// True only for request codes the SDK uses; other results are not this module's to pass to
		// callbackManager.
		return FacebookSdk.isFacebookRequestCode(requestCode);
	}

	public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Returns whether the SDK took the result; the callbacks registered in onCreate then
		// report to the game.
		return callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
	}

	public void onDestroy() {
	}

	public static boolean isEnabled() {
		return true;
	}
}
