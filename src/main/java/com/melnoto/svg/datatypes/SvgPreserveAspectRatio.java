/*
 * Holds an alignment plus slice and defer flags; the constructors default to alignment none
 * without slice, and every constructor sets defer to false.
 */
package com.melnoto.svg.datatypes;

/**
 * The 'preserveAspectRatio' attribute indicates whether or not to force uniform scaling.
 */
public class SvgPreserveAspectRatio {

    /**
     * The type of preserveAspectRatio alignment.
     */
    SvgPreserveAspectRatioAlign align;

    /**
     * When true, toString appends " slice" after the alignment name.
     */
    boolean slice;

    /**
     * Changed only through setDefer and never printed by toString.
     */
    boolean defer;

    public SvgPreserveAspectRatio() {
        this(SvgPreserveAspectRatioAlign.none);
    }

    public SvgPreserveAspectRatio(SvgPreserveAspectRatioAlign align) {
        this(align, false);
    }

    public SvgPreserveAspectRatio(SvgPreserveAspectRatioAlign align,
                                  boolean slice) {
        this.align = align;
        this.slice = slice;
        this.defer = false;
    }

    public SvgPreserveAspectRatioAlign getAlign() {
        return this.align;
    }

    public boolean isDefer() {
        return this.defer;
    }

    public boolean isSlice() {
        return this.slice;
    }

    public void setAlign(SvgPreserveAspectRatioAlign align) {
        this.align = align;
    }

    public void setDefer(boolean defer) {
        this.defer = defer;
    }

    public void setSlice(boolean slice) {
        this.slice = slice;
    }

    public String toString() {
        // Prints the enum constant name, e.g. xMidYMid with slice gives "xMidYMid slice".
        return getAlign().name() + (isSlice() ? " slice" : "");
    }
}
