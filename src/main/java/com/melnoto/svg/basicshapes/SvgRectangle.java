/*
 * Models an SVG rect element whose geometry is kept in the shared attribute map and turned into an
 * Android Path. Each getter reads its attribute first and caches it in a field, falling back to
 * the zero px units set by the constructor. Setters write both the field and the map and mark the
 * path dirty. getPath rebuilds only when needed: a plain rectangle when both corner radii are
 * zero, otherwise one contour of four arcs joined by straight edges.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.datatypes.SvgPoint;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgRectangle extends SvgPathBasedElement {

    private SvgUnit height;
    private SvgUnit width;
    private SvgUnit cornerRadiusX;
    private SvgUnit cornerRadiusY;
    private SvgUnit x, y;

    /**
     * Every dimension starts as a zero px unit, so the getters have a value to return while the
     * attribute map has no entry.
     */
    public SvgRectangle() {
        setElementName("rect");
        width = new SvgUnit(0f);
        height = new SvgUnit(0f);
        cornerRadiusX = new SvgUnit(0f);
        cornerRadiusY = new SvgUnit(0f);
        x = new SvgUnit(0f);
        y = new SvgUnit(0f);
    }

    public SvgUnit getCornerRadiusX() {
        // A map entry wins over the cached field and replaces it; a stored value that is not an
        // SvgUnit fails the cast.
        Object attribute = attributes.get("rx");
        if (attribute != null)
            cornerRadiusX = (SvgUnit) attribute;
        // When rx is zero and the cached ry is positive, ry is returned, so rx=0 with ry=5 yields
        // 5 for both radii; only the cornerRadiusY field is read here, not the ry attribute.
        if(cornerRadiusX.getValue()==0&&cornerRadiusY.getValue()>0){
            return cornerRadiusY;
        }
        return cornerRadiusX;
    }

    public SvgUnit getCornerRadiusY() {
        Object attribute = attributes.get("ry");
        if (attribute != null)
            cornerRadiusY = (SvgUnit) attribute;
        // Mirror of the rx fallback: ry zero with rx positive returns rx.
        if(cornerRadiusY.getValue()==0&&cornerRadiusX.getValue()>0){
            return cornerRadiusX;
        }
        return cornerRadiusY;
    }

    public SvgUnit getHeight() {
        Object attribute = attributes.get("height");
        if (attribute != null)
            height = (SvgUnit) attribute;
        return height;
    }

    @Override
    public Path getPath(SvgRenderer bounds) {
        // The path is rebuilt only if none exists yet or a setter marked it dirty; otherwise the
        // cached Path is returned as is.
        if ((path == null) || isPathDirty()) {
            // getHalf returns a new unit, so zeroing it below leaves the element's stroke width
            // unchanged.
            SvgUnit strokeWidth = getStrokeWidth().getHalf();
            // With a renderer the half-stroke inset is dropped and the dirty flag is cleared, so
            // later calls reuse this path; without one the half stroke stays and the flag is left
            // as it was.
            if (bounds!=null){
                strokeWidth.setValue(0);
                setPathDirty(false);
            }

            // If both corner radii are zero, treat as a non-rounded
            // rectangle
            if (getCornerRadiusX().getValue() == 0
                    && getCornerRadiusY().getValue() == 0) {
                // Use top-left point and width and height to generate path
                SvgUnit strokeX = getSvgLocation().getX().sub(strokeWidth, bounds);
                // sub returns the location unit itself when the half stroke is zero; otherwise it
                // gives a px unit, e.g. x=10px with a 4px stroke gives 10-2=8px.
                SvgUnit strokeY = getSvgLocation().getY().sub(strokeWidth, bounds);
                SvgPoint topLeft = new SvgPoint(strokeX, strokeY);

                // The raw half-stroke value is added to each size, so in that example a 100px
                // width spans 102 units from the shifted corner.
                float widthFull = getWidth().toDeviceValue(bounds, SvgUnit.UnitRenderingType.Horizontal, this)
                        + strokeWidth.getValue();
                float heightFull = getHeight().toDeviceValue(bounds, SvgUnit.UnitRenderingType.Vertical, this)
                        + strokeWidth.getValue();

                PointF topLeftPoint = topLeft.toDeviceValue(bounds, this);
                RectF bounds2 = new RectF(topLeftPoint.x, topLeftPoint.y,
                        topLeftPoint.x + widthFull, topLeftPoint.y + heightFull);
                path = new Path();
                path.addRect(bounds2, Path.Direction.CCW);
                path.close();
            } else {
                // Code for rectangle with rounded corners.
                path = new Path();

                RectF bounds2 = new RectF();
                PointF point1 = new PointF();
                PointF point2 = new PointF();

                float width = getWidth().toDeviceValue(bounds, SvgUnit.UnitRenderingType.Horizontal, this);
                float height = getHeight().toDeviceValue(bounds, SvgUnit.UnitRenderingType.Vertical, this);
                // Auto rx = ry. Auto ry = rx.
                float rx = Math.min(getCornerRadiusX().toDeviceValue(bounds, SvgUnit.UnitRenderingType.Horizontal, this)
                        * 2, width);
                // rx and ry are corner box sizes, twice the radius, capped at the full width and
                // height: radius 10 on a 100-wide rect gives a 20-unit box, and radius 80 is
                // capped to 100.
                float ry = Math.min(getCornerRadiusY().toDeviceValue(bounds, SvgUnit.UnitRenderingType.Vertical, this)
                        * 2, height);

                // Point0, which is top left of the Rectangle
                PointF points0 = getSvgLocation().toDeviceValue(bounds, this);
                // Top-left corner box. The arc starts at 180 degrees and sweeps 90 to the top
                // edge. Each arc and edge joins on to the last, so the outline is one contour.
                bounds2.set(points0.x, points0.y, points0.x + rx, points0.y + ry);

                // On an empty path arcTo starts the contour at the arc's own start point, so no
                // moveTo is needed first.
                path.arcTo(bounds2, 180, 90);

                // Point1, which is top right
                point1.x = Math.min(points0.x + rx, points0.x + .5f * width);
                // Edge points are clamped to the side's midpoint: with width 100 and a 20 box,
                // point1 is x+20 and point2 is x+80; with a 100 box both become x+50, so the
                // straight segment has zero length.
                point1.y = points0.y;

                // Point2 - top-right corner
                point2.x = Math.max(points0.x + width - rx, points0.x + .5f * width);
                point2.y = point1.y;

                // Draw top line
                path.lineTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);

                // Next arc
                bounds2.set(points0.x + width - rx, points0.y, points0.x + width, points0.y + ry);
                // Each corner box is anchored to the rectangle's edges; Android measures angles
                // clockwise from the positive x axis, so 270 starts at the top of the box.
                path.arcTo(bounds2, 270, 90);

                // Point 3, right vertical line point
                point1.x = points0.x + width;
                point1.y = Math.min(points0.y + ry, points0.y + .5f * height);
                // Point 4
                point2.x = point1.x;
                point2.y = Math.max(points0.y + height - ry, points0.y + .5f * height);

                // Draw right vertical line
                path.lineTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);

                // Next arc
                bounds2.set(points0.x + width - rx, points0.y + height - ry,
                        points0.x + width, points0.y + height);
                path.arcTo(bounds2, 0, 90);

                // Point 5
                point1.x = Math.max(points0.x + width - rx, points0.x + .5f * width);
                point1.y = points0.y + height;
                // Point 6
                point2.x = Math.min(points0.x + rx, points0.x + .5f * width);
                point2.y = point1.y;

                // Draw bottom horizontal line
                path.lineTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);

                // Next arc
                bounds2.set(points0.x, points0.y + height - ry, points0.x + rx, points0.y + height);
                path.arcTo(bounds2, 90, 90);

                // Point 7
                point1.x = points0.x;
                point1.y = Math.max(points0.y + height - ry, points0.y + .5f * height);
                // Point 8
                point2.x = point1.x;
                point2.y = Math.min(points0.y + ry, points0.y + .5f * height);

                // Draw left vertical line
                path.lineTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);
                // close() draws the final left-edge gap back to the start of the first arc and
                // ends the contour.
                path.close();
            }
        }
        return path;
    }

    /**
     * A new point is built on each call from the current getters, so it reflects attribute changes
     * but shares the same unit instances.
     */
    public SvgPoint getSvgLocation() {
        return new SvgPoint(getX(), getY());
    }

    public SvgUnit getWidth() {
        Object attribute = attributes.get("width");
        if (attribute != null)
            width = (SvgUnit) attribute;
        return width;
    }

    public SvgUnit getX() {
        Object attribute = attributes.get("x");
        if (attribute != null)
            x = (SvgUnit) attribute;
        return x;
    }

    public SvgUnit getY() {
        Object attribute = attributes.get("y");
        if (attribute != null)
            y = (SvgUnit) attribute;
        return y;
    }

    /**
     * Unlike the other setters this always marks the path dirty, even when the same instance is
     * passed again.
     */
    public void setCornerRadiusX(SvgUnit value) {
        cornerRadiusX = value;
        attributes.put("rx", value);
        setPathDirty(true);
    }

    public void setCornerRadiusY(SvgUnit value) {
        cornerRadiusY = value;
        attributes.put("ry", value);
        setPathDirty(true);
    }

    public void setHeight(SvgUnit value) {
        // The check compares references: passing the same instance again does nothing, while an
        // equal but distinct unit is still stored and marks the path dirty.
        if (height != value) {
            height = value;
            attributes.put("height", value);
            setPathDirty(true);
        }
    }

    public void setWidth(SvgUnit value) {
        if (width != value) {
            width = value;
            attributes.put("width", value);
            setPathDirty(true);
        }
    }

    public void setX(SvgUnit value) {
        if (x != value) {
            x = value;
            attributes.put("x", value);
            setPathDirty(true);
        }
    }

    public void setY(SvgUnit value) {
        if (y != value) {
            y = value;
            attributes.put("y", value);
            setPathDirty(true);
        }
    }
}
