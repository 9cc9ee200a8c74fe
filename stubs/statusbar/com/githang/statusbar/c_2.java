// Stand-in for the status bar colour library (not served): the same call under its other name.
package com.githang.statusbar;

import android.app.Activity;

public final class c_2 {
    private c_2() {
    }

    public static void a(Activity activity, int color) {
        StatusBarUtils.a(activity, color);
    }
}
