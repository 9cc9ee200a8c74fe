// Plain stand-in for the mobile ads SDK (not served): an empty banner that loads no ad and says so
// to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener FAdListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return FAdListener;
    }

    public void setAdListener(AdListener listener) {
        FAdListener = listener;
    }

    /**
     * No check of ad size or unit ID, unlike the SDK, which throws without them.
     */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (FAdListener != null) FAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
