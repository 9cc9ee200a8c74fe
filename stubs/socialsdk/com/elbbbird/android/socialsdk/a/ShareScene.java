// Plain stand-in for the social sign-in/share SDK (not served): what is to be shared.
package com.elbbbird.android.socialsdk.a;

public final class ShareScene {
    public final int id;
    public final String appName;
    public final String title;
    public final String desc;
    public final String thumbnail;
    public final String url;

    public ShareScene(int id, String appName, String title, String desc, String thumbnail, String url) {
        this.id = id;
        this.appName = appName;
        this.title = title;
        this.desc = desc;
        this.thumbnail = thumbnail;
        this.url = url;
    }
}
