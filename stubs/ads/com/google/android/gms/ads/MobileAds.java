// Plain stand-in for the mobile ads SDK (not served): nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing; the SDK initializes itself here.
     */
    public static void initialize(Context context, String appId) {
    }
}
