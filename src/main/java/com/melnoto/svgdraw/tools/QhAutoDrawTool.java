/*
 * Builds one QhAutoDraw sketch out of several pen-down and pen-up strokes. The first TouchDown
 * creates the shape, gives it the view size and adds it to the shape list. Later downs reuse that
 * shape and only start a new stroke on it, until DrawFinished drops the reference. Move and up
 * points are added as anchors. On each up, the sketch's own EndGenerate runs before the base
 * clears its generating flag, and isPenDown goes false again.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.interfaces.IQhAutoDrawBack;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.template.QhAutoDraw;

import java.util.List;

public class QhAutoDrawTool extends QhDrawToolBase 
{
	private int viewWidth, viewHeight;
    private QhAutoDraw currentDraw;
    private IQhAutoDrawBack autoDrawBack;
    private boolean isPenDown = false;

    public QhAutoDrawTool(List<QhShapeBase> shapeCollection, IDrawable drawing, int width, int height)
    {
        super(DrawToolType.AutoDraw, shapeCollection, drawing);
        viewWidth = width; viewHeight = height;
    }

    /**
     * The dropped sketch is not removed from the shape list; only the next TouchDown now creates a
     * fresh one.
     */
    public void DrawFinished()
    {
        currentDraw = null;
    }

    @Override
    protected void EndGenerate(QhShapeBase shape)
    {
        ((QhAutoDraw)shape).EndGenerate();
        super.EndGenerate(shape);
    }

    @Override
    public void TouchDown(PointF mouseDownPoint, float pressure)
    {
        if (currentDraw == null)
        {
            currentDraw = new QhAutoDraw();
            currentDraw.setViewSize(viewWidth, viewHeight);
            BeginGenerate(currentDraw);
        }
        // Paint options are set again on every down, not only when the sketch is created.
        currentDraw.setPaintOption(drawing.getPaintOptions());
        currentDraw.AddNewDraw();
        isPenDown = true;
        super.TouchDown(mouseDownPoint, pressure);
    }

    @Override
    public void TouchMove(PointF mouseMovePoint, float pressure)
    {
        if (currentDraw != null)
        {
            currentDraw.AddAchor(mouseMovePoint);
            // The callback is handed over on every move, so one set through setAutoDrawBack after
            // the sketch exists still reaches it.
            currentDraw.setAutoDrawBack(autoDrawBack);
            if (currentDraw.GetDrawRect() != null)
                Invalidate(currentDraw);
        }
    }

    @Override
    public void TouchUp(PointF mouseUpPoint, float pressure)
    {
        // An up with no sketch held does nothing, and the base end notice is skipped too.
        if (currentDraw != null)
        {
            isPenDown = false;
            currentDraw.AddAchor(mouseUpPoint);
            EndGenerate(currentDraw);
            if (currentDraw.GetDrawRect() != null)
                Invalidate(currentDraw);
            super.TouchUp(mouseUpPoint, pressure);
        }
    }

    /**
     * True while a sketch is held and the pen is up, i.e. its strokes have gone to the callback.
     */
    public boolean IfPenUpShouldGenerateAutoDraw() {
        return currentDraw != null && !isPenDown;
    }

    public QhAutoDraw getCurrentDraw() {
        return currentDraw;
    }

    public void setAutoDrawBack(IQhAutoDrawBack autoDrawBack) {
        this.autoDrawBack = autoDrawBack;
    }
}
