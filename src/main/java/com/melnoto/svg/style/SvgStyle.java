/*
 * Carries style data as public fields: a fill colour, a stroke width, and a long bit mask that
 * marks which of them were set. A small mutable holder keeps the colour as an int.
 */
package com.melnoto.svg.style;

import com.melnoto.svg.SvgElement;
import com.melnoto.svg.datatypes.SvgUnit;

/**
 * The style element, whose text is the document's CSS, and the base of an element's own style
 * (SvgAttributeStyle). specifiedFlags tells, with the SVG.SPECIFIED_* bits, which of the values
 * below were given.
 */
public class SvgStyle extends SvgElement {

    public long specifiedFlags;

    public Colour fill;

    public SvgUnit strokeWidth;

    public SvgStyle() {
        setElementName("style");
    }

    /**
     * The text goes through setContent and is not kept in a field of this class.
     */
    public void setText(String text) {
        setContent(text);
    }

    /**
     * A plain ARGB colour.
     */
    public static class Colour {

        private int colour;

        public Colour(int colour) {
            this.colour = colour;
        }

        public int getColour() {
            return colour;
        }

        public void setColour(int colour) {
            this.colour = colour;
        }
    }
}
