/*
 * Models an SVG image as a rectangle built from x, y, width and height, plus href, resource id and
 * preserveAspectRatio values kept in the attribute map. getBounds and getPath both find the
 * rectangle's far edges by adding width to x and height to y before mapping to device units.
 * getBounds does this without a renderer. The geometry and source setters mark the path dirty, so
 * the next getPath rebuilds the cached rectangle path and clears the flag.
 */
package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.RectF;

import com.melnoto.svg.datatypes.SvgPreserveAspectRatio;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.documentstructure.ISvgPreserveAspectRatio;
import com.melnoto.svg.rendering.SvgRenderer;

public class SvgImage extends SvgPathBasedElement implements ISvgPreserveAspectRatio {
    private SvgUnit height;
    private String href;
    private SvgUnit width;
    /**
     * x and y default to a zero unit, so an image without these attributes is placed at the
     * origin.
     */
    private SvgUnit x = new SvgUnit(0f);
    private SvgUnit y = new SvgUnit(0f);

    public SvgImage() {
        setElementName("image");
    }

    @Override
    public SvgPreserveAspectRatio getAspectRatio() {
        Object attribute = attributes.get("preserveAspectRatio");
        return (SvgPreserveAspectRatio) attribute;
    }

    @Override
    public RectF getBounds() {
        // The right and bottom edges come from x + width and y + height. For example, x 10 and
        // width 40 give a right edge of 50.
        RectF bound = new RectF(getX()
                .toDeviceValue(null, SvgUnit.UnitRenderingType.Horizontal, this),
                getY().toDeviceValue(null,
                        SvgUnit.UnitRenderingType.Vertical, this), getX().add(getWidth(), null)
                .toDeviceValue(null, SvgUnit.UnitRenderingType.Horizontal, this),
                getY().add(getHeight(), null)
                        .toDeviceValue(null, SvgUnit.UnitRenderingType.Vertical, this));
        return bound;
    }

    public SvgUnit getHeight() {
        Object attribute = attributes.get("height");
        if (attribute != null) {
            height = (SvgUnit) attribute;
        }
        return height;
    }

    public String getHref() {
        Object attribute = attributes.get("href");
        if (attribute != null) {
            href = (String) attribute;
        }
        return href;
    }

    public Path getPath(SvgRenderer renderer) {
        // Rebuilt when no path is cached or a setter marked it dirty.
        if (path == null || isPathDirty()) {
            // Uses the same edge computation as getBounds but with the given renderer, so the
            // device values can differ.
            RectF bound = new RectF(getX()
                    .toDeviceValue(renderer, SvgUnit.UnitRenderingType.Horizontal, this),
                    getY().toDeviceValue(renderer,
                            SvgUnit.UnitRenderingType.Vertical, this),
                    getX().add(getWidth(), renderer)
                            .toDeviceValue(renderer, SvgUnit.UnitRenderingType.Horizontal, this),
                    getY().add(getHeight(), renderer)
                            .toDeviceValue(renderer, SvgUnit.UnitRenderingType.Vertical, this));
            path = new Path();
            path.addRect(bound, Path.Direction.CCW);
            setPathDirty(false);
        }
        return path;
    }

    /**
     * Returns an empty string instead of null when resid is not set.
     */
    public String getResId() {
        Object attribute = attributes.get("resid");
        return attribute != null ? (String) attribute : "";
    }

    public SvgUnit getWidth() {
        Object attribute = attributes.get("width");
        if (attribute != null) {
            width = (SvgUnit) attribute;
        }
        return width;
    }

    public SvgUnit getX() {
        Object attribute = attributes.get("x");
        if (attribute != null) {
            x = (SvgUnit) attribute;
        }
        return x;
    }

    public SvgUnit getY() {
        Object attribute = attributes.get("y");
        if (attribute != null) {
            y = (SvgUnit) attribute;
        }
        return y;
    }

    @Override
    public void setAspectRatio(SvgPreserveAspectRatio value) {
        attributes.put("preserveAspectRatio", value);
    }

    public void setHeight(SvgUnit height) {
        // Compares by reference, so passing a different but equal SvgUnit still rewrites the map
        // and dirties the path.
        if (this.height != height) {
            this.height = height;
            attributes.put("height", height);
            setPathDirty(true);
        }
    }

    /**
     * href is compared by reference, not with equals.
     */
    public void setHref(String src) {
        if (href != src) {
            href = src;
            attributes.put("href", src);
            setPathDirty(true);
        }
    }

    /**
     * Always dirties the path, with no check against the current value.
     */
    public void setResId(String resId) {
        attributes.put("resid", resId);
        setPathDirty(true);
    }

    public void setWidth(SvgUnit width) {
        if (this.width != width) {
            this.width = width;
            attributes.put("width", width);
            setPathDirty(true);
        }
    }

    public void setX(SvgUnit x) {
        if (this.x != x) {
            this.x = x;
            attributes.put("x", x);
            setPathDirty(true);
        }
    }

    public void setY(SvgUnit y) {
        if (this.y != y) {
            this.y = y;
            attributes.put("y", y);
            setPathDirty(true);
        }
    }
}
