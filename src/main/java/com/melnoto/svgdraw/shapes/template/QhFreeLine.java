/*
 * Holds one freehand line as points with optional per-point pressures, drawn and exported inside a
 * frame that can be moved, resized and rotated. While generating, AddAchor grows a bounding box
 * that serves as the frame, and the points are drawn where they were added. EndGenerate shifts the
 * points so their box starts at the origin, records that box as Bound and keeps the old box as the
 * frame. After that, Draw and toSvg place the points by the frame's offset from Bound and scale
 * them by frame size over Bound size.
 */
package com.melnoto.svgdraw.shapes.template;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.paths.SvgCubicCurveSegment;
import com.melnoto.svg.paths.SvgLineSegment;
import com.melnoto.svg.paths.SvgMoveToSegment;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPathSegmentList;
import com.melnoto.svg.paths.SvgPressureList;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgScale;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;
import com.melnoto.svgdraw.shapes.QhAnchor;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.List;

public class QhFreeLine extends QhTemplateShape {
    /**
     * Live bounding box of the added points, read by getFrame while generating; a minimum above
     * its maximum means no point yet.
     */
    private float minx = 9999999, miny = 9999999, maxx = 0, maxy = 0;

    @Override
    public void AddAchor(PointF anchor) {
        if (anchor.x > maxx) {
            maxx = anchor.x;
        }
        if (anchor.x < minx) {
            minx = anchor.x;
        }
        if (anchor.y > maxy) {
            maxy = anchor.y;
        }
        if (anchor.y < miny) {
            miny = anchor.y;
        }
        // The box is widened before the base class stores the point.
        super.AddAchor(anchor);
    }

    @Override
    public void Draw(Canvas canvas) {
        if (isGenerating) {
            canvas.save();
            // Pressure drawing needs exactly one pressure per point; otherwise the line is drawn
            // with the plain paint.
            if (this.pressures.size() == this.anchors.size()) {
                Paint mPaint = getClonedPaint();
                pressurePointDraw(canvas, mPaint, anchors, pressures);
            } else {
                Paint mPaint = getPaint();
                normalDraw(canvas, mPaint, anchors);
            }
            canvas.restore();
        } else {
            if (this.pressures.size() == this.anchors.size()) {
                Paint mPaint = getClonedPaint();
                RectF drawRect = this.getScaledFrame();
                canvas.save();
                if ((rotateX != 0) && (rotateY != 0)) {
                    canvas.rotate(this.Angle, drawRect.centerX(),
                            drawRect.centerY());
                }
                // After EndGenerate, Bound starts at (0,0), so this offset is the frame's top-left
                // before getScaledX and getScaledY.
                canvas.translate(
                        getScaledX(getFrame().left - Bound.left),
                        getScaledY(getFrame().top - Bound.top)
                );
                if ((rotateX == 0) && (rotateY == 0)) {
                    // With no pivot set, the turn is about the translated origin, which is the
                    // frame's top-left.
                    canvas.rotate(this.Angle, rotateX, rotateY);
                }
                // As in the export, a zero-width or zero-height Bound (a dot, a level or upright
                // line) is not scaled, so the factors never divide zero by zero.
                if (Bound.width() != 0 && Bound.height() != 0)
                    canvas.scale(getFrame().width() / Bound.width(), getFrame().height() / Bound.height());
                pressurePointDraw(canvas, mPaint, anchors, pressures);
                canvas.restore();
                super.DrawFrame(canvas);
            } else {
                // Without matching pressures, placement and the frame are left to the base class's
                // Draw.
                super.Draw(canvas);
            }
            // Fill runs on both paths, after the frame has been drawn.
            Fill(canvas);
        }
    }


    /**
     * Must run while isGenerating is still set, because only then does getFrame give the points'
     * box. Example: points (100,50) and (140,90) give Bound (0,0,40,40), points (0,0) and (40,40),
     * and the frame (100,50,140,90).
     */
    public void EndGenerate() {
        RectF bounds = getFrame();
        Bound = new RectF(0, 0, bounds.width(), bounds.height());
        Matrix matrix = new Matrix();
        matrix.postTranslate(-1 * bounds.left, -1 * bounds.top);
        List<QhAnchor> newAnchors = ShapeUtils
                .parseAnchors(matrix, anchors);
        // The list is refilled in place, so the same list object holds the shifted points.
        // Pressures are left alone and still line up by index.
        anchors.clear();
        for (int i = 0; i < newAnchors.size(); i++) {
            anchors.add(newAnchors.get(i));
        }
        setFrame(bounds);
    }

    /**
     * Adds the point and its pressure together, which keeps both lists the same length, as Draw
     * requires.
     */
    public void addAchor(PointF anchor, float pressure) {
        this.AddAchor(anchor);
        this.pressures.add(pressure);
    }

