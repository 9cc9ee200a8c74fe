package com.melnoto.svg.transforms;

import android.graphics.Matrix;

public class SvgSkew extends SvgTransform {

    public  Object Clone()
    {
        return new SvgSkew(this.angleX, this.angley);
    }

    /**
     * Initialises a new instance of the SvgSkew class.
     * <param name="angleX"></param>
     * <param name="angleY"></param>
     */
    public SvgSkew(float angleX, float angleY)
    {
        this.angleX = angleX;
        this.angley = angleY;
    }

    /**
     * <summary>Gets a <see cref="Matrix"/> that represents this transform element.</summary>
     */
    public  Matrix getMatrix()
    {
        Matrix newMatrix = new Matrix();
        // Degrees are turned into radians, then into tangent skew factors. For example, 45 degrees
        // gives a factor of 1.0. Angles near ±90 give very large factors.
        newMatrix.setSkew((float) (Math.tan(angleX / 180.0f * Math.PI)), (float) (Math.tan(angley / 180.0f * Math.PI)));
        return newMatrix;
    }

    /**
     * Gets a string that represents this transformation.
     * <returns>A string that represents this transformation.</returns>
     */
    public  String writeToString()
    {
        // Only one angle is written: skewX with angleX when angley is 0, otherwise skewY with
        // angley alone.
        if (angley == 0)
        {
            return String.format("skewX(%s)", angleX);
        }

        return String.format("skewY(%s)", angley);
    }

    /**
     * <summary>The angle X.</summary>
     */
    public float angleX;

    /**
     * <summary>The angle Y.</summary>
     */
    public float angley;

}
