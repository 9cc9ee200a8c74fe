/*
 * Models an SVG line between (x1,y1) and (x2,y2), with coordinates and marker references kept in
 * the attribute map. getPath builds a device-unit path only when the stroke width is positive.
 * With a renderer it builds a straight segment; without one, as getBounds calls it, it builds two
 * stroke-sized circles at the ends. Coordinate setters dirty the cached path, while marker setters
 * do not, since markers are not part of the path.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgLine extends SvgPathBasedElement {

    /**
     * Fields start as SvgUnit.None rather than null, so a missing attribute reads as 0.
     */
    private SvgUnit startX = SvgUnit.None;
    private SvgUnit startY = SvgUnit.None;
    private SvgUnit endX = SvgUnit.None;
    private SvgUnit endY = SvgUnit.None;

    public SvgLine() {
        setElementName("line");
    }

    /**
     * The field caches the last x2 read from the map and keeps its initial value when x2 was never
     * set.
     */
    public SvgUnit getEndX() {
        Object attribute = attributes.get("x2");
        if (attribute != null) {
            endX = (SvgUnit) attribute;
        }
        return endX;
    }

    public SvgUnit getEndY() {
        Object attribute = attributes.get("y2");
        if (attribute != null) {
            endY = (SvgUnit) attribute;
        }
        return endY;
    }

    /**
     * Returns the marker only when the stored value is a Uri; any other type, or no value, gives
     * null.
     */
    public Uri getMarkerEnd() {
        Object attribute = attributes.get("marker-end");
        if (attribute != null && attribute instanceof Uri) {
            return (Uri) attribute;
        }

        return null;
    }

    public Uri getMarkerMid() {
        Object attribute = attributes.get("marker-mid");
        if (attribute != null && attribute instanceof Uri) {
            return (Uri) attribute;
        }
        return null;
    }

    public Uri getMarkerStart() {
        Object attribute = attributes.get("marker-start");
        if (attribute != null && attribute instanceof Uri) {
            return (Uri) attribute;
        }
        return null;
    }

    @Override
    public Path getPath(SvgRenderer renderer) {
        // A stroke width of zero or less skips building and returns whatever path is cached, which
        // is null if none was ever built.
        if ((path == null || isPathDirty()) && getStrokeWidth().getValue() > 0) {
            PointF p1 = new PointF(getStartX().toDeviceValue(renderer,
                    SvgUnit.UnitRenderingType.Horizontal, this), getStartY().toDeviceValue(
                    renderer, SvgUnit.UnitRenderingType.Vertical, this));
            PointF p2 = new PointF(getEndX().toDeviceValue(renderer,
                    SvgUnit.UnitRenderingType.Horizontal, this), getEndY().toDeviceValue(renderer,
                    SvgUnit.UnitRenderingType.Vertical, this));
            path = new Path();
            // Only the rendered segment marks the path clean. The circle version leaves the dirty
            // flag as it was, and getBounds discards that path afterwards.
            if (renderer != null) {
                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);
                setPathDirty(false);
            } else {
                // Without a renderer only the stroke-sized end caps are added
                RectF rect1;
                RectF rect2;
                float halfWith = this.getStrokeWidth().getHalf().getValue();
                path = new Path();
                // Each end gets a square box whose side equals the stroke width. For example,
                // stroke 4 at endpoint (10,10) gives (8,8) to (12,12), so the bounds cover the
                // stroke's reach past the ends.
                rect1 = new RectF(p1.x - halfWith, p1.y - halfWith, p1.x + halfWith, p1.y +
                        halfWith);
                rect2 = new RectF(p2.x - halfWith, p2.y - halfWith, p2.x + halfWith, p2.y +
                        halfWith);
                path.addOval(rect1, Path.Direction.CCW);
                path.addOval(rect2, Path.Direction.CCW);
            }
        }
        return path;
    }

    public SvgUnit getStartX() {
        Object attribute = attributes.get("x1");
        if (attribute != null) {
            startX = (SvgUnit) attribute;
        }
        return startX;
    }

    public SvgUnit getStartY() {
        Object attribute = attributes.get("y1");
        if (attribute != null) {
            startY = (SvgUnit) attribute;
        }
        return startY;
    }

    /**
     * Compares by reference; a new value updates the field and the map and dirties the path.
     */
    public void setEndX(SvgUnit x) {
        if (endX != x) {
            endX = x;
            attributes.put("x2", x);
            setPathDirty(true);
        }
    }

    public void setEndY(SvgUnit y) {
        if (endY != y) {
            endY = y;
            attributes.put("y2", y);
            setPathDirty(true);
        }
    }

    public void setMarkerEnd(Uri markerValue) {
        attributes.put("marker-end", markerValue);
    }

    public void setMarkerMid(Uri markerValue) {
        attributes.put("marker-mid", markerValue);
    }

    public void setMarkerStart(Uri markerValue) {
        attributes.put("marker-start", markerValue);
    }

    /**
     * The field is written before the map, so getStartX returns the new value from either source.
     */
    public void setStartX(SvgUnit s) {
        if (startX != s) {
            startX = s;
            attributes.put("x1", s);
            setPathDirty(true);
        }
    }

    public void setStartY(SvgUnit s) {
        if (startY != s) {
            startY = s;
            attributes.put("y1", s);
            setPathDirty(true);
        }
    }
}
