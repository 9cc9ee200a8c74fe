package com.melnoto.svg.style;

/**
 * An element's style attribute; toString gives back its text.
 */
public class SvgAttributeStyle extends SvgStyle implements Cloneable {

    @Override
    public String toString() {
        return getContent() == null ? "" : getContent();
    }
}
