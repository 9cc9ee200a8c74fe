/*
 * Shared base for the drawing tools. It holds the tool kind, the shape list shared with the
 * drawing, and the drawing surface. Shapes with isEditing set count as selected. BeginGenerate
 * saves and clears that selection, then appends the new shape at the end of the list, which is the
 * top layer. The touch methods report start and end to the drawing; subclasses call them after
 * their own work. Helpers compute the bounds of the selected shapes and move a shape within the
 * list to change its layer.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhSelector;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.ArrayList;
import java.util.List;

public class QhDrawToolBase 
{
	private DrawToolType toolType; 
	protected IDrawable drawing;
	
	protected List<QhShapeBase> shapeCollection; 

    public QhDrawToolBase(DrawToolType toolType, List<QhShapeBase> shapeCollection ,IDrawable drawing)
    {
        this.toolType = toolType;
		this.shapeCollection = shapeCollection;
		this.drawing = drawing;
    }

    protected void BeginGenerate(QhShapeBase shape)
    {  
    	// The shape being edited is saved through the drawing before its editing flag is cleared
    	// below.
    	if (getSelectedShape() != null)
        {
            drawing.save(getSelectedShape());
        }
        // Every editing shape is cleared, QhSelector entries included, so only the new shape is
        // active.
        for (QhShapeBase s : shapeCollection)
        {
            if (s.isEditing())
            {
                s.setEditing(false);
                s.setSelecteMode(false);
            }
        }
    	
	    // Appended last, so the shape sits on the top layer and is met first by the tools'
	    // end-to-start scans.
	    shapeCollection.add(shape);
	}
	
	protected void EndGenerate(QhShapeBase shape)
    {
        
        shape.setGenerating(false);
        
    }

    protected void Invalidate(RectF rect)
    {
        rect = ShapeUtils.parseRectF(new Matrix(), rect);
    	drawing.invalidate(rect);
    }
    
    protected void Invalidate(QhShapeBase shape)
    {
        if (shape != null)
        { 
        	// GetDrawRect is not checked for null here; some callers test it before calling.
        	RectF rect = shape.GetDrawRect();
            rect = ShapeUtils.parseRectF(new Matrix(), rect);
            drawing.invalidate(rect);
        }
    }

    public void TouchDown(PointF mouseDownPoint, float pressure)
    {
        // Passes the first shape with isEditing set, or null when none is.
        drawing.onDrawStarted(getSelectedShape());
    }

    public void TouchMove(PointF mouseMovePoint, float pressure)
    {

    }

    public void TouchUp(PointF mouseUpPoint, float pressure)
    {
        drawing.onDrawEnded(getSelectedShape());
    }

    protected RectF getSelectFrame()
    {
        RectF frame;
        List<QhShapeBase> items = this.getSelectedShapes();
        // An empty selection gives a zero rectangle, and RectF.contains is false for an empty
        // rectangle, so isPointInSelectFrame misses every point.
        if (items.size() == 0)
            frame = new RectF(0, 0, 0, 0);
        else
        {
            // Min and max grow outward from these start values. For example, one frame (10, 20,
            // 30, 40) gives exactly (10, 20, 30, 40).
            PointF p0 = new PointF(9999, 9999), p1 = new PointF(0, 0);
            for (QhShapeBase item: items)
            {
               if (item instanceof QhSelector ) continue ;
                RectF rectF = item.getFrame();
                p0.x = Math.min(p0.x, rectF.left);
                p0.y = Math.min(p0.y, rectF.top);
                p1.x = Math.max(p1.x, rectF.right);
                p1.y = Math.max(p1.y, rectF.bottom);
            }
            frame = new RectF(p0.x, p0.y, p1.x, p1.y);
        }
        return frame;
    }

    /**
     * Returns the first editing shape in list order; unlike getSelectedShapes, this can be a
     * QhSelector.
     */
    public QhShapeBase getSelectedShape()
    {
        for (QhShapeBase item: shapeCollection)
        {
            if (item.isEditing())
            	return  item;
        }
        return null;
    }
    /**
     * A new list is built on each call, so callers can walk it while the shape list is reordered.
     */
    public List<QhShapeBase> getSelectedShapes()
    {
    	List<QhShapeBase> shapes =new ArrayList<>()	;
        for (QhShapeBase item: shapeCollection)
        {
            if (item.isEditing() && !(item instanceof QhSelector) ) shapes.add(item);
        }
        return shapes;
    }

    public DrawToolType getToolType()
    {
        return toolType;
    }

    public boolean isPointInSelectFrame(PointF point)
    {
         
        RectF frame = getSelectFrame();  
        return frame.contains(point.x, point.y);
    }
    

    protected void placeShapeToBackLayer( QhShapeBase targetShape)
    {
    	if (targetShape == null || targetShape.equals(this.shapeCollection.get(0)))
            return;

        // The index is read before removal. For example, c at index 2 in [a, b, c, d] is removed,
        // then inserted at 1: [a, c, b, d].
        int currIndex = shapeCollection.indexOf(targetShape);
        shapeCollection.remove(targetShape);
        shapeCollection.add(currIndex -1 , targetShape);
    }

    protected void placeShapeToBottom( QhShapeBase targetShape)
    {
        if (targetShape == null || !shapeCollection.contains(targetShape))
            return;
        // Index 0 is the bottom end of the layer order.
        shapeCollection.remove(targetShape);
        shapeCollection.add(0,targetShape);
    }

    protected void placeShapeToForwardLayer( QhShapeBase targetShape)
    {
        if (targetShape == null || targetShape.equals(shapeCollection.get(shapeCollection.size() - 1)))
            return;

        // After removal the list is one shorter, so inserting at the old index plus one moves the
        // shape up one step: b in [a, b, c] gives [a, c, b].
        int currIndex = shapeCollection.indexOf(targetShape);
        shapeCollection.remove(targetShape);
        shapeCollection.add(currIndex+1,targetShape);
    }

    protected void placeShapeToTop( QhShapeBase targetShape)
    {
        if (targetShape == null || !shapeCollection.contains(targetShape))
            return;
        shapeCollection.remove(targetShape);
        // The end of the list is the top layer.
        shapeCollection.add(targetShape);

    }
}
