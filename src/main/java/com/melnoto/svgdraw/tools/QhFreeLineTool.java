/*
 * Records a freehand stroke as a QhFreeLine. Each down starts a new line with the current paint
 * options and adds it to the shapes. Each move and the up add an anchor, and the up then ends
 * generation and drops the line. With isBlueToothPen set, anchors are added with the pen's
 * pressure. Otherwise only the point is used and the pressure argument is ignored.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.template.QhFreeLine;

import java.util.List;

public class QhFreeLineTool extends QhDrawToolBase {
    private QhFreeLine currentLine;
    private boolean isBlueToothPen = false;
    public QhFreeLineTool(List<QhShapeBase> shapeCollection, IDrawable drawing) {
        super(DrawToolType.FreeLine, shapeCollection, drawing);
        currentLine = null;
    }

    /**
     * The line finishes its own generation before the base clears its generating flag.
     */
    @Override
    protected void EndGenerate(QhShapeBase shape) {
        ((QhFreeLine) shape).EndGenerate();
        super.EndGenerate(shape);
    }

    @Override
    public void TouchDown(PointF mouseDownPoint, float pressure) {
        // There is no null check: a down always starts a fresh line, even if an earlier one never
        // got its up.
        currentLine = new QhFreeLine();
        currentLine.setPaintOption(drawing.getPaintOptions());
        BeginGenerate(currentLine);
        if (isBlueToothPen)
        {
            currentLine.addAchor(mouseDownPoint, pressure);
        }
        else
        {
            currentLine.AddAchor(mouseDownPoint);
        }
        super.TouchDown(mouseDownPoint, pressure);
    }

    @Override
    public void TouchMove(PointF mouseMovePoint, float pressure) {
        if (currentLine != null) {
            if (isBlueToothPen)
            {
                currentLine.addAchor(mouseMovePoint, pressure);
            }
            else
            {
                currentLine.AddAchor(mouseMovePoint);
            }
            if (currentLine.GetDrawRect() != null)
                Invalidate(currentLine);
        }
    }

    @Override
    public void TouchUp(PointF mouseUpPoint, float pressure) {
        if (currentLine != null) {
            if (isBlueToothPen)
            {
                currentLine.addAchor(mouseUpPoint, pressure);
            }
            else
            {
                currentLine.AddAchor(mouseUpPoint);
            }
            this.EndGenerate(currentLine);
            // Repaints the line's final area after it has been ended.
            if (currentLine.GetDrawRect() != null)
                Invalidate(currentLine);
            currentLine = null;
            super.TouchUp(mouseUpPoint, pressure);
        }
    }

    /**
     * Takes effect from the next anchor on, so a line in progress can mix both anchor kinds.
     */
    public void setBlueToothPen(boolean blueToothPen) {
        isBlueToothPen = blueToothPen;
    }
}
