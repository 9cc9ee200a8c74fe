/*
 * Both overrides write to the error log under the tag adinfo, even for a successful load, so
 * success and failure show in the same filtered log.
 */
package com.talrara.drawing

import android.util.Log
import com.google.android.gms.ads.AdListener

/**
 * Only logs ad load results, then lets the base class handle them.
 */
class AdLogListener : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        Log.e("adinfo", "load ad err=" + errorCode)
        super.onAdFailedToLoad(errorCode)
    }

    override fun onAdLoaded() {
        Log.e("adinfo", "load ok.")
        super.onAdLoaded()
    }
}
