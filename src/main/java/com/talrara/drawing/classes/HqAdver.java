/*
 * Holds one advert entry: an integer ID and Type, a Name, a target Url, a CreateTime kept as text,
 * and an image URL, each with a getter and setter. It is serializable through HqObject.
 */
package com.talrara.drawing.classes;

public final class HqAdver extends HqObject {
    private int ID;
    private int Type;
    private String Name;
    private String Url;
    /**
     * This is kept as text. Nothing here parses it or checks its format.
     */
    private String CreateTime;
    private String AdverImageUrl;

    public final int getID() {
        return this.ID;
    }

    public final void setID(int id) {
        this.ID = id;
    }

    public final String getName() {
        return this.Name;
    }

    public final void setName(String name) {
        this.Name = name;
    }

    public final int getType() {
        return this.Type;
    }

    public final void setType(int type) {
        this.Type = type;
    }

    public final String getUrl() {
        return this.Url;
    }

    public final void setUrl(String url) {
        this.Url = url;
    }

    public final String getCreateTime() {
        return this.CreateTime;
    }

    public final void setCreateTime(String createTime) {
        this.CreateTime = createTime;
    }

    public final String getAdverImageUrl() {
        return this.AdverImageUrl;
    }

    public final void setAdverImageUrl(String adverImageUrl) {
        this.AdverImageUrl = adverImageUrl;
    }

    /**
     * Every String field starts empty rather than null.
     */
    public HqAdver() {
        this.Name = "";
        this.Url = "";
        this.CreateTime = "";
        this.AdverImageUrl = "";
    }
}
