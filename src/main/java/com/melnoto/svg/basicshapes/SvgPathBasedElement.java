package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.RectF;

import com.melnoto.svg.rendering.SvgRenderer;

/**
 * Base class for shapes whose bounds are measured from their path.
 */
public abstract class SvgPathBasedElement extends SvgVisualElement {

    public RectF getBounds() {
        // Transforming p changes the returned path object in place. A shape without a path (a
        // line or polyline of stroke width 0) has empty bounds.
        Path p = getPath(SvgRenderer.fromNull(dpi));
        if (p == null) {
            return new RectF();
        }
        if (getTransforms() != null) {
            if (getTransforms().size() > 0) {
                p.transform(getTransforms().getMatrix());
            }
        }
        RectF rect = new RectF();
        p.computeBounds(rect, true);
        // Drop the bounds-only path so the next render rebuilds it
        path = null;
        return rect;
    }
}
