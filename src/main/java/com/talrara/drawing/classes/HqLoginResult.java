package com.talrara.drawing.classes;

import kotlin.jvm.internal.Intrinsics;

/**
 * token starts empty and its setter checks the value. user starts null and its setter has no
 * check, so getUser can return null.
 */
public final class HqLoginResult extends HqObject {
    private String token;
    private HqUser user;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        Intrinsics.checkParameterIsNotNull(token, "<set-?>");
        this.token = token;
    }

    public final HqUser getUser() {
        return this.user;
    }

    public final void setUser(HqUser user) {
        this.user = user;
    }

    public HqLoginResult() {
        this.token = "";
    }
}
