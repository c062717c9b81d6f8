/*
 * Connects the Twitter Fabric SDK to the account layer: onCreate reads the key and secret from
 * manifest meta-data, initializes Fabric and creates the auth client, and login and both share
 * methods then start SDK flows whose outcomes go to the MelrolioAccount singleton. The host
 * activity must route activity results through validRequestCode and authorizeCallback, because
 * both the login callback and the composer outcome arrive only there. onCreate must run before any
 * other method, since appActivity and twitterClient are assigned only there.
 */
package com.melrolio.framework.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TwitterFabric implements AccountInterface {

    public final String TAG = "Twitter";

    private AppActivity appActivity = null;

    // twitter 的 key 和 secret 从 androidmanifest.xml 内的 meta-data 获取
    private String twitter_app_key = "";
    private String twitter_app_secret = "";

    private TwitterAuthClient twitterClient = null;

    /**
     * These two codes tell authorizeCallback that a composer activity has returned; both are
     * handled the same way and only decide that the result is a share notification.
     */
    private final int TWEET_COMPOSER_REQUEST_CODE_URL = 35001;
    private final int TWEET_COMPOSER_REQUEST_CODE_IMG = 35002;

    public void onCreate(final AppActivity activity) {

        this.appActivity = activity;

        Context appContext = activity.getApplicationContext();
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            // If the package lookup throws, the key and secret keep their empty-string defaults
            // and Fabric is still initialized below with them.
            twitter_app_key = appInfo.metaData.get("twitter_app_key").toString();
            twitter_app_secret = appInfo.metaData.get("twitter_app_secret").toString();

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no valid twitter key found " + e.toString());
        }

        TwitterAuthConfig authConfig =  new TwitterAuthConfig(twitter_app_key, twitter_app_secret);
        Fabric.with(appActivity, new Twitter(authConfig));

        // login's null check depends on this assignment, which happens only here.
        twitterClient = new TwitterAuthClient();
    }

    public void login(boolean sdkWillManageAccount) {

        // 如果 twitter 为空的话，说明初始化失败，然后直接返回调用失败接口就行了
        if (twitterClient == null) {
            // A login attempted before onCreate reports failure at once instead of starting
            // authorization.
            MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            return;
        }

        // authorizeCallback(requestCode, resultCode, data) 内会调用这个 callback
        twitterClient.authorize(appActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "login success: " + result.data.getUserName());
                // The numeric user id is passed as both identifiers, the screen name as the
                // display name, and the last argument is empty.
                MelrolioAccount.getInstance().notifyClientGCAccount(type(), String.valueOf(result.data.getUserId()), String.valueOf(result.data.getUserId()), result.data.getUserName(), "");
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(TAG, "login failed " + exception.toString());
                MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            }
        });
    }

    public void inviteFriends(String titleText) {

    }

    public void share(String url, String caption, String content) {
        try {

            TweetComposer.Builder builder = new TweetComposer.Builder(appActivity);

            // new URL rejects a string without a known scheme, such as "example.com", so no
            // composer opens and a failed share is reported.
            builder.url(new URL(url));
            // Caption and content are joined by a newline, so "Hi" and "there" become "Hi\nthere".
            builder.text(caption + "\n" + content);

            Intent intent = builder.createIntent();
            // The outcome is reported later, when authorizeCallback receives
            // TWEET_COMPOSER_REQUEST_CODE_URL.
            appActivity.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE_URL);

        } catch (MalformedURLException e) {
            Log.d(TAG, "share with invalid url " + url);
            MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
        }
    }

    /*
    *  分享图片：先将 imageFile 以 JPEG 格式重新压缩并覆盖原文件，再附加到推文中
    */
    public void share(String imageFile, String caption) {

        TweetComposer.Builder builder = new TweetComposer.Builder(appActivity);

        // decodeFile returns null for a file it cannot decode; the file is then left untouched but
        // is still attached below.
        Bitmap bmp = BitmapFactory.decodeFile(imageFile);
        if (bmp != null) {
            // Opening with append false truncates the file, so the JPEG at quality 70 replaces the
            // original bytes in place.
            try (FileOutputStream fos = new FileOutputStream(imageFile, false)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                bmp.recycle();
            }
            catch (Throwable t) {
                // A failed re-encode is only printed, and sharing continues with whatever the file
                // holds afterwards.
                t.printStackTrace();
            }
        }

        builder.image(Uri.fromFile(new File(imageFile)));
        builder.text(caption);

        try {
            Intent intent = builder.createIntent();
            appActivity.startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE_IMG);
        } catch (Exception e) {
            // Any exception while building or starting the intent counts as a failed share.
            MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /*
     * 认证回调
     */
    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {

        // Every result goes to the auth client first, whatever the request code; this is how the
        // login callback passed to authorize gets run.
        twitterClient.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TWEET_COMPOSER_REQUEST_CODE_IMG || requestCode == TWEET_COMPOSER_REQUEST_CODE_URL) {

            // Any result other than RESULT_OK, including a cancelled composer, is reported as a
            // failed share.
            if (resultCode == Activity.RESULT_OK)
                MelrolioAccount.getInstance().notifyClientShareResult(type(), true);
            else
                MelrolioAccount.getInstance().notifyClientShareResult(type(), false);

            return true;
        }

        // Returning false means this was not a composer result.
        return false;
    }

    /*
    * 判断 request code 是否为 twitter 需要使用的即可
    */
    public boolean validRequestCode(int requestCode) {

        // The auth client's own request code is included so the host also routes login results to
        // authorizeCallback.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE_IMG || requestCode == TWEET_COMPOSER_REQUEST_CODE_URL
                || requestCode == twitterClient.getRequestCode() ) {
            return true;
        }
        else
            return false;
    }

    public int type() {
        return 35;
    }

    public static boolean isEnabled() {
        return true;
    }

}
