package com.melnoto.svg.text;

import android.graphics.Path;
import android.graphics.RectF;

import com.melnoto.svg.SvgContentNode;
import com.melnoto.svg.basicshapes.SvgVisualElement;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.datatypes.SvgUnitCollection;
import com.melnoto.svg.rendering.SvgRenderer;

/**
 * The <see cref="SvgTextBase"/> class is the base class for all elements that uses text.
 */
public class SvgTextBase extends SvgVisualElement implements Cloneable {

    protected SvgUnitCollection x = new SvgUnitCollection();

    protected SvgUnitCollection y = new SvgUnitCollection();

    protected SvgUnitCollection dy = new SvgUnitCollection();

    protected SvgUnitCollection dx = new SvgUnitCollection();
    private SvgUnit fontsize;
    private String alignmentBaseline = "hanging";

    /**
     * A stored "alignment-baseline" attribute wins and is cached in the field. With none stored,
     * this returns the last cached value, initially "hanging". The stored value must be a String
     * or the cast throws.
     */
    public  String getAlignmentBaseline()
    {
        Object baseline=attributes.get("alignment-baseline");
        if(baseline!=null)
        {
            alignmentBaseline=(String)baseline;
        }
        return alignmentBaseline;
    }


    public  RectF getBounds()
    {
        return null;
    }

    public  SvgUnitCollection getDx()
    {
        return dx;
    }

    public  SvgUnitCollection getDy()
    {
        return dy;
    }

    public  SvgUnit getFontsize()
    {
        // A stored "font-size" attribute wins and is cached. With none ever stored, this returns
        // null.
        Object size=attributes.get("font-size");
        if (size!=null){

            fontsize=(SvgUnit)size;
        }

        return fontsize;
    }

    public  Path getPath(SvgRenderer renderer)
    {
        return null;
    }

    /**
     * Gets/Sets the text of the SvgTextBase element.
     * @return
     */

    public  String getText()
    {
        // This reads the inherited content, which setText keeps in step with the text field.
        return super.getContent();
    }

    /**
     * Gets or sets where to start the first element of the text.
     * @return
     */

    public  SvgUnitCollection getX()
    {
        return x;
    }

    /**
     * Gets or sets where to start the first element of the text.
     * @return
     */

    public  SvgUnitCollection getY()
    {
        return y;
    }

    public  void setAlignmentBaseline(String baseline)
    {
        // This compares references, not equals, so an equal but distinct string still marks the
        // path dirty and rewrites the attribute.
        if(alignmentBaseline!=baseline) {
            setPathDirty(true);

            attributes.put("alignment-baseline", baseline);
        }
    }

    /**
     * Sets the dx.
     * <param name="value"></param>
     */
    public  void setDx(SvgUnitCollection value)
    {
        // The dirty flag is raised only when a different collection object is passed. Changing the
        // current collection in place does not mark the path dirty. The same applies to setDy,
        // setX and setY.
        if(dx!=value)
        {
            setPathDirty(true);
        }
        dx = value;
    }

    /**
     * Sets the dy.
     * <param name="value"></param>
     */
    public  void setDy(SvgUnitCollection value)
    {
        if(dy!=value)
        {
            setPathDirty(true);
        }
        dy = value;
    }

    public void setFontSize(SvgUnit size) {
        if(fontsize!=size) {
            setPathDirty(true);

            attributes.put("font-size", size);
        }

    }

    /**
     * Sets the Text.
     * <param name="value">The new text of the element.</param>
     */
    public  void setText(String value)
    {
        // Old content nodes and children are cleared first, so repeated calls never pile up nodes.
        // A null value leaves the element with no content node.
        text = value;

        // clear all previous content
        nodes.clear();
        children.clear();

        // add text content
        if(value!=null) {
            SvgContentNode contentNode=new SvgContentNode();
            contentNode.setContent(value);
            nodes.add(contentNode);
        }

        setPathDirty(true);

        setContent(value);
    }

    /**
     * Sets the x.
     * <param name="value"></param>
     */
    public  void setX(SvgUnitCollection value)
    {
        if(x!=value)
        {
            setPathDirty(true);
        }
        x = value;
    }

    /**
     * Sets the y.
     * <param name="value"></param>
     */
    public  void setY(SvgUnitCollection value)
    {
        if(y!=value)
        {
            setPathDirty(true);
        }
        y = value;
    }

    protected String  text;



}
