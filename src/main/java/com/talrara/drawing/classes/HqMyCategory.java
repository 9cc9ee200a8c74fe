/*
 * Links an auto-keyed row of the xUtils table hqmycategory to one CategoryId. columId is the table
 * key and has no setter. The annotations do not make CategoryId unique.
 */
package com.talrara.drawing.classes;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(
        name = "hqmycategory"
)
public final class HqMyCategory extends HqObject {
    @Column(
            isId = true,
            name = "columid"
    )
    private int columId;
    @Column(
            name = "categoryid"
    )
    private int CategoryId;

    public final int getColumId() {
        return this.columId;
    }

    public final int getCategoryId() {
        return this.CategoryId;
    }

    public final void setCategoryId(int categoryId) {
        this.CategoryId = categoryId;
    }
}
