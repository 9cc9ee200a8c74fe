/*
 * Describes one file of a drawing: an integer id, a type string, a thumbnail URL (thumb) and a
 * file URL. It is serializable on its own, and the adapter binds thumb as a row image.
 */
package com.talrara.drawing.classes;

import java.io.Serializable;

public final class HqFileInfo implements Serializable {
    private int id;
    private String type;
    private String thumb;
    private String fileUrl;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public HqFileInfo() {
        // type starts as ".drawing" rather than empty. thumb and fileUrl start as "".
        this.type = ".drawing";
        this.thumb = "";
        this.fileUrl = "";
    }
}
