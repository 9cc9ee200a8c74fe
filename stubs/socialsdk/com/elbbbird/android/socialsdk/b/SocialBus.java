// Plain stand-in for the social sign-in/share SDK (not served): the one Otto bus its events go on.
package com.elbbbird.android.socialsdk.b;

import com.squareup.otto.Bus;

public final class SocialBus extends Bus {
    private static final SocialBus BUS = new SocialBus();

    private SocialBus() {
    }

    public static SocialBus getInstance() {
        return BUS;
    }
}
