/*
 * Drags out an ellipse. A down creates a QhEllipse with both points at the touch and adds it to
 * the shapes. Moves and the up pass the point to the ellipse itself. The up ends generation and
 * clears currentEllipse, so the next down starts a new ellipse.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhEllipse;
import com.melnoto.svgdraw.shapes.QhShapeBase;

import java.util.List;

public class QhEllipseTool extends QhDrawToolBase 
{
    private QhEllipse currentEllipse;

    public QhEllipseTool(List<QhShapeBase> shapeCollection, IDrawable drawing)
    {
        super(DrawToolType.Ellipse, shapeCollection, drawing);
        currentEllipse = null;
    }

    @Override
    public void TouchDown(PointF mouseDownPoint, float pressure)
    {
        // A second down before an up is ignored, so the ellipse in progress is kept.
        if (currentEllipse == null)
        {
            currentEllipse = new QhEllipse(mouseDownPoint, mouseDownPoint, true);
            currentEllipse.setPaintOption(drawing.getPaintOptions());
            BeginGenerate(currentEllipse);
            if (currentEllipse.getFrame() != null)
                Invalidate(currentEllipse);
            super.TouchDown(mouseDownPoint, pressure);
        }
    }

    @Override
    public void TouchMove(PointF mouseMovePoint, float pressure)
    {
        if (currentEllipse != null)
        {
            // The old area is invalidated before the change and the new area after it, so both the
            // uncovered and the newly covered parts repaint.
            if (currentEllipse.getFrame() != null)
                Invalidate(currentEllipse);
            currentEllipse.TouchMove(mouseMovePoint);
            if (currentEllipse.getFrame() != null)
                Invalidate(currentEllipse);
        }
    }

    @Override
    public void TouchUp(PointF mouseUpPoint, float pressure)
    {
        if (currentEllipse != null)
        {
            currentEllipse.TouchUp(mouseUpPoint);
            EndGenerate(currentEllipse);
            currentEllipse = null;
            super.TouchUp(mouseUpPoint, pressure);
        }
    }
}
