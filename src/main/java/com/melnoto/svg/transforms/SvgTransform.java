package com.melnoto.svg.transforms;

import android.graphics.Matrix;

public abstract class SvgTransform   implements Cloneable{

   
    /**
     * Equality goes by the resulting matrix, so transforms of different types can be equal. For
     * example, rotate(0) equals scale(1).
     */
    public  boolean equals(Object obj) {
        boolean b = false;
        if (obj instanceof SvgTransform) {
            SvgTransform other = (SvgTransform) obj;

            b = getMatrix().equals(other.getMatrix());
        }
        return b;
    }

    /**
     * Gets a SVG matrix that represents this transformation.
     * <returns>A matrix that represents this transformation.</returns>
     */
    public abstract Matrix getMatrix() ;

    /**
     * Gets a hash code for this transformation.
     * <returns>A hash code for this transformation.</returns>
     */
    public int hashCode()
    {
        // The hash comes from the same matrix that equals compares.
        return getMatrix().hashCode();
    }

    public abstract Object Clone();

    /**
     * Gets a string that represents this transformation.
     * <returns></returns>
     */
    public String toString()
    {
        return writeToString();
    }

    
    public  abstract String writeToString();


}
