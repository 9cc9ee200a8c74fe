/*
 * Models an SVG ellipse whose centre and two radii are read from the shared attribute map and
 * mapped to device units by SvgUnit. getPath rebuilds a cached oval when none exists or the dirty
 * flag is set. The setters here update only the field and the map and leave that flag unchanged.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgEllipse extends SvgPathBasedElement {
    private SvgUnit centerX;
    private SvgUnit centerY;
    private SvgUnit radiusX;
    private SvgUnit radiusY;

    public SvgEllipse() {
        setElementName("ellipse");
    }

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

    public Path getPath(SvgRenderer renderer) {
        if (path == null || isPathDirty()) {
            // Half the stroke width is added to both radii only when no renderer is given. With a
            // renderer it is replaced by a zero unit, and the path is marked clean.
            SvgUnit width = getStrokeWidth().getHalf();

            if (renderer != null) {
                width = new SvgUnit(SvgUnit.SvgUnitType.none, 0);
                setPathDirty(false);
            }
            // Reads through the getters, so values stored only in the attributes (as the parser
            // does) are used.
            PointF ctPt = SvgUnit.getDevicePoint(getCenterX(), getCenterY(), renderer, this);
            PointF rPt = SvgUnit.getDevicePoint(getRadiusX().add(width, renderer),
                    getRadiusY().add(width, renderer), renderer, this);
            path = new Path();
            // The oval's box spans the centre plus and minus each radius. For example, centre
            // (50,40) with radii (20,10) gives the box from 30,30 to 70,50.
            RectF rcf = new RectF(ctPt.x - rPt.x, ctPt.y - rPt.y, ctPt.x + rPt.x,
                    ctPt.y + rPt.y);
            path.addOval(rcf, Path.Direction.CCW);
        }
        return path;
    }

    /**
     * Returns the stored rx, or the field's last value when the map has none.
     */
    public SvgUnit getRadiusX() {
        Object attribute = attributes.get("rx");
        if (attribute != null) {
            radiusX = (SvgUnit) attribute;
        }
        return radiusX;
    }

    public SvgUnit getRadiusY() {
        Object attribute = attributes.get("ry");
        if (attribute != null) {
            radiusY = (SvgUnit) attribute;
        }
        return radiusY;
    }

    public void setCenterX(SvgUnit centerX) {
        this.centerX = centerX;
        attributes.put("cx", centerX);
    }

    public void setCenterY(SvgUnit centerY) {
        this.centerY = centerY;
        attributes.put("cy", centerY);
    }

    public void setRadiusX(SvgUnit radiusX) {
        this.radiusX = radiusX;
        attributes.put("rx", radiusX);
    }

    public void setRadiusY(SvgUnit radiusY) {
        this.radiusY = radiusY;
        attributes.put("ry", radiusY);
    }
}
