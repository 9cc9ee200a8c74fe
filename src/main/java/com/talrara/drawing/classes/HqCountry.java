/*
 * Holds a country entry: an integer ID, a Name and a Flag, each with a getter and setter,
 * serializable through HqObject.
 */
package com.talrara.drawing.classes;

/**
 * ID starts at 0, and Name and Flag start empty.
 */
public final class HqCountry extends HqObject {
    private int ID;
    private String Name;
    private String Flag;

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

    public final String getFlag() {
        return this.Flag;
    }

    public final void setFlag(String flag) {
        this.Flag = flag;
    }

    public HqCountry() {
        this.Name = "";
        this.Flag = "";
    }
}
