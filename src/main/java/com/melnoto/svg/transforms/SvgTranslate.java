package com.melnoto.svg.transforms;

import android.graphics.Matrix;

public class SvgTranslate extends SvgTransform {

    public SvgTranslate(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

   

    /**
     * Initialises a new instance of the <see cref="SvgTranslate"/> class.
     * <param name="x">The relative coordinate in "X"</param>
     */
    public SvgTranslate(float x)
    {
        // Translating along X only, with Y set to 0.
        this(x, 0);
    }

    public  Object Clone() {
        return new SvgTranslate(this.x, this.y);
    }

    /**
     * Gets a <see cref="Matrix"/> that represents this transform element.
     * <returns></returns>
     */
    public  Matrix getMatrix()
    {
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        return m;
    }

    /**
     * Gets or sets the translate X.
     * <returns></returns>
     */
    public  float getX()
    {
        return x;
    }

    /**
     * Gets or sets the translate Y.
     * <returns></returns>
     */
    public  float getY()
    {
        return y;
    }

    /**
     * Sets the translate X.
     * <param name="value">The translate in "X"</param>
     */
    public  void setX(float value)
    {
        x=(value);
    }

    /**
     * Sets the translate Y.
     * <param name="value">The translate in "Y"</param>
     */
    public  void setY(float value)
    {
       y=(value);
    }

    /**
     * Gets a string that represents this transformation.
     */
    public String writeToString()
    {
        // %f always prints six decimals, with a point in every locale. For example, x=10, y=5
        // gives "translate(10.000000, 5.000000)".
        return   String.format(java.util.Locale.US, "translate(%f, %f)", x, y);
       
    }

    /**
     * <summary>The "X" component of the translate.</summary>
     */
    private float x;
    /**
     * <summary>The "Y" component of the translate.</summary>
     */
    private float y;

}
