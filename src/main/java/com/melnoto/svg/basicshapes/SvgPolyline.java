/*
 * Models an SVG polyline by reusing the polygon's point and marker handling but building an open
 * path. getPath pairs the flat coordinates from index 0. It joins them with lines when a renderer
 * is given, or places stroke-sized circles at them without one.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgPolyline extends SvgPolygon {

    /**
     * Hides the inherited path field; this class's getPath caches only into this one.
     */
    private Path path;

    public SvgPolyline() {
        setElementName("polyline");
    }

    @Override
    public Path getPath(SvgRenderer renderer) {
        // Returns the cached path when it is clean, and also whenever the stroke width is not
        // positive, in which case it can be null.
        if (!(path == null || isPathDirty()) || !(this.getStrokeWidth().getValue() > 0)) {
            return path;
        }
        path = new Path();
        try {
            for (int i = 0; i + 1 < this.getPoints().size(); i += 2) {
                PointF pt = new PointF(this.getPoints().get(i).toDeviceValue(renderer,
                        SvgUnit.UnitRenderingType.Horizontal, this), this.getPoints()
                        .get(i + 1).toDeviceValue(renderer,
                                SvgUnit.UnitRenderingType.Vertical, this));
                if (renderer == null) {
                    RectF rect;
                    float width = this.getStrokeWidth().getHalf().getValue();
                    rect = new RectF(pt.x - width, pt.y - width, pt.x + width, pt.y + width);
                    path.addOval(rect, Path.Direction.CCW);
                } else {
                    // While the path is empty a point starts the figure; later points draw lines
                    // to it. Example: 0 0 10 0 10 10 gives moveTo(0,0), lineTo(10,0),
                    // lineTo(10,10), and the path is left open.
                    if (path.isEmpty()) {
                        path.moveTo(pt.x, pt.y);
                    } else {
                        path.lineTo(pt.x, pt.y);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getPath", "Error rendering points: " + e.getMessage());
        }
        if (renderer != null) {
            setPathDirty(false);
        }
        return path;
    }
}
