// Plain stand-in for the social sign-in/share SDK (not served): no platform app is reachable here,
// so every sign-in and share fails, reported as its event on the SDK's bus.
package com.elbbbird.android.socialsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbbbird.android.socialsdk.b.a_2;
import com.elbbbird.android.socialsdk.b.c_2;
import com.elbbbird.android.socialsdk.b.d_2;

public final class b_2 {
    private static final String TAG = "SocialSDK";
    public static final int PLATFORM_WEIBO = 1;
    public static final int PLATFORM_WECHAT = 2;
    public static final int PLATFORM_QQ = 3;
    private static boolean sDebug;

    private b_2() {
    }

    // Debug logging on or off.
    public static void a(boolean debug) {
        sDebug = debug;
    }

    // Platform keys: WeChat id and secret, Weibo key and redirect URL, QQ id.
    public static void a(String wxAppId, String wxSecret, String weiboKey, String weiboRedirect, String qqAppId) {
        if (sDebug) Log.d(TAG, "init wechat=" + wxAppId + " weibo=" + weiboKey + " qq=" + qqAppId);
    }

    // Sign-in with a platform chosen by the user: none is available.
    public static void a(Context context) {
        fail(0);
    }

    public static void c(Context context) {
        fail(PLATFORM_WECHAT);
    }

    public static void e(Context context) {
        fail(PLATFORM_WEIBO);
    }

    public static void g(Context context) {
        fail(PLATFORM_QQ);
    }

    // Sign-out: nobody is signed in.
    public static void b(Context context) {
    }

    // QQ's activity result: no QQ sign-in is ever under way.
    public static void a(int requestCode, int resultCode, Intent data) {
    }

    public static void a(Context context, com.elbbbird.android.socialsdk.a.b_2 scene) {
        if (sDebug) Log.d(TAG, "share " + scene.url);
        a_2.a().post(new d_2(d_2.TYPE_FAILURE));
    }

    private static void fail(int platform) {
        a_2.a().post(new c_2(c_2.TYPE_FAILURE, platform, null, null,
                new UnsupportedOperationException("No sign-in platform is available")));
    }
}