    @Override
    public Object clone() {
        QhFreeLine lineShape = (QhFreeLine) super.clone();

        lineShape.maxx = maxx;
        lineShape.minx = minx;
        lineShape.maxy = maxy;
        lineShape.miny = miny;

        return lineShape;
    }

    @Override
    public RectF getFrame() {
        // While generating, the frame is the live box of the points, or an empty rect before the
        // first point.
        if (isGenerating)
            return (minx > maxx) ? new RectF(0, 0, 0, 0) : new RectF(minx,
                    miny, maxx, maxy);
        else
            return super.getFrame();
    }

    /**
     * The given list itself is stored; its length must equal the point count for pressure drawing
     * and export.
     */
    public void setPressureList(List<Float> pressureList) {
        pressures = pressureList;
    }

    @Override
    public void toSvg(SvgDocument doc, int width, int height) {
        SvgPath path = new SvgPath();
        SvgUnit strokeWidth = new SvgUnit(SvgUnit.SvgUnitType.px, this.strokeWidth);
        path.setStrokeWidth(strokeWidth);
        path.setStroke(new SvgColourServer(strokeColor));
        path.setStrokeOpacity(strokeAlpha / 255.0f);

        path.setFill(new SvgColourServer(fillColor));
        path.setFillOpacity(fillAlpha / 255.0f);
        path.setDuration(String.valueOf(duration));
        path.setStartTime(String.valueOf(startTime));
        if (anchors.size() > 1) {
            SvgPathSegmentList svgPathSegments = new SvgPathSegmentList();
            svgPathSegments.add(new SvgMoveToSegment(new PointF(anchors.get(0).X, anchors.get(0).Y)));
            // Fewer than three points are joined only by straight lines, so two points give a
            // single line.
            if (anchors.size() >= 3) {

                // Cubic curves over groups of three points, remaining points as straight lines
                int remainder = (anchors.size() - 1) % 3;
                // Example: 5 points give a remainder of 1, so there is one curve over points 0–3
                // and a line from 3 to 4.
                for (int i = 1; i < (anchors.size() - remainder); i += 3) {
                    QhAnchor qhAnchor = anchors.get(i);
                    if (i > 0) {
                        qhAnchor = anchors.get(i - 1);
                    }
                    svgPathSegments.add(new SvgCubicCurveSegment(new PointF(qhAnchor.X, qhAnchor.Y),
                            new PointF(anchors.get(i).X, anchors.get(i).Y), new PointF(anchors
                            .get(i + 1).X, anchors.get(i + 1).Y), new PointF(anchors.get(i + 2).X,
                            anchors.get(i + 2).Y)));
                }
                for (int i = (anchors.size() - remainder); i < anchors.size(); i++) {
                    svgPathSegments.add(new SvgLineSegment(new PointF(anchors.get(i - 1).X, anchors.get(i - 1).Y),
                            new PointF(anchors.get(i).X, anchors.get(i).Y)));
                }
            } else {
                for (int i = 1; i < anchors.size(); i++) {
                    svgPathSegments.add(new SvgLineSegment(new PointF(anchors.get(i - 1).X, anchors.get(i - 1).Y),
                            new PointF(anchors.get(i).X, anchors.get(i).Y)));
                }
            }
            path.setPathData(svgPathSegments);
            SvgPressureList svgPressures = new SvgPressureList();
            // Pressures are written only when there are some, and only for a path of more than one
            // point.
            if (pressures.size() > 0) {
                for (Float pressure : pressures) {
                    svgPressures.add(pressure);
                }
                path.setPressureData(svgPressures);
            }
        }
        SvgTranslate translate;
        SvgScale scale;
        SvgTransformCollection transforms = new SvgTransformCollection();
        // Same mapping as Draw: offset from Bound, then frame/Bound scale, with the rotation put
        // first below. Without a non-empty Bound, only the position is exported.
        if (Bound != null && Bound.height() * Bound.width() > 0) {
            // Example: Bound (0,0,40,40) and frame (100,50,180,130) give a translate of 100,50 and
            // a scale of 2 on both axes.
            translate = new SvgTranslate(getFrame().left - Bound.left, getFrame().top - Bound.top);
            transforms.add(translate);
            scale = new SvgScale(getFrame().width() / Bound.width(), getFrame().height() / Bound.height());
            transforms.add(scale);
        } else {
            translate = new SvgTranslate(getFrame().left, getFrame().top);
            transforms.add(translate);
        }
        if (Angle != 0) {
            // As in Draw, the rotation is about the frame centre in page units and comes before
            // the translate and scale, so a stroke scaled unevenly is not sheared.
            SvgRotate rotate = new SvgRotate(Angle, getFrame().centerX(), getFrame().centerY());
            transforms.add(0, rotate);
        }
        if (transforms.size() > 0) path.setTransforms(transforms);
        path.setParent(doc);
        doc.getChildren().add(path);
    }
}
