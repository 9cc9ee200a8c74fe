// Stand-in for the runtime-permission helper library (not served): the callbacks it reports to.
package com.d.a.c;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public interface PermissionCallbacks {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionRationale(int requestCode);
    }
}
