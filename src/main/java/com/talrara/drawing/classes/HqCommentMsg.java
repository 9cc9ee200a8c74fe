/*
 * Holds a message about a comment on a drawing. It carries the commenter's UserId, HeadIcon and
 * NickName, the DrawingId with its Thumb, and the CommentTime and Content as text. It implements
 * Serializable directly, not through HqObject.
 */
package com.talrara.drawing.classes;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape.
 * Adding, removing or retyping a field changes that id, and forms written before the change then
 * fail to read back.
 */
public final class HqCommentMsg implements Serializable {
    private int UserId;
    private int DrawingId;
    private String HeadIcon;
    private String NickName;
    private String Thumb;
    private String CommentTime;
    private String Content;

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

    public final String getCommentTime() {
        return this.CommentTime;
    }

    public final void setCommentTime(String commentTime) {
        this.CommentTime = commentTime;
    }

    public final String getContent() {
        return this.Content;
    }

    public final void setContent(String content) {
        this.Content = content;
    }

    /**
     * All five strings start empty. The two ids start at 0.
     */
    public HqCommentMsg() {
        this.HeadIcon = "";
        this.NickName = "";
        this.Thumb = "";
        this.CommentTime = "";
        this.Content = "";
    }
}
