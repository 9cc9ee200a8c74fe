// Plain stand-in for the social sign-in/share SDK (not served): the share result event.
package com.elbbbird.android.socialsdk.b;

public final class ShareEvent {
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILURE = 2;

    private final int FType;

    public ShareEvent(int type) {
        FType = type;
    }

    public int getType() {
        return FType;
    }
}
