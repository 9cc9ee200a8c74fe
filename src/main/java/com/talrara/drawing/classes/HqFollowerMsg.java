/*
 * Holds one follower entry: the follower's UserId, HeadIcon and NickName, a FollowTime as text and
 * an IsFollow flag. It implements Serializable directly.
 */
package com.talrara.drawing.classes;

import java.io.Serializable;

public final class HqFollowerMsg implements Serializable {
    private int UserId;
    private String HeadIcon;
    private String NickName;
    private String FollowTime;
    /**
     * The constructor does not set this flag, so it starts false.
     */
    private boolean IsFollow;

    public final int getUserId() {
        return this.UserId;
    }

    public final void setUserId(int userId) {
        this.UserId = userId;
    }

    public final String getHeadIcon() {
        return this.HeadIcon;
    }

    public final void setHeadIcon(String headIcon) {
        this.HeadIcon = headIcon;
    }

    public final String getNickName() {
        return this.NickName;
    }

    public final void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public final String getFollowTime() {
        return this.FollowTime;
    }

    public final void setFollowTime(String followTime) {
        this.FollowTime = followTime;
    }

    public final boolean getIsFollow() {
        return this.IsFollow;
    }

    public final void setIsFollow(boolean isFollow) {
        this.IsFollow = isFollow;
    }

    /**
     * The three strings start empty, and UserId starts at 0.
     */
    public HqFollowerMsg() {
        this.HeadIcon = "";
        this.NickName = "";
        this.FollowTime = "";
    }
}
