// Plain stand-in for the social sign-in/share SDK (not served): the sign-in result event.
package com.elbbbird.android.socialsdk.b;

import com.elbbbird.android.socialsdk.a.SocialToken;

public final class OauthEvent {
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILURE = 2;
    public static final int TYPE_WECHAT_CODE = 4;

    private final int FType;
    private final int FPlatform;
    private final String FCode;
    private final SocialToken FToken;
    private final Exception FException;

    public OauthEvent(int type, int platform, String code, SocialToken token, Exception exception) {
        FType = type;
        FPlatform = platform;
        FCode = code;
        FToken = token;
        FException = exception;
    }

    public int getType() {
        return FType;
    }

    // 1 Weibo, 2 WeChat, 3 QQ.
    public int getPlatform() {
        return FPlatform;
    }

    public String getCode() {
        return FCode;
    }

    public SocialToken getToken() {
        return FToken;
    }

    public Exception getException() {
        return FException;
    }
}
