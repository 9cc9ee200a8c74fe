// Plain stand-in for the social sign-in/share SDK (not served): no platform app is reachable here,
// so every sign-in and share fails, reported as its event on the SDK's bus.
package com.elbbbird.android.socialsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbbbird.android.socialsdk.a.ShareScene;
import com.elbbbird.android.socialsdk.b.OauthEvent;
import com.elbbbird.android.socialsdk.b.ShareEvent;
import com.elbbbird.android.socialsdk.b.SocialBus;

public final class SocialSDK {
    private static final String TAG = "SocialSDK";
    public static final int PLATFORM_WEIBO = 1;
    public static final int PLATFORM_WECHAT = 2;
    public static final int PLATFORM_QQ = 3;
    private static boolean sDebug;

    private SocialSDK() {
    }

    // Debug logging on or off.
    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    // Platform keys: WeChat id and secret, Weibo key and redirect URL, QQ id.
    public static void init(String wxAppId, String wxSecret, String weiboKey, String weiboRedirect, String qqAppId) {
        if (sDebug) Log.d(TAG, "init wechat=" + wxAppId + " weibo=" + weiboKey + " qq=" + qqAppId);
    }

    // Sign-in with a platform chosen by the user: none is available.
    public static void oauth(Context context) {
        fail(0);
    }

    public static void oauthWechat(Context context) {
        fail(PLATFORM_WECHAT);
    }

    public static void oauthWeibo(Context context) {
        fail(PLATFORM_WEIBO);
    }

    public static void oauthQQ(Context context) {
        fail(PLATFORM_QQ);
    }

    // Sign-out: nobody is signed in.
    public static void revoke(Context context) {
    }

    // QQ's activity result: no QQ sign-in is ever under way.
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void share(Context context, ShareScene scene) {
        if (sDebug) Log.d(TAG, "share " + scene.url);
        SocialBus.getInstance().post(new ShareEvent(ShareEvent.TYPE_FAILURE));
    }

    private static void fail(int platform) {
        SocialBus.getInstance().post(new OauthEvent(OauthEvent.TYPE_FAILURE, platform, null, null,
                new UnsupportedOperationException("No sign-in platform is available")));
    }
}
