/*
 * Holds one comment on a drawing: the writer (UserId, NickName, HeadIcon), the drawing
 * (DrawingId), Time as text and the Content. It is serializable through HqObject. String fields
 * start empty and ints start at 0.
 */
package com.talrara.drawing.classes;

public final class HqComment extends HqObject {
    private int UserId;
    private int DrawingId;
    private String Time;
    private String Content;
    private String NickName;
    private String HeadIcon;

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

    public final String getTime() {
        return this.Time;
    }

    public final void setTime(String time) {
        this.Time = time;
    }

    public final String getContent() {
        return this.Content;
    }

    public final void setContent(String content) {
        this.Content = content;
    }

    public final String getNickName() {
        return this.NickName;
    }

    public final void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public final String getHeadIcon() {
        return this.HeadIcon;
    }

    public final void setHeadIcon(String headIcon) {
        this.HeadIcon = headIcon;
    }

    /**
     * Callers that read before any setter get "" rather than null. A setter given null still
     * stores null.
     */
    public HqComment() {
        this.Time = "";
        this.Content = "";
        this.NickName = "";
        this.HeadIcon = "";
    }
}
