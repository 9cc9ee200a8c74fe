/*
 * Keeps the SvgSource it was given and passes its parsed AndroidSVG picture to the parent view, so
 * getSvg returns the last source set, or null before any.
 */
package com.melnoto.svg;

import android.content.Context;

/**
 * AndroidSVG's image view, showing a SvgSource and handing it back.
 */
public class SVGImageView extends com.caverock.androidsvg.SVGImageView {
    private SvgSource svg;

    public SVGImageView(Context context) {
        super(context);
    }

    public void setSVG(SvgSource svg) {
        this.svg = svg;
        super.setSVG(svg.svg);
    }

    public SvgSource getSvg() {
        return svg;
    }
}
