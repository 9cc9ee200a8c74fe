// Plain stand-in for the social sign-in/share SDK (not served): the one Otto bus its events go on.
package com.elbbbird.android.socialsdk.b;

import com.squareup.otto.Bus;

public final class a_2 {
    private static final Bus BUS = new Bus();

    private a_2() {
    }

    public static Bus a() {
        return BUS;
    }
}
