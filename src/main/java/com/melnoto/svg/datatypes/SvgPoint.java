/*
 * Pairs two SvgUnit coordinates and converts them together to a device point through
 * SvgUnit.getDevicePoint, resolving x as horizontal and y as vertical.
 */
package com.melnoto.svg.datatypes;

import android.graphics.PointF;

import com.melnoto.svg.SvgElement;
import com.melnoto.svg.rendering.SvgRenderer;

/**
 * Used for x, y paired coordinates.
 */
public class SvgPoint {

    private SvgUnit x;
    private SvgUnit y;

    public SvgPoint(SvgUnit x, SvgUnit y) {
        this.x = x;
        this.y = y;
    }

    /**
     * This constructor assigns neither coordinate; both stay null until setX and setY are called.
     */
    public SvgPoint(String x, String y) {
    }

    public boolean IsEmpty() {
        return (x.getValue() == 0) && (y.getValue() == 0);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if ((obj != null) && (obj instanceof SvgPoint)) {
            SvgPoint p = (SvgPoint) obj;
            // SvgUnit does not override equals, so two points match only when they hold the very
            // same unit instances.
            if (p.x.equals(x) && p.y.equals(y))
                equal = true;
        }
        return equal;
    }

    public SvgUnit getX() {
        return x;
    }

    public SvgUnit getY() {
        return y;
    }

    public int hashCode() {
        int prime = 31;
        int result = 17;
        // Mixes both hashes starting at 17 with multiplier 31; the units hash by identity, which
        // agrees with equals.
        result = (prime * result) + x.hashCode();
        result = (prime * result) + y.hashCode();
        return result;
    }

    public void setX(SvgUnit x) {
        this.x = x;
    }

    public void setY(SvgUnit y) {
        this.y = y;
    }

    public PointF toDeviceValue(SvgRenderer bounds, SvgElement target) {
        return SvgUnit.getDevicePoint(x, y, bounds, target);
    }

}
