package com.talrara.drawing.classes;

/**
 * User starts at 0 and Guid at an empty string.
 */
public final class AccountStatus {
    private int User;
    private String Guid = "";

    public final int getUser() {
        return this.User;
    }

    public final void setUser(int user) {
        this.User = user;
    }

    public final String getGuid() {
        return this.Guid;
    }

    public final void setGuid(String guid) {
        this.Guid = guid;
    }
}
