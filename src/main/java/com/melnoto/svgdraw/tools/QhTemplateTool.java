/*
 * Drags out a template shape of the class given at construction. The down creates an instance by
 * reflection, with a zero-size frame at the touch point, and adds it to the shapes. Each move sets
 * the frame to the rectangle between the down point and the move point. The up ends generation and
 * clears currentShape. Class.newInstance needs an accessible no-argument constructor; if creating
 * the instance throws, the stack trace is printed and no shape is added.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.template.QhTemplateShape;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.List;

public class QhTemplateTool<T extends QhTemplateShape> extends QhDrawToolBase {
    private T currentShape;
    private Class TClass;
    private PointF MouseDownPoint;

    public QhTemplateTool(DrawToolType toolType, List<QhShapeBase> shapeCollection, IDrawable drawing, Class<T> tClass) {
        super(toolType, shapeCollection, drawing);
        currentShape = null;
        TClass = tClass;
    }

    @Override
    public void TouchDown(PointF mouseDownPoint, float pressure) {
        try {
            // An unchecked cast; TClass is only set from the constructor's Class<T>.
            currentShape = (T) TClass.newInstance();
            currentShape.setFrame(new RectF(mouseDownPoint.x, mouseDownPoint.y, mouseDownPoint.x, mouseDownPoint.y));
            currentShape.setPaintOption(drawing.getPaintOptions());
            this.BeginGenerate(currentShape);
            this.Invalidate(currentShape);
            // Kept for TouchMove, which spans the frame from this point.
            MouseDownPoint = mouseDownPoint;
            super.TouchDown(mouseDownPoint, pressure);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void TouchMove(PointF mouseMovePoint, float pressure) {
        if (currentShape != null) {
            Invalidate(currentShape);
            // Sorted, so a drag up or left still gives a positive size.
            RectF rectF = ShapeUtils.CreateRectF(MouseDownPoint, mouseMovePoint);
            currentShape.setFrame(rectF);
            Invalidate(currentShape);
        }
    }

    @Override
    public void TouchUp(PointF mouseUpPoint, float pressure) {
        if (currentShape != null) {
            // The up point is not used: the frame keeps the last move's rectangle, so a down with
            // no move leaves a zero-size shape.
            Invalidate(currentShape);
            this.EndGenerate(currentShape);
            currentShape = null;
            super.TouchUp(mouseUpPoint, pressure);
        }
    }
}
