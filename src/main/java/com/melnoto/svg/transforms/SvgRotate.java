package com.melnoto.svg.transforms;

import android.graphics.Matrix;

public class SvgRotate extends SvgTransform {

    /**
     * Initialises a new instance of the <see cref="SvgRotate"/> class.
     * <param name="angle">Angle in degrees.</param>
     */
    public SvgRotate(float angle) {
        // The center stays 0,0, so this rotates about the origin.
        this.angle = angle;
    }



    /**
     * Initialises a new instance of the <see cref="SvgRotate"/> class.
     * <param name="angle">Angle in degrees.</param>
     * <param name="centerX">X coordinate of the center of rotation.</param>
            * <param name="centerY">Y coordinate of the center of rotation.</param>
     */
    public SvgRotate(float angle, float centerX, float centerY)
    {
        this(angle);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Object Clone()
    {
        return new SvgRotate(this.angle, this.centerX, this.centerY);
    }

    /**
     * Gets the rotation angle in degrees.
     * <returns></returns>
     */
    public  float getAngle()
    {
        return angle;
    }

    /**
     * Gets the X coordinate of the center of rotation.
     * <returns></returns>
     */
    public  float getCenterX()
    {
        return centerX;
    }

    /**
     * Gets the Y coordinate of the center of rotation.
     * <returns></returns>
     */
    public  float getCenterY()
    {
        return centerY;
    }

    /**
     * <summary>Gets a <see cref="Matrix"/> that represents this transform element.</summary>
     */
    public Matrix getMatrix()
    {
        // This builds T(center)·R·T(-center): it moves the center to the origin, rotates, then
        // moves it back. Swapping the pre/set calls would rotate about the origin instead. For
        // example, rotate(90, 10, 0) keeps (10,0) fixed and maps (20,0) to (10,10).
        Matrix matrix = new Matrix();
        matrix.setTranslate(centerX, centerY);
        matrix.preRotate(angle);
        matrix.preTranslate(-centerX,-centerY);
        return matrix;
    }

    /**
     * Sets the angle of the rotation.
     * <param name="value"> the angle to set.</param>
     * <remarks>Angle is in degrees.</remarks>
     */
    public  void setAngle(float angle)
    {
        this.angle = angle;
    }

    /**
     * Sets the <see cref="X"/> coordinate of the center of rotation.
     * <param name="value">The x coordinate to set.</param>
     */
    public  void setCenterX(float x)
    {
        this.centerX = x;
    }

    /**
     * Sets the <see cref="Y"/> coordinate of the center of rotation.
     * <param name="value">The y coordinate to set.</param>
     */
    public  void setCenterY(float y)
    {
        this.centerY = y;
    }


    /**
     * Gets a string that represents this transformation.
     * <returns></returns>
     */
    public String writeToString()
    {
        // All three arguments are always written, even when the center is 0,0.
        return String.format("rotate(%s, %s, %s)", angle, centerX, centerY);
    }

    /**
     * <summary>The angle of the rotation. (in degrees)</summary>
     */
    public float angle;

    /**
     * <summary>The X coordinate of the center of rotation.</summary>
     */
    public float centerX;

    /**
     * <summary>The Y coordinate of the center of rotation.</summary>
     */
    public float centerY;
}
