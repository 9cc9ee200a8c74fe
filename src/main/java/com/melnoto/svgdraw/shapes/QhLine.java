/*
 * Line shape held as two anchors in board coordinates, with a frame derived from them rather than
 * stored. Setting a frame rescales or shifts the anchors, and drawing and SVG export read the
 * anchors directly.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.basicshapes.SvgLine;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgTransformCollection;

/**
 * Straight line. Its two anchors keep board coordinates, and the frame is their bounding box
 * widened by PADDING, so a level or upright line can still be hit.
 */
public class QhLine extends QhShapeBase {
    /**
     * Padding is added on all sides, so even a zero-length line has a 20 by 20 frame.
     */
    private static final float PADDING = 10;

    /**
     * While generating, TouchMove drags the end point.
     */
    public QhLine(PointF start, PointF end, boolean canMove) {
        AddAchor(new PointF(start.x, start.y), canMove);
        AddAchor(new PointF(end.x, end.y), canMove);
        TransType = QhTransformType.Anchor;
        // Index 1 is the anchor added second, the end point.
        ActiveAnchor = 1;
    }

    @Override
    public RectF getFrame() {
        QhAnchor a = anchors.get(0), b = anchors.get(1);
        // Example: anchors (10,20) and (50,20) give the frame (0,10,60,30).
        return new RectF(Math.min(a.X, b.X) - PADDING, Math.min(a.Y, b.Y) - PADDING,
                Math.max(a.X, b.X) + PADDING, Math.max(a.Y, b.Y) + PADDING);
    }

    /**
     * Maps both anchors from the current frame onto the new one, so moves and handle drags move
     * the end points.
     */
    @Override
    public void setFrame(RectF value) {
        RectF old = getFrame();
        // The scales use the inner size without padding, so the padding stays 10 at any size.
        float sx = (value.width() - 2 * PADDING) / (old.width() - 2 * PADDING);
        float sy = (value.height() - 2 * PADDING) / (old.height() - 2 * PADDING);
        for (QhAnchor anchor : anchors) {
            // Example: anchors (10,20) and (50,60) give old frame (0,10,60,70), inner width 40. A
            // new frame (100,10,180,70) has inner width 60, so sx is 1.5 and X moves from 10 to
            // 110 and from 50 to 170. An old inner size of zero, as with a level or upright line,
            // would divide by zero, so that axis is only shifted by the change of centre.
            anchor.X = old.width() > 2 * PADDING ? value.left + PADDING + (anchor.X - old.left - PADDING) * sx : anchor.X + value.centerX() - old.centerX();
            anchor.Y = old.height() > 2 * PADDING ? value.top + PADDING + (anchor.Y - old.top - PADDING) * sy : anchor.Y + value.centerY() - old.centerY();
        }
    }

    @Override
    public void Draw(Canvas canvas) {
        RectF rtScaled = getScaledFrame();
        canvas.save();
        // As in QhEllipse, the pivot is the frame centre only when both rotateX and rotateY are
        // non-zero.
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        } else {
            canvas.rotate(Angle, 0, 0);
        }
        canvas.drawLine(getScaledX(anchors.get(0).X), getScaledY(anchors.get(0).Y),
                getScaledX(anchors.get(1).X), getScaledY(anchors.get(1).Y), getPaint());
        canvas.restore();
        super.Draw(canvas);
    }

    /**
     * Writes the end points in board coordinates, with only a rotation about the frame centre.
     */
    @Override
    public void toSvg(SvgDocument doc, int width, int height) {
        SvgLine line = new SvgLine();
        line.setStrokeWidth(new SvgUnit(SvgUnit.SvgUnitType.px, strokeWidth));
        line.setStroke(new SvgColourServer(strokeColor));
        line.setStrokeOpacity(strokeAlpha / 255f);
        line.setFill(new SvgColourServer(fillColor));
        line.setFillOpacity(fillAlpha / 255f);
        line.setDuration(String.valueOf(duration));
        line.setStartTime(String.valueOf(startTime));
        line.setStartX(new SvgUnit(SvgUnit.SvgUnitType.px, anchors.get(0).X));
        line.setStartY(new SvgUnit(SvgUnit.SvgUnitType.px, anchors.get(0).Y));
        line.setEndX(new SvgUnit(SvgUnit.SvgUnitType.px, anchors.get(1).X));
        line.setEndY(new SvgUnit(SvgUnit.SvgUnitType.px, anchors.get(1).Y));
        if (Angle != 0) {
            SvgTransformCollection trans = new SvgTransformCollection();
            // Padding is symmetric, so the frame centre is also the midpoint of the two end
            // points.
            trans.add(new SvgRotate(Angle, getFrame().centerX(), getFrame().centerY()));
            line.setTransforms(trans);
        }
        line.setParent(doc);
        doc.getChildren().add(line);
    }
}
