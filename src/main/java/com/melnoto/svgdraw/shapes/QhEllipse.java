/*
 * Ellipse shape that builds its frame from a fixed start point and the latest touch while it is
 * being drawn, and otherwise leaves touches to the base class. It paints an oval into the scaled
 * frame and exports an SVG ellipse placed by a translate and an optional rotate.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.basicshapes.SvgEllipse;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;

/**
 * Ellipse filling its frame. While generating, the frame spans from the start point to the touch
 * point, in either direction.
 */
public class QhEllipse extends QhShapeBase {
    /**
     * Null for an ellipse built with the no-argument constructor, which makes the touch methods
     * fall back to the base behaviour.
     */
    private PointF startPoint;

    public QhEllipse() {
    }

    /**
     * canMove is unused: an ellipse has no anchors to drag, only its frame handles.
     */
    public QhEllipse(PointF start, PointF end, boolean canMove) {
        startPoint = new PointF(start.x, start.y);
        spanTo(end);
    }

    private void spanTo(PointF pt) {
        RectF rect = new RectF(startPoint.x, startPoint.y, pt.x, pt.y);
        // Example: start (100,50) and touch (40,80) give (100,50,40,80), which sorts to
        // (40,50,100,80): 60 wide and 30 high.
        rect.sort();
        setFrame(rect);
    }

    @Override
    public boolean TouchMove(PointF pt) {
        if (isGenerating && startPoint != null) {
            spanTo(pt);
            return true;
        }
        return super.TouchMove(pt);
    }

    @Override
    public boolean TouchUp(PointF pt) {
        // The final point is applied before the base TouchUp runs, so the base sees the finished
        // frame.
        if (isGenerating && startPoint != null) spanTo(pt);
        return super.TouchUp(pt);
    }

    @Override
    public void Draw(Canvas canvas) {
        RectF rtScaled = getScaledFrame();
        canvas.save();
        // Rotation is about the frame centre only when both rotateX and rotateY are non-zero;
        // otherwise it pivots on the canvas origin.
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        } else {
            canvas.rotate(Angle, 0, 0);
        }
        // Fill is painted first so the outline lies over it. It is skipped only when both fill
        // alpha and fill colour are zero.
        if (fillAlpha != 0 || fillColor != 0) canvas.drawOval(rtScaled, getFillPaint());
        canvas.drawOval(rtScaled, getPaint());
        canvas.restore();
        super.Draw(canvas);
    }

    /**
     * An ellipse at the local origin with the frame size, translated to the frame and rotated
     * about its local centre.
     */
    @Override
    public void toSvg(SvgDocument doc, int width, int height) {
        float w = getFrame().width(), h = getFrame().height();
        SvgEllipse ellipse = new SvgEllipse();
        ellipse.setStrokeWidth(new SvgUnit(SvgUnit.SvgUnitType.px, strokeWidth));
        ellipse.setStroke(new SvgColourServer(strokeColor));
        ellipse.setStrokeOpacity(strokeAlpha / 255f);
        ellipse.setFill(new SvgColourServer(fillColor));
        ellipse.setFillOpacity(fillAlpha / 255f);
        ellipse.setDuration(String.valueOf(duration));
        ellipse.setStartTime(String.valueOf(startTime));
        // Example: frame (40,50,100,80) gives centre and radii of (30,15), translate(40,50), and a
        // rotation about (30,15), which lands on the frame centre (70,65).
        ellipse.setCenterX(new SvgUnit(SvgUnit.SvgUnitType.px, w / 2));
        ellipse.setCenterY(new SvgUnit(SvgUnit.SvgUnitType.px, h / 2));
        ellipse.setRadiusX(new SvgUnit(SvgUnit.SvgUnitType.px, w / 2));
        ellipse.setRadiusY(new SvgUnit(SvgUnit.SvgUnitType.px, h / 2));
        SvgTransformCollection trans = new SvgTransformCollection();
        trans.add(new SvgTranslate(getFrame().left, getFrame().top));
        if (Angle != 0) {
            trans.add(new SvgRotate(Angle, w / 2, h / 2));
        }
        ellipse.setTransforms(trans);
        ellipse.setParent(doc);
        doc.getChildren().add(ellipse);
    }
}
