/*
 * Models an SVG circle whose centre and radius are kept in the shared attribute map, with fields
 * holding the last value seen. getPath turns them into an Android circle path in device units and
 * caches it, reusing the cached path once it is built. The renderer argument decides whether the
 * radius is grown by half the stroke width.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;

import com.melnoto.svg.datatypes.SvgPoint;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgCircle extends SvgPathBasedElement {
    private SvgUnit centerX;
    private SvgUnit centerY;
    private SvgUnit radius;

    public SvgCircle() {
        setElementName("circle");
    }

    public SvgPoint getCenter() {
        return new SvgPoint(getCenterX(), getCenterY());
    }

    /**
     * The attribute map wins when it has a value, and that value is copied into the field.
     * Otherwise the field's earlier value is returned, which is null until something has been set.
     */
    public SvgUnit getCenterX() {
        Object attribute = attributes.get("cx");
        if (attribute != null) {
            centerX = (SvgUnit) attribute;
        }
        return centerX;
    }

    public SvgUnit getCenterY() {
        Object attribute = attributes.get("cy");
        if (attribute != null) {
            centerY = (SvgUnit) attribute;
        }
        return centerY;
    }

    public Path getPath(SvgRenderer renderer){
	    if (path == null) {
            float width = getStrokeWidth().getValue();
            // Example: a stroke width of 4 gives 2 here, so a device radius of 10 becomes a circle
            // of radius 12 when no renderer is passed.
            width = width/2;
            // Without a renderer the circle is widened by half the stroke width
            if (renderer != null) {
                width = 0;
                setPathDirty(false);
            }
            path = new Path();
            PointF ct = getCenter().toDeviceValue(renderer, this);
            width += getRadius().toDeviceValue(renderer, SvgUnit.UnitRenderingType.Other, this);
            path.addCircle(ct.x, ct.y, width, Path.Direction.CCW);
        }
        return path;
    }

    public SvgUnit getRadius() {
        Object attribute = attributes.get("r");
        if (attribute != null) {
            radius = (SvgUnit) attribute;
        }
        return radius;
    }

    /**
     * Setters write both the field and the attribute map, so the getters return the same value
     * either way.
     */
    public void setCenterX(SvgUnit centerX) {
        this.centerX = centerX;
        attributes.put("cx", centerX);
    }

    public void setCenterY(SvgUnit centerY) {
        this.centerY = centerY;
        attributes.put("cy", centerY);
    }

    public void setRadius(SvgUnit radius) {
        this.radius = radius;
        attributes.put("r", radius);
    }
}
