/*
 * Draws an isosceles triangle with its apex at the top centre of the frame and its base along the
 * bottom, and exports it as an SVG path. Draw strokes an outline computed straight from the scaled
 * frame. Fill then paints the area from the first three anchors using the base class's canvas
 * transforms, and DrawFrame runs last. toSvg scales the anchors by frame over Bound and places the
 * path with translate and rotate transforms.
 */
package com.melnoto.svgdraw.shapes.template;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.paths.SvgClosePathSegment;
import com.melnoto.svg.paths.SvgLineSegment;
import com.melnoto.svg.paths.SvgMoveToSegment;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPathSegmentList;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;

/**
 * 绘制三角形的类
 */

public class QhTriangle extends QhTemplateShape {


    /**
     * Anchors in a 100 by 100 Bound: apex at 50,0, then bottom-right and bottom-left, then the
     * apex again to close the outline.
     */
    public QhTriangle() {
        Bound = new RectF(0, 0, 100, 100);
        this.AddAchor(new PointF(100 / 2, 0), false);
        this.AddAchor(new PointF(100, 100), false);
        this.AddAchor(new PointF(0, 100), false);
        this.AddAchor(new PointF(100 / 2, 0), false);

    }

    @Override
    public void Draw(Canvas canvas) {
        // A negative width or height draws nothing.
        if (getFrame().width() < 0 || getFrame().height() < 0) {
            return;
        }

        canvas.save();

        RectF rtScaled = getScaledFrame();
        // The pivot is the frame centre only when both rotateX and rotateY are nonzero, otherwise
        // the canvas origin; save and restore keep this rotation out of Fill and DrawFrame.
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        } else {
            canvas.rotate(Angle, 0, 0);
        }

        // The outline uses the frame corners directly, not the anchors.
        Path triLinePath = new Path();
        triLinePath.moveTo(rtScaled.centerX(), rtScaled.top);
        triLinePath.lineTo(rtScaled.right, rtScaled.bottom);
        triLinePath.lineTo(rtScaled.left, rtScaled.bottom);
        triLinePath.close();
        canvas.drawPath(triLinePath, getPaint());

        canvas.restore();
        Fill(canvas);
        super.DrawFrame(canvas);
    }

    @Override
    protected void Fill(Canvas canvas) {
        if (fillAlpha == 0 && fillColor == 0) return;
        RectF rtScaled = getScaledFrame();
        canvas.save();
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        }
        // Maps the anchors onto the frame as the base Fill does, except that an origin pivot
        // replaces rotateX, rotateY when either is zero.
        canvas.translate(getScaledX(getFrame().left - Bound.left) + moveXOfBoard,
                getScaledY(getFrame().top - Bound.top) + moveYOfBoard);
        if ((rotateX != 0) && (rotateY != 0)) {
        } else {
            canvas.rotate(Angle, 0, 0);
        }
        canvas.scale(getFrame().width() / Bound.width(), getFrame().height() / Bound.height());
        Paint tmpPaint = getFillPaint();
        // Miter joins keep the filled corners pointed; close joins back to the apex, so the fourth
        // anchor is not read.
        tmpPaint.setStrokeJoin(Paint.Join.MITER);
        Path triangleFillPath = new Path();

        triangleFillPath.moveTo(getScaledX(anchors.get(0).X), getScaledY(anchors.get(0).Y));
        triangleFillPath.lineTo(getScaledX(anchors.get(1).X), getScaledY(anchors.get(1).Y));
        triangleFillPath.lineTo(getScaledX(anchors.get(2).X), getScaledY(anchors.get(2).Y));
        triangleFillPath.close();

        canvas.drawPath(triangleFillPath, tmpPaint);
        canvas.restore();
    }

    @Override
    public Paint getPaint() {
        paint = super.getPaint();
        // Miter joins give the stroked outline sharp corners.
        paint.setStrokeJoin(Paint.Join.MITER);
        return paint;
    }

    @Override
    public void toSvg(SvgDocument doc, int border, int order) {
        if (getFrame().width() < 0 || getFrame().height() < 0) {
            return;
        }

        SvgPath triLine = new SvgPath();

        triLine.setStroke(new SvgColourServer(strokeColor));
        triLine.setStrokeWidth(new SvgUnit(SvgUnit.SvgUnitType.px, strokeWidth));
        triLine.setStrokeOpacity(strokeAlpha / 255f);

        triLine.setFill(new SvgColourServer(fillColor));
        triLine.setFillOpacity(fillAlpha / 255f);
        triLine.setDuration(String.valueOf(duration));
        triLine.setStartTime(String.valueOf(startTime));


        // Example: a frame 200 by 50 over Bound 100 by 100 gives scales 2 and 0.5, so the apex
        // 50,0 becomes 100,0 and the corner 100,100 becomes 200,50.
        float scaleX = getFrame().width() / Bound.width();
        float scaleY = getFrame().height() / Bound.height();

        SvgPathSegmentList pl = new SvgPathSegmentList();
        pl.add(new SvgMoveToSegment(new PointF(anchors.get(0).X * scaleX, anchors.get(0).Y * scaleY)));

        // Runs from index 1 to size minus 2, so with four anchors it adds lines ending at anchors
        // 1 and 2; the close segment then returns to the start in place of the repeated apex.
        for (int i = 1; i < anchors.size() - 1; i++) {
            pl.add(new SvgLineSegment(
                    new PointF(anchors.get(i - 1).X * scaleX, anchors.get(i - 1).Y * scaleY),
                    new PointF(anchors.get(i).X * scaleX, anchors.get(i).Y * scaleY))
            );
        }

        pl.add(new SvgClosePathSegment());
        triLine.setPathData(pl);

        SvgTransformCollection trans = new SvgTransformCollection();
        // With a Bound of positive area the shift is the frame's offset from Bound's origin;
        // otherwise it is the frame's top-left.
        if (Bound != null && Bound.height() * Bound.width() > 0) {
            trans.add(new SvgTranslate(getFrame().left - Bound.left, getFrame().top - Bound.top));
        } else {
            trans.add(new SvgTranslate(getFrame().left, getFrame().top));
        }
        // Added after the translate, so the pivot of half width and half height lands on the frame
        // centre.
        if (Angle != 0) {
            trans.add(new SvgRotate(Angle, getFrame().width() / 2, getFrame().height() / 2));
        }
        if (trans.size() > 0) {
            triLine.setTransforms(trans);
        }

        // Appends the path to the document's children, with the document set as its parent.
        triLine.setParent(doc);
        doc.getChildren().add(triLine);

    }
}
