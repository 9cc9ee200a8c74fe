package com.talrara.drawing.classes;

/**
 * token starts empty. user starts null, so getUser can return null.
 */
public final class HqLoginResult extends HqObject {
    private String token;
    private HqUser user;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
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
