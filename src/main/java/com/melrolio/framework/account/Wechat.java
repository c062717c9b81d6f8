/*
 * Connects the WeChat open SDK to the account layer: onCreate registers the app id read from
 * manifest meta-data and records whether WeChat is installed. login either reuses a token cached
 * in SharedPreferences or sends an auth request; WeChat's reply reaches onResp, which swaps the
 * code for a token on a background thread, caches it and fetches the user profile. Image shares go
 * to the timeline and webpage shares go to a chat session. Results go to MelrolioAccount's notify
 * methods, sometimes from background threads, while preference writes are posted back to the UI
 * thread. onCreate must run first because appActivity is used almost everywhere.
 */
package com.melrolio.framework.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.core.MelrolioApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Wechat implements AccountInterface, IWXAPIEventHandler {

    public static final String TAG = "Wechat";

    private IWXAPI wechatApi = null;

    private AppActivity appActivity = null;

    /**
     * Returns the instance held by MelrolioAccount, which the static isWXInstalled relies on.
     */
    public static Wechat getInstance() {
        return MelrolioAccount.getInstance().getWechat();
    }

    /**
     * 主动请求 微信 的授权登录
     */
    public void login(boolean sdkWillManageAccount) {

        // If onCreate failed, login returns silently and no notification is sent.
        if (wechatApi == null)
            return;

        SharedPreferences sp = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String open_id  = sp.getString("WX_OPEN_ID", "");
        String access_token = sp.getString("WX_ACCESS_TOKEN", "");
        // WX_EXPIRE holds an absolute time in epoch milliseconds, written by queryAccessToken.
        Long expire = sp.getLong("WX_EXPIRE", 0);

        // The cache is used only when the expiry is set and still in the future, both strings are
        // non-empty, and the caller did not ask the SDK to manage the account; a cleared cache
        // with expire 0 always starts a new auth request.
        if (expire != 0 && expire > System.currentTimeMillis() && !open_id.isEmpty() && !access_token.isEmpty() && !sdkWillManageAccount) {
            // reTry true means that if the cached token is rejected, the cache is cleared and a
            // new auth request is sent instead of reporting failure.
            queryUserInfo(open_id, access_token, true);
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_melrolio_auth";
            wechatApi.sendReq(req);
        }
    }

    /**
     * WeChat results arrive through onResp, not through activity results, so this class never
     * claims a request code.
     */
    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean validRequestCode(int requestCode) {
        return false;
    }

    /**
     * 分享图片
     */
    public void share(String imageFile, String caption) {
        // 初始化一个 WXImageObject 对象
        if (wechatApi == null)
            return;

        Bitmap bmp = BitmapFactory.decodeFile(imageFile);
        WXImageObject imgObj = new WXImageObject(bmp);

        // 用 WXImageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 发送文字
        msg.title = caption;

        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type followed by the current milliseconds, so each send gets a
        // distinct id.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Image shares go to the timeline, while webpage shares below go to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 分享到朋友圈
        // 调用 api 接口发送数据到微信
        wechatApi.sendReq(req);
    }
    // byte 数组
    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the bytes become the webpage
        // thumbnail.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private static String buildTransaction(final String type) {
        // A null type gives the bare millisecond value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * 分享 一个网页
     */
    public void share(String url, String caption, String description) {
        if (wechatApi == null)
            return;
        // The icon is looked up by name at runtime; getIdentifier returns 0 when no mipmap named
        // "icon" exists.
        int iconId = appActivity.getResources().getIdentifier("icon","mipmap", appActivity.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(MelrolioApplication.getInstance().getResources(), iconId);
        // 初始化一个 WXWebpageObject, 填写 url
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = url;
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = caption;
        msg.description = description;
        msg.thumbData = bmpToByteArray(icon);  // 用 icon 的数据初始化

        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
        // 调用 api 接口发送数据到微信
        wechatApi.sendReq(req);
    }
    // 收到微信的请求时，直接关闭当前 activity
    public void onReq(BaseReq req) {
        // Any incoming request from WeChat closes the current activity.
        appActivity.finish();
    }

    public void onResp(BaseResp resp) {

        if (resp instanceof SendAuth.Resp) {

            // errCode 0 means success; any other value, such as a user cancel or denial, is
            // reported as a login failure.
            if (resp.errCode != 0)
                MelrolioAccount.getInstance().notifyClientLoginFailed(type());
            else {
                Bundle bundle = new Bundle();
                // The response is copied into a Bundle and rebuilt as a SendAuth.Resp so its
                // authorization code can be read.
                resp.toBundle(bundle);
                SendAuth.Resp sendResp = new SendAuth.Resp(bundle);
                String code = sendResp.code;
                queryAccessToken(code);
            }

        } else if (resp instanceof SendMessageToWX.Resp) {

            if (resp.errCode != 0)
                MelrolioAccount.getInstance().notifyClientShareResult(type(), false);
            else
                MelrolioAccount.getInstance().notifyClientShareResult(type(), true);
        }
    }

    private void queryAccessToken(final String code) {

        // The app secret and code travel in the query string, and the request runs on a new thread
        // because Android forbids network access on the main thread.
        final String url = ApiUrl() + "/sns/oauth2/access_token?appid=" + AppID() + "&secret=" + AppSecret() + "&code=" + code + "&grant_type=authorization_code";
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // queryHttp returns "" on a network failure, and parsing "" throws
                    // JSONException, which ends up as a login failure.
                    String str = queryHttp(url);
                    // 解析获取到的 json
                    JSONObject jo = new JSONObject(str);
                    final String access_token = jo.getString("access_token");
                    final String open_id = jo.getString("openid");
                    // expires_in is in seconds; for 7200 the stored expiry is now plus 7,200,000
                    // ms.
                    final Long expire = System.currentTimeMillis() + jo.getLong("expires_in") * 1000;
                    // The profile fetch starts before the token is cached; reTry false makes a
                    // failure report login failed rather than re-authorize.
                    queryUserInfo(open_id, access_token, false);

                    appActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            SharedPreferences sp = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                            // apply() writes the cache to disk asynchronously.
                            sp.edit().putString("WX_OPEN_ID", open_id ).putString("WX_ACCESS_TOKEN", access_token).putLong("WX_EXPIRE", expire).apply();
                        }
                    });

                } catch (JSONException e) {
                    MelrolioAccount.getInstance().notifyClientLoginFailed(type());
                }
            }
        })).start();
    }

    private void queryUserInfo(final String open_id, final String access_token, final boolean reTry) {

        final String url = ApiUrl() + "/sns/userinfo?access_token=" + access_token + "&openid=" + open_id;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    String str = queryHttp(url);

                    JSONObject jo = new JSONObject(str);
                    // The login counts as successful only when the response has unionid, which is
                    // used as both identifiers.
                    if (jo.has("unionid")) {
                        String nickname = jo.getString("nickname");
                        String uid = jo.getString("unionid");
                        // headimgurl 缺失时视为失败
                        jo.getString("headimgurl");
                        MelrolioAccount.getInstance().notifyClientGCAccount(type(), uid, uid, nickname, "");
                        return;
                    }

                } catch (JSONException e) {
                }

                // Reached when unionid is absent or when the JSON fails to parse.
                if (!reTry) {
                    MelrolioAccount.getInstance().notifyClientLoginFailed(type());
                } else {
                    // 缓存的 token 无效：清除缓存后重新走授权登录
                    appActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            SharedPreferences sp = appActivity.getSharedPreferences(appActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                            // commit() clears the cache synchronously before login(true) runs;
                            // because sdkWillManageAccount is true, login skips the cache and
                            // sends a new auth request.
                            sp.edit().putString("WX_OPEN_ID", "").putString("WX_ACCESS_TOKEN", "").putLong("WX_EXPIRE", 0).commit();
                            login(true);
                        }
                    });
                }
            }
        })).start();
    }

    /**
     * Returns the trimmed response body, or "" when the URL is malformed or an IOException occurs.
     */
    private String queryHttp(final String url) {

        String sResult = "";

        HttpURLConnection httpURLConnection = null;

        InputStream is = null;

        try {
            URL clientUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) clientUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            is = httpURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuffer buffer = new StringBuffer();
            String line = reader.readLine();

            while (line != null) {
                buffer.append(line);
                // Lines are rejoined with CRLF, and trim below removes the trailing one.
                buffer.append("\r\n");
                line = reader.readLine();
            }
            reader.close();

            String encode = httpURLConnection.getContentEncoding();
            if(encode == null) {
                encode = Charset.defaultCharset().name();
            }
            sResult = new String(buffer.toString().getBytes(), encode);
            sResult = sResult.trim();

        } catch (MalformedURLException e) {
            // 无效的 url 返回空结果
        } catch (IOException e) {
            Log.d(TAG, "queryHttp error " + e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return sResult;



    }

    public static boolean isWXInstalled() {

        boolean installed = false;

        // Goes through getInstance, so the instance held by MelrolioAccount must already have run
        // onCreate for appActivity to be set.
        List<PackageInfo> installedPackages = Wechat.getInstance().appActivity.getApplicationContext().getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String pn = installedPackages.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    installed = true;
                    break;
                }
            }
        }

        return installed;
    }

    /**
     * Static and true until onCreate sets it from the install check, or sets it to false on
     * failure.
     */
    private static boolean wechatEnabled = true;

    public void onCreate(final AppActivity activity) {

        this.appActivity = activity;

        String appID = AppID();

        try {
            wechatApi = WXAPIFactory.createWXAPI(activity, appID, true);
            wechatApi.registerApp(appID);

            wechatEnabled = isWXInstalled();

        } catch (Exception e) {
            Log.d(TAG, "onCreate error: " + e.toString());
            // Nulling the API turns login and share into silent no-ops.
            wechatApi = null;
            wechatEnabled = false;
        }
    }

    public IWXAPI getApi() {
        return wechatApi;
    }

    public void inviteFriends(String titleText) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        if (wechatApi != null)
            wechatApi.unregisterApp();
    }

    /**
     * 从 AndroidManifest 的 meta-data 中读取微信 app id
     */
    public String AppID() {
        return metaData("wechat_app_id");
    }

    /**
     * 从 AndroidManifest 的 meta-data 中读取微信 API 地址
     */
    public String ApiUrl() {
        return metaData("wechat_api_url");
    }

    /**
     * Reads the manifest meta-data on every call; returns "" when the package lookup fails.
     */
    private String metaData(String name) {

        Context appContext = appActivity.getApplicationContext();
        try {
            PackageManager pm = appActivity.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.get(name).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no valid Wechat " + name + " found " + e.toString());
            return "";
        }
    }

    public int type() {
        return 5;
    }

    public String AppSecret() {
        return metaData("wechat_app_secret");
    }
    
    public static boolean isEnabled() {
        return wechatEnabled;
    }
}
