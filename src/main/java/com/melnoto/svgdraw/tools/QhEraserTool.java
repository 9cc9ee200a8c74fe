/*
 * Deletes every shape whose isIntersect reports a hit with a square of side size, centred on each
 * down and move point; up does nothing.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhShapeBase;

import java.util.List;

public class QhEraserTool extends QhDrawToolBase 
{
	/**
	 * Side of the erase square in view units; 50 gives 25 on each side of the touch point.
	 */
	private float size=50;
    public QhEraserTool(List<QhShapeBase> shapeCollection,IDrawable drawing) 
    {
        super(DrawToolType.Eraser, shapeCollection,drawing);
    
    }

    private void EraserShapes(PointF mousePoint)
    {
    	RectF eraserrect=new RectF();
    	eraserrect.left = mousePoint.x - size / 2;
    	eraserrect.top = mousePoint.y - size / 2;
    	eraserrect.right = mousePoint.x + size / 2;
    	eraserrect.bottom = mousePoint.y + size / 2;
    	
    	// Walks backwards so removing index i does not shift shapes that are still to be checked.
    	for(int i=shapeCollection.size()-1;i>=0;i--){
    		QhShapeBase shape= shapeCollection.get(i);
    		if(shape.isIntersect(eraserrect))
    		{
    			shapeCollection.remove(i);
    			// The drawing is told about each removed shape and redrawn once per removal.
    			this.drawing.onRemoveShape(shape);
                this.drawing.reDraw();
    		}
    	}
    	
    }

    @Override
    public void TouchDown(PointF mouseDownPoint, float pressure)
    {
    	EraserShapes(mouseDownPoint);
    }

    @Override
    public void TouchMove(PointF mouseMovePoint, float pressure)
    {
    	EraserShapes(mouseMovePoint);
    }

    @Override
    public void TouchUp(PointF mouseUpPoint, float pressure)
    {
        
    }

	public void setSize(float size) {
		this.size = size;
	}
    
}
