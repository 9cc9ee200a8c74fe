// Stand-in for the runtime-permission helper library (not served): asks the system for the given
// permissions and reports granted, denied or "explain first" to the callbacks.
package com.d.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.d.a.c.PermissionUtils;

public final class PermissionRequest {
    private PermissionRequest() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    // Hands the system's answer to the activity, which implements the callbacks.
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (!(activity instanceof PermissionUtils.PermissionCallbacks)) return;
        PermissionUtils.PermissionCallbacks callbacks = (PermissionUtils.PermissionCallbacks) activity;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) callbacks.permissionGranted(requestCode);
        else callbacks.permissionDenied(requestCode);
    }

    public static final class Builder {
        private final Activity FActivity;
        private boolean FRationale;
        private String[] FPermissions = new String[0];
        private int[] FCodes = new int[0];
        private PermissionUtils.PermissionCallbacks FCallbacks;

        Builder(Activity activity) {
            FActivity = activity;
        }

        // Whether to tell the callbacks when the system says the user should get an explanation.
        public Builder rationale(boolean rationale) {
            FRationale = rationale;
            return this;
        }

        public Builder permissions(String[] permissions) {
            FPermissions = permissions;
            return this;
        }

        public Builder requestCodes(int[] requestCodes) {
            FCodes = requestCodes;
            return this;
        }

        public Builder callback(PermissionUtils.PermissionCallbacks callbacks) {
            FCallbacks = callbacks;
            return this;
        }

        // Requests the permissions not granted yet; with all granted, reports that at once.
        public void request() {
            int code = FCodes.length > 0 ? FCodes[0] : 0;
            boolean granted = true;
            boolean explain = false;
            for (String p : FPermissions) {
                if (ContextCompat.checkSelfPermission(FActivity, p) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    explain |= ActivityCompat.shouldShowRequestPermissionRationale(FActivity, p);
                }
            }
            if (granted) {
                if (FCallbacks != null) FCallbacks.permissionGranted(code);
                return;
            }
            if (FRationale && explain && FCallbacks != null) FCallbacks.permissionRationale(code);
            ActivityCompat.requestPermissions(FActivity, FPermissions, code);
        }
    }
}
