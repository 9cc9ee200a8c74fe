package com.melnoto.svg.transforms;

import android.graphics.Matrix;

public class SvgScale extends SvgTransform {

    public  Object Clone()
    {
        return new SvgScale(this.scaleX, this.scaleY);
    }

    /**
     * Initialises a new instance of the SvgScale class.
     * <param name="x"></param>
     * <param name="y"></param>
     */
    public SvgScale(float x, float y)
    {
        scaleX = x;
        scaleY = y;

    }

    /**
     * Initialises a new instance of the SvgScale class with the same scale in both directions.
     * <param name="scale"></param>
     */
    public SvgScale(float scale)
    {
        // One value scales both axes equally, so writeToString emits the short form.
        this(scale, scale);

    }

    /**
     * <summary>Gets a <see cref="Matrix"/> that represents this transform element.</summary>
     */
    public  Matrix getMatrix() {
        Matrix newMatrix = new Matrix();
        // This scales about the origin, not about the shape's center.
        newMatrix.setScale(scaleX, scaleY);
        return newMatrix;
    }

    /**
     * <summary>Gets the scale X.</summary>
     */
    public float getX()
    {
        return scaleX;
    }

    /**
     * <summary>Gets the scale Y.</summary>
     */
    public float getY()
    {
        return scaleY;
    }

    /**
     * Sets the scale X.
     * <param name="value"></param>
     */
    public  void setX(float value)
    {
        scaleX=(value);
    }

    /**
     * Sets the scale Y.
     * <param name="value"></param>
     */
    public  void setY(float value)
    {
        scaleY=(value);
    }

    /**
     * Gets a string that represents this transformation.
     * <returns></returns>
     */
    public  String writeToString()
    {
        // The one-argument form is used only when both factors are exactly equal. For example,
        // scale 2,2 gives "scale(2.0)", and 2,3 gives "scale(2.0, 3.0)".
        if (getX() == getY())
        {
            return String.format("scale(%s)", getX());
        }

        return String.format("scale(%s, %s)", scaleX, scaleY);
    }

    /**
     * <summary>The Scale X.</summary>
     */
    private float scaleX;

    /**
     * <summary>The Scale Y.</summary>
     */
    private float scaleY;

}
