/*
 * A plain mutable point with a drag flag. The PointF-and-flag constructor sets that flag; the
 * others leave it false.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.PointF;

/**
 * A point of a shape. Only anchors with CanMove can be dragged by the select tool.
 */
public class QhAnchor implements Cloneable {
    public float X;
    public float Y;
    public boolean CanMove = false;

    public QhAnchor(PointF pt) {
        this(pt.x, pt.y);
    }

    public QhAnchor(PointF pt, boolean canMove) {
        this(pt.x, pt.y);
        CanMove = canMove;
    }

    public QhAnchor(float x, float y) {
        X = x;
        Y = y;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
