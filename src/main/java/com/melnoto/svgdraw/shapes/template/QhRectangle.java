/*
 * Draws a rectangle on an Android canvas and exports it as an SVG rect. Draw strokes the scaled
 * frame under a rotation, then calls DrawFrame and finally Fill, so the fill is painted on top of
 * the stroke and frame. Fill stretches a corner list inset by the stroke width onto the frame with
 * a Matrix. toSvg writes a rect at the origin and places it with translate and rotate transforms.
 */
package com.melnoto.svgdraw.shapes.template;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.basicshapes.SvgRectangle;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;
import com.melnoto.svgdraw.shapes.QhAnchor;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制矩形的类
 */

public class QhRectangle extends QhTemplateShape {


    /**
     * A 100 by 100 Bound with corners clockwise from the top-left; the fifth anchor repeats the
     * first to close the outline.
     */
    public QhRectangle() {
        Bound = new RectF(0, 0, 100, 100);
        this.AddAchor(new PointF(0, 0), false);
        this.AddAchor(new PointF(100, 0), false);
        this.AddAchor(new PointF(100, 100), false);
        this.AddAchor(new PointF(0, 100), false);
        this.AddAchor(new PointF(0, 0), false);

    }

    @Override
    public void Draw(Canvas canvas) {
        // A negative width or height draws nothing; a zero size still draws.
        if (getFrame().width() < 0 || getFrame().height() < 0) {
            return;
        }

        canvas.save();
        RectF rtScaled = getScaledFrame();
        // Rotates about the frame centre only when both rotateX and rotateY are nonzero, otherwise
        // about the canvas origin; save and restore keep this rotation away from DrawFrame and
        // Fill.
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        } else {
            canvas.rotate(Angle, 0, 0);
        }
        canvas.drawRect(rtScaled, getPaint());
        canvas.restore();
        super.DrawFrame(canvas);
        Fill(canvas);
    }

    @Override
    protected void Fill(Canvas canvas) {
        // Skipped only when both alpha and colour are zero.
        if (fillAlpha == 0 && fillColor == 0) return;
        // The frame must exceed the stroke on both axes so the inset fill keeps a positive size.
        if (getFrame().width() <= strokeWidth || getFrame().height() <= strokeWidth)
            return;
        // Example: Bound 100 by 100, frame 200 by 100 at left 10, strokeWidth 10. Scale x is
        // 190/90, so corner x 90 maps to 190. The shift of 10 + 5 then places the fill from 15 to
        // 205, inset by half the stroke on each side.
        Matrix matrix = new Matrix();
        matrix.postScale((getFrame().width() - strokeWidth) / (Bound.width() - strokeWidth),
                (getFrame().height() - strokeWidth) / (Bound.height() - strokeWidth));
        matrix.postTranslate(getFrame().left - Bound.left + (strokeWidth / 2),
                getFrame().top - Bound.top + (strokeWidth / 2));
        if ((rotateX != 0) && (rotateY != 0)) {
            matrix.postRotate(Angle, getFrame().centerX(), getFrame().centerY());
        } else {
            matrix.postRotate(Angle, 0, 0);
        }

        // Corners of a box shrunk by strokeWidth, with the start repeated to close it; the matrix
        // above stretches this box onto the frame.
        List<QhAnchor> anchors = new ArrayList<>();
        anchors.add(new QhAnchor(new PointF(0, 0), false));
        anchors.add(new QhAnchor(new PointF(100 - strokeWidth, 0), false));
        anchors.add(new QhAnchor(new PointF(100 - strokeWidth, 100 - strokeWidth), false));
        anchors.add(new QhAnchor(new PointF(0, 100 - strokeWidth), false));
        anchors.add(new QhAnchor(new PointF(0, 0), false));

        canvas.drawPath(getNormalPath(ShapeUtils.parseAnchors(matrix, anchors)), getFillPaint());
    }

    @Override
    public Paint getPaint() {
        // Rebuilt on each call, so the stroke follows the current draw scale. Square caps and miter
        // joins keep the rectangle corners sharp.
        paint = super.getPaint();
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        return paint;
    }

    @Override
    public void toSvg(SvgDocument doc, int border, int order) {
        if (getFrame().width() < 0 || getFrame().height() < 0) {
            return;
        }

        SvgRectangle rt = new SvgRectangle();
        // Alphas of 0 to 255 become opacities of 0 to 1; 128 gives about 0.502.
        rt.setStrokeWidth(new SvgUnit(SvgUnit.SvgUnitType.px, strokeWidth));
        rt.setStroke(new SvgColourServer(strokeColor));
        rt.setStrokeOpacity(strokeAlpha / 255f);
        rt.setFill(new SvgColourServer(fillColor));
        rt.setFillOpacity(fillAlpha / 255f);
        rt.setDuration(String.valueOf(duration));
        rt.setStartTime(String.valueOf(startTime));

        rt.setX(new SvgUnit(SvgUnit.SvgUnitType.px, 0));
        rt.setY(new SvgUnit(SvgUnit.SvgUnitType.px, 0));

        rt.setWidth(new SvgUnit(SvgUnit.SvgUnitType.px, getFrame().width()));
        rt.setHeight(new SvgUnit(SvgUnit.SvgUnitType.px, getFrame().height()));

        // The rect starts at 0,0 and translate moves it to the frame's top-left. Because rotate
        // comes after it, the pivot of half width and half height is the frame centre.
        SvgTransformCollection trans = new SvgTransformCollection();
        if (Bound == null || Bound.height() * Bound.width() <= 0) {
            trans.add(new SvgTranslate(getFrame().left, getFrame().top));
            if (Angle != 0) {
                trans.add(new SvgRotate(Angle, getFrame().width() / 2, getFrame().height() / 2));
            }
        } else {
            trans.add(new SvgTranslate(getFrame().left, getFrame().top));
            if (Angle != 0) {
                trans.add(new SvgRotate(Angle, getFrame().width() / 2, getFrame().height() / 2));
            }
        }
        if (trans.size() > 0) {
            rt.setTransforms(trans);
        }

        rt.setParent(doc);
        doc.getChildren().add(rt);

    }
}
