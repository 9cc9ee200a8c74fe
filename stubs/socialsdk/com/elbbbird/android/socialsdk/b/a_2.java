// Plain stand-in for the social sign-in/share SDK (not served): the one Otto bus its events go on;
// b/c register and unregister a subscriber.
package com.elbbbird.android.socialsdk.b;

import com.squareup.otto.Bus;

public final class a_2 extends Bus {
    private static final a_2 BUS = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return BUS;
    }

    public void b(Object subscriber) {
        register(subscriber);
    }

    public void c(Object subscriber) {
        unregister(subscriber);
    }
}
