// Plain stand-in for the social sign-in/share SDK (not served): a platform's sign-in token.
package com.elbbbird.android.socialsdk.a;

public final class SocialToken {
    private final String FOpenId;
    private final String FToken;

    public SocialToken(String openId, String token) {
        FOpenId = openId;
        FToken = token;
    }

    public String getOpenId() {
        return FOpenId;
    }

    public String getToken() {
        return FToken;
    }
}
