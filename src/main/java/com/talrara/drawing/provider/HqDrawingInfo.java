/*
 * Serializable holder for one saved drawing's listing data: title, thumbnail image path, formatted
 * modification time and bare file name. HqDrawingsMgr.GetDrawingInfo fills it but never sets id,
 * so id stays zero there. The strings start empty rather than null.
 */
package com.talrara.drawing.provider;

import java.io.Serializable;

public final class HqDrawingInfo implements Serializable {
    private String title = "";
    private int id;
    private String image = "";
    private String time = "";
    private String file = "";

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getFile() {
        return file;
    }

    public final void setFile(String file) {
        this.file = file;
    }
}
