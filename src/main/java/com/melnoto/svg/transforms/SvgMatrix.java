package com.melnoto.svg.transforms;

import android.graphics.Matrix;

import java.util.List;

public class SvgMatrix extends SvgTransform {

    /**
     * Initialises a new instance of the SvgMatrix class.
     * <param name="points">SvgMatrix points</param>
     */
    public SvgMatrix(List<Float> points)
    {
        this.points = points;
    }

    public  Object Clone() {
        // The clone holds the same list object, so later changes to that list show in both.
        return new SvgMatrix(this.points);
    }

    public  Matrix getMatrix()
    {

        // The SVG order a,b,c,d,e,f is laid out row-major as [a c e; b d f; 0 0 1]. For example,
        // matrix(1,0,0,1,10,20) translates by (10,20). The list needs at least six entries, or get
        // throws IndexOutOfBoundsException.
        float[] mValue = { points.get(0), points.get(2), points.get(4),
                points.get(1), points.get(3), points.get(5),
                0f, 0f, 1f };
        Matrix newMatrix = new Matrix();
        newMatrix.setValues(mValue);
        return newMatrix;
    }

    /**
     * <summary>Gets the SvgMatrix points</summary>
     */
    public List<Float> getPoints()
    {
        return points;
    }

    /**
     * <summary>Sets the SvgMatrix points.</summary>
     * <param name="points"></param>
     */
    public void set(List<Float> points)
    {
        this.points = points;
    }


    /**
     * Gets a string that represents this transformation.
     * <returns></returns>
     */
    public String writeToString()
    {
        return String.format("matrix(%s, %s, %s, %s, %s, %s)", points.get(0), points.get(1), points.get(2), points.get(3), points.get(4), points.get(5));
    }


    /**
     * The points.
     */
    private List<Float> points;

}
