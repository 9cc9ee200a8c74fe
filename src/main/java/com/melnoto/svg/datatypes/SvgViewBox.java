/*
 * Holds the four viewBox numbers behind getters only, so an instance never changes after
 * construction, and prints them as space-separated floats.
 */
package com.melnoto.svg.datatypes;

/**
 * The viewBox of an svg element: the user-space rectangle mapped onto its view port.
 */
public class SvgViewBox {

    /**
     * One shared all-zero box; with no setters, no holder of it can change what another sees.
     */
    public static final SvgViewBox Empty = new SvgViewBox(0f, 0f, 0f, 0f);

    private float minX;
    private float minY;
    private float width;
    private float height;

    public SvgViewBox(float minX, float minY, float width, float height) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The attribute text, e.g. "0.0 0.0 1440.0 2160.0", which SvgViewBoxConverter reads back.
     */
    @Override
    public String toString() {
        // String concatenation of floats always prints a decimal part, so zero comes out as "0.0".
        return minX + " " + minY + " " + width + " " + height;
    }
}
