/*
 * Represents the svg g element: a visual element whose bounds are the union of its visual
 * children's bounds and whose path comes from the inherited getPaths applied to the group itself.
 */
package com.melnoto.svg.documentstructure;

import android.graphics.Path;
import android.graphics.RectF;

import com.melnoto.svg.SvgElement;
import com.melnoto.svg.basicshapes.SvgVisualElement;
import com.melnoto.svg.rendering.SvgRenderer;

// this class represents a svg group element g
public class SvgGroup extends SvgVisualElement implements Cloneable {
    public SvgGroup() {
        super();
        elementName = "g";
    }

    @Override
    public SvgElement clone() {
        // Shallow copy, as SvgText's: the clone shares attributes and children with this group.
        SvgElement element = null;
        try {
            element = (SvgElement) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return element;
    }

    public RectF getBounds() {
        RectF ret = new RectF();
        // Until a non-empty rectangle is found, each visual child's bounds replace the result;
        // after that only non-empty child bounds are unioned in, and non-visual children are
        // ignored.
        for (SvgElement e : getChildren()) {
            if (e instanceof SvgVisualElement) {
                if (ret.isEmpty()) {
                    ret = ((SvgVisualElement) e).getBounds();
                } else {
                    RectF childRect = ((SvgVisualElement) e).getBounds();
                    if (!childRect.isEmpty()) {
                        ret.union(childRect);
                    }
                }
            }
        }

        return ret;
    }

    public Path getPath(SvgRenderer renderer) {
        return getPaths(this, renderer);
    }
}
