package com.melnoto.svg.painting;

import android.graphics.Paint;

import com.melnoto.svg.SvgElement;
import com.melnoto.svg.basicshapes.SvgVisualElement;
import com.melnoto.svg.rendering.ISvgRenderer;
import com.melnoto.svg.rendering.SvgRenderer;

// the abstract base class of all svg paint server classes.
public abstract class SvgPaintServer extends SvgElement {

    // Creates a brush used to fill in a shape.
    public abstract Paint GetBrush(SvgVisualElement styleBase, ISvgRenderer renderer, float opacity);

    /**
     * Paint servers draw nothing themselves; they only supply brushes.
     */
    protected void Render(SvgRenderer renderer) {
    }

    @Override
    public String toString() {
        // Referenced by id, so id "grad1" gives "url(#grad1)".
        return String.format("url(#%s)", getId());
    }
}
