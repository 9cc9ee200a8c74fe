/*
 * A category record that xUtils' annotations map to the hqcategorys table. columId is the table's
 * own key and is separate from the ID field. The record also holds NameCn, NameEn and an integer
 * Type. toString returns NameCn, so any widget that shows items by toString displays that name.
 */
package com.talrara.drawing.classes;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(
        name = "hqcategorys"
)
public final class HqCategory extends HqObject {
    /**
     * As the isId column under xUtils' default auto-generation, this value is assigned by the
     * database on insert, and this class gives it no setter.
     */
    @Column(
            isId = true,
            name = "columid"
    )
    private int columId;
    /**
     * The annotations do not make ID unique, so row identity in the table rests on columId alone.
     */
    @Column(
            name = "id"
    )
    public int ID;
    @Column(
            name = "namecn"
    )
    private String NameCn;
    @Column(
            name = "nameen"
    )
    private String NameEn;
    @Column(
            name = "type"
    )
    private int Type;

    public final int getColumId() {
        return this.columId;
    }

    public final int getID() {
        return this.ID;
    }

    public final void setID(int id) {
        this.ID = id;
    }

    public final String getNameCn() {
        return this.NameCn;
    }

    public final void setNameCn(String nameCn) {
        this.NameCn = nameCn;
    }

    public final String getNameEn() {
        return this.NameEn;
    }

    public final void setNameEn(String nameEn) {
        this.NameEn = nameEn;
    }

    public final int getType() {
        return this.Type;
    }

    public final void setType(int type) {
        this.Type = type;
    }

    public HqCategory() {
        this.NameCn = "";
        this.NameEn = "";
    }

    /**
     * A freshly built category returns "" here, not null.
     */
    public String toString() {
        return this.NameCn;
    }
}
