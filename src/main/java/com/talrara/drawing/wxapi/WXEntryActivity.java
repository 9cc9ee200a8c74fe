package com.talrara.drawing.wxapi;

import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;

/**
 * <p>
 * WXEntryActivity
 * <p>
 * 微信客户端的回调接口,在这里接收到微信的一系列回调
 */
public final class WXEntryActivity extends WXCallbackActivity {
}
