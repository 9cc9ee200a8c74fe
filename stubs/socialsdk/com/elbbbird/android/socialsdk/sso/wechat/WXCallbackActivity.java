// Plain stand-in for the social sign-in/share SDK (not served): the WeChat callback screen. No
// WeChat app calls back here, so it only closes.
package com.elbbbird.android.socialsdk.sso.wechat;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
