package com.melnoto.svg.basicshapes;

import android.graphics.Path;
import android.graphics.RectF;

import com.melnoto.svg.rendering.SvgRenderer;

/**
 * Base class for shapes whose bounds are measured from their path.
 */
public abstract class SvgPathBasedElement extends SvgVisualElement {

    public RectF getBounds() {
        // Transforming p changes the returned path object in place.
        Path p = getPath(SvgRenderer.fromNull(dpi));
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
