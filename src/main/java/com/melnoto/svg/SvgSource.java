/*
 * Parses the text once in create and keeps both the AndroidSVG picture and the text; drawing uses
 * only the picture.
 */
package com.melnoto.svg;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * An SVG picture that keeps its source text. Parsing and rendering are AndroidSVG's.
 */
public class SvgSource {
    /**
     * Package-private so SVGImageView can hand the picture to its parent view.
     */
    final SVG svg;
    private String text;

    private SvgSource(SVG svg, String text) {
        this.svg = svg;
        this.text = text;
    }

    public static SvgSource create(String text) throws SvgLoadException {
        try {
            return new SvgSource(SVG.getFromString(text), text);
        } catch (SVGParseException | RuntimeException e) {
            throw new SvgLoadException(e);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Replaces only the kept text; the picture stays the one parsed in create.
        this.text = text;
    }

    /**
     * Renders the picture scaled into the rect.
     */
    public void draw(Canvas canvas, RectF rect) {
        svg.renderToCanvas(canvas, rect);
    }
}
