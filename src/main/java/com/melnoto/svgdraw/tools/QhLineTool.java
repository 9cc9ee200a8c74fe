/*
 * Drags out a straight QhLine. The down creates it with both ends at the touch point and adds it
 * to the shapes. Moves and the up pass the point to the line. The up ends generation and clears
 * currentLine.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhLine;
import com.melnoto.svgdraw.shapes.QhShapeBase;

import java.util.List;

public class QhLineTool extends QhDrawToolBase
{
   
    private QhLine currentLine;

    public QhLineTool(List<QhShapeBase> shapeCollection ,IDrawable drawing) 
    {
        super(DrawToolType.Line, shapeCollection,drawing);
        currentLine = null;
    }

    @Override
    public void TouchDown(PointF mouseDownPoint, float pressure)
    {
        // A second down before an up is ignored, so the line in progress is kept.
        if (currentLine == null)
        {
            currentLine = new QhLine(mouseDownPoint, mouseDownPoint, true);
            currentLine.setPaintOption(drawing.getPaintOptions());
            this.BeginGenerate(currentLine);
            this.Invalidate(currentLine);
            super.TouchDown(mouseDownPoint,pressure);
        }

    }

    @Override
    public void TouchMove(PointF mouseMovePoint, float pressure)
    {
        if (currentLine != null)
        {
            // The old area is invalidated, then the new one, so the former position is erased and
            // the new one drawn.
            Invalidate(currentLine);
            currentLine.TouchMove(mouseMovePoint);
            Invalidate(currentLine);
        }
    }

    @Override
    public void TouchUp(PointF mouseUpPoint, float pressure)
    {
        if (currentLine != null)
        {
        	// The same before and after pair as in TouchMove, with the end of generation between
        	// the two.
        	Invalidate(currentLine);
            currentLine.TouchUp(mouseUpPoint);
            this.EndGenerate(currentLine);
            Invalidate(currentLine);
            currentLine = null;
            super.TouchUp(mouseUpPoint,pressure);
        }
    }
}
