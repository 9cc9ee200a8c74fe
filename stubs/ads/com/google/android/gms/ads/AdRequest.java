// Plain stand-in for the mobile ads SDK (not served): an ad request.
package com.google.android.gms.ads;

public final class AdRequest {
    // No ad is served here, so a load always fails with this code.
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
