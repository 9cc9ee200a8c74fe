package com.melnoto.svg.style;

/**
 * toString always returns an empty string for this style.
 */
public class SvgAttributeStyle extends SvgStyle implements Cloneable {

    @Override
    public String toString() {
        return "";
    }
}
