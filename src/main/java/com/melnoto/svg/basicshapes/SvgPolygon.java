/*
 * Models an SVG polygon whose points attribute is a flat SvgPointCollection of alternating x and y
 * units. getPath walks it in pairs. With a renderer it builds a closed device-unit outline;
 * without one, as getBounds calls it, it builds a set of stroke-sized circles at the points.
 * Marker references are stored but do not affect the path, and setPoints dirties the cached path.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.melnoto.svg.datatypes.SvgPointCollection;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgPolygon extends SvgPathBasedElement {

    public SvgPolygon() {
        setElementName("polygon");
    }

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
        if (path == null || isPathDirty()) {
            path = new Path();
            try {
                SvgPointCollection pts = getPoints();
                // Starts at the second pair (index 2) and looks back to index 0 for the first
                // point, and i + 1 < size drops a trailing odd value. Example: 0 0 10 0 10 10
                // gives i = 2 and 4, so moveTo(0,0), lineTo(10,0), lineTo(10,10), and close
                // returns to (0,0).
                for (int i = 2; i + 1 < pts.size(); i += 2) {
                    PointF pt2 = SvgUnit.getDevicePoint(pts.get(i), pts.get(i + 1), renderer,
                            this);
                    if (renderer == null) {
                        RectF rect;
                        float width = getStrokeWidth().getHalf().getValue();
                        rect = new RectF(pt2.x - width, pt2.y - width, pt2.x + width, pt2.y
                                + width);
                        path.addOval(rect, Path.Direction.CCW);
                    } else {
                        if (i == 2) {
                            PointF pt1 = SvgUnit.getDevicePoint(pts.get(i - 2),
                                    pts.get(i - 1), renderer, this);
                            path.moveTo(pt1.x, pt1.y);
                            path.lineTo(pt2.x, pt2.y);
                        } else {
                            path.lineTo(pt2.x, pt2.y);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("getPath", "Error parsing points");
            }
            path.close();

            // Only a rendered outline marks the path clean, so a later call with a renderer
            // rebuilds it after a bounds-only call.
            if (renderer != null) {
                setPathDirty(false);
            }
        }
        return path;
    }

    public SvgPointCollection getPoints() {
        Object attribute = attributes.get("points");
        return (SvgPointCollection) attribute;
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

    public void setPoints(SvgPointCollection value) {
        attributes.put("points", value);
        setPathDirty(true);
    }
}
