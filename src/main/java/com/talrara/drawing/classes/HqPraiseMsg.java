/*
 * Records one praise of a drawing: the UserId, HeadIcon and NickName of the person who praised it,
 * the DrawingId with its Thumb, and the VoteTime as text. It implements Serializable directly.
 */
package com.talrara.drawing.classes;

import java.io.Serializable;

public final class HqPraiseMsg implements Serializable {
    /**
     * These five fields are public, so direct writes and the setters change the same storage.
     * VoteTime is the only private field.
     */
    public int UserId;
    public int DrawingId;
    public String HeadIcon;
    public String NickName;
    public String Thumb;
    private String VoteTime;

    public final int getUserId() {
        return this.UserId;
    }

    public final void setUserId(int userId) {
        this.UserId = userId;
    }

    public final int getDrawingId() {
        return this.DrawingId;
    }

    public final void setDrawingId(int drawingId) {
        this.DrawingId = drawingId;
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

    public final String getThumb() {
        return this.Thumb;
    }

    public final void setThumb(String thumb) {
        this.Thumb = thumb;
    }

    public final String getVoteTime() {
        return this.VoteTime;
    }

    public final void setVoteTime(String voteTime) {
        this.VoteTime = voteTime;
    }

    /**
     * The four strings start empty. UserId and DrawingId start at 0.
     */
    public HqPraiseMsg() {
        this.HeadIcon = "";
        this.NickName = "";
        this.Thumb = "";
        this.VoteTime = "";
    }
}
