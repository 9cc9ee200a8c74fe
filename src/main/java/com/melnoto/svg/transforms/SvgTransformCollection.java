package com.melnoto.svg.transforms;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

public class SvgTransformCollection extends ArrayList<SvgTransform>  implements Cloneable{

    /**
     * Each element is copied through its own Clone, so the new list shares no transform objects
     * with this one.
     */
    public  Object Clone() {
        SvgTransformCollection myTransforms = new SvgTransformCollection();
        for (SvgTransform myTransform:this)
        {
            SvgTransform myNewTransform = (SvgTransform) myTransform.Clone();
            myTransforms.add(myNewTransform);
        }

        return myTransforms;
    }

    /***
     * Adds an <see cref="SvgTransform"/> to the SvgTransformCollection.
     * <param name="value">The <see cref="SvgTransform"/> to add.</param>
     * <returns></returns>
     */
    public  boolean add(SvgTransform value)
    {
        return super.add(value);
    }

    /***
     * Add an array of <see cref="SvgTransform"/> to the collection.
     * <param name="values"></param>
     */
    public  void addAll(List<SvgTransform> values)
    {
        super.addAll(values);
    }

    /**
     * Check if the collection is equals to another collection.
     * <param name="obj"></param>
     * <returns></returns>
     */
    public  boolean equals(Object obj) {
        if (size() == 0 && obj instanceof SvgTransformCollection && ((SvgTransformCollection) obj).size() == 0)
        {
            return true;
        }

        return super.equals(obj);
    }

    /***
     * Gets a <see cref="Matrix"/> that represents this transformation.
     * <returns></returns>
     */
    public  Matrix getMatrix()
    {
        // An empty collection yields the identity matrix.
        Matrix m = new Matrix();
        if (size() > 0)
        {
            for (SvgTransform t:this)
            {
                Matrix tm = t.getMatrix();
                // preConcat in list order gives T1·T2·…·Tn, so the last transform acts on points
                // first, as in an SVG transform list. For example, [translate(10,0), scale(2)]
                // maps (1,0) to (12,0).
                m.preConcat(tm);

            }
        }

        return m;
    }

    /**
     * Gets a hash code for this <see cref="SvgTransformCollection"/>.
     * <returns></returns>
     */
    public  int hashCode() {
        return super.hashCode();
    }

    /**
     * Removes the given <see cref="SvgTransform"/> from the <see cref="SvgTransformCollection"/>.
     * <param name="value"></param>
     */
    public  void remove(SvgTransform value)
    {
        // ArrayList.remove(Object) uses the matrix-based equals, so it removes the first transform
        // with an equal matrix, not necessarily this instance.
        super.remove(value);
    }

    public void removeAt(int index)
    {
        // Passing an int selects ArrayList's index overload, which throws for an index out of
        // range.
        super.remove(index);
    }


    /**
     * Sets the <see cref="SvgTransform"/> at the specific position in the collection.
     * <param name="index"></param>
     * <param name="value"></param>
     */
    public  void setSvgTransform(int index, SvgTransform value)
    {
        set(index,value);
    }

    /**
     * Gets a <see cref="string"/> representation of this 'SvgTransformCollection'.
     * <returns></returns>
     */
    public  String toString() {
        // Written in list order, the order getMatrix composes them in, so matrices are kept too.
        // An empty collection gives "".
        int length = size();

        String s = "";

        if (length < 1)
        {
            return s;
        }


        for (SvgTransform t:this)
        {
            s += " " + t.writeToString();
        }

        return s.trim();
    }

}
