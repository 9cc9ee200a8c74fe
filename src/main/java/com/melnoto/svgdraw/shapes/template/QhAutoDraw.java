/*
 * Records several freehand strokes, each a list of points in board coordinates, and draws or
 * exports them fitted into a frame that can be moved, resized and rotated. AddNewDraw starts a
 * stroke, and AddAchor appends points to it while widening one bounding box shared by all strokes.
 * That box serves as the frame until another frame is set, and the ratio of frame to box gives the
 * scale. EndGenerate reports the raw strokes and the view size as JSON through the callback. toSvg
 * maps each stroke through the same placement as Draw and writes one SVG path per stroke.
 */
package com.melnoto.svgdraw.shapes.template;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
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
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;
import com.melnoto.svgdraw.interfaces.IQhAutoDrawBack;
import com.melnoto.svgdraw.shapes.QhAnchor;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QhAutoDraw extends QhTemplateShape {
    /**
     * All strokes in order; currentAnchors is the last one added by AddNewDraw and receives the
     * points from AddAchor.
     */
    private List<List<QhAnchor>> anchorsList;
    private List<QhAnchor> currentAnchors;

    /**
     * Running bounding box of every point in every stroke; a minimum above its maximum means no
     * point has been added yet.
     */
    private float minx = 9999999, miny = 9999999, maxx = 0, maxy = 0;

    protected IQhAutoDrawBack autoDrawBack;

    /**
     * Reported in EndGenerate's JSON; stays 500 by 600 until setViewSize gives positive values.
     */
    private int viewWidth = 500, viewHeight = 600;

    public QhAutoDraw() {
        super();
        anchorsList = new ArrayList<List<QhAnchor>>();
    }

    /**
     * Bounding box of one stroke with its coordinates cut to whole numbers, so x values 12.7 and
     * 40.2 give left 12 and right 40. An empty stroke gives an empty rect.
     */
    private RectF GetSingleFrame(List<QhAnchor> pAnchors) {
        Point point;
        int maxx = 0, minx = 9999999, maxy = 0, miny = 9999999;
        for (QhAnchor anchor : pAnchors) {
            point = new Point((int) anchor.X, (int) anchor.Y);
            if (point.x > maxx) {
                maxx = point.x;
            }
            if (point.x < minx) {
                minx = point.x;
            }
            maxy = point.y > maxy ? point.y : maxy;
            miny = point.y < miny ? point.y : miny;
        }
        return (minx > maxx) ? new RectF(0, 0, 0, 0) : new RectF(minx, miny,
                maxx, maxy);
    }

    /**
     * AddNewDraw must have run first, since the point goes into currentAnchors. The shared box is
     * widened before the point is stored.
     */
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
        currentAnchors.add(new QhAnchor(anchor));
    }

    /**
     * The new list is both added to anchorsList and kept as currentAnchors, so later points appear
     * in anchorsList without another add.
     */
    public void AddNewDraw() {
        currentAnchors = new ArrayList<QhAnchor>();
        anchorsList.add(currentAnchors);
    }

    @Override
    public void Draw(Canvas canvas) {
        // Strokes keep their board points; a moved, resized or rotated frame maps them from their
        // bounding box onto it.
        RectF box = getStrokesFrame(), frame = getFrame();
        canvas.save();
        RectF rtScaled = getScaledFrame();
        // Canvas steps act on the drawing in reverse order. The box's top-left goes to the origin,
        // the box is scaled to the frame's size, moved to the frame's top-left, then rotated about
        // the frame's centre.
        canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        canvas.translate(getScaledX(frame.left), getScaledY(frame.top));
        canvas.scale(ratio(frame.width(), box.width()), ratio(frame.height(), box.height()));
        canvas.translate(-getScaledX(box.left), -getScaledY(box.top));
        for (List<QhAnchor> pAnchors : anchorsList) {
            // Strokes of a single point are not drawn.
            if (pAnchors.size() > 1 && getFrame() != null) {
                Paint mPaint = getPaint();

                canvas.save();
                normalDraw(canvas, mPaint, pAnchors);
                canvas.restore();
            }
        }
        canvas.restore();
        // Drawn after restore, so the frame is not scaled with the strokes.
        super.DrawFrame(canvas);
    }

    /**
     * Board points to the frame: bounding box of the strokes scaled onto the frame, then rotated
     * about its centre.
     */
    private Matrix getPlaceMatrix() {
        RectF box = getStrokesFrame(), frame = getFrame();
        Matrix matrix = new Matrix();
        // Example: a box (10,10)-(110,60) and a frame (200,100)-(400,200) give a scale of 2 on
        // both axes. The box centre (60,35) goes to (50,25), then (100,50), then (300,150). That
        // is the frame centre, which the rotation leaves in place.
        matrix.postTranslate(-box.left, -box.top);
        matrix.postScale(ratio(frame.width(), box.width()), ratio(frame.height(), box.height()));
        matrix.postTranslate(frame.left, frame.top);
        matrix.postRotate(Angle, frame.centerX(), frame.centerY());
        return matrix;
    }

    // A flat box keeps scale 1 on that axis.
    private static float ratio(float size, float boxSize) {
        return boxSize > 0 ? size / boxSize : 1;
    }

    @Override
    public Object clone() {
        QhAutoDraw copy = (QhAutoDraw) super.clone();
        // The copy gets a new outer list, and each stroke is passed through parseAnchors with an
        // identity Matrix, which keeps its positions.
        copy.anchorsList = new ArrayList<List<QhAnchor>>();
        for (List<QhAnchor> pAnchors : anchorsList) {
            copy.anchorsList.add(ShapeUtils.parseAnchors(new Matrix(), pAnchors));
        }
        // The copy has no open stroke, so it needs AddNewDraw before it takes more points.
        copy.currentAnchors = null;
        return copy;
    }

    /**
     * Calls back only when a callback is set; on a JSONException the trace is printed and nothing
     * is reported.
     */
    public void EndGenerate() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("width", viewWidth);
            jsonObject.put("height", viewHeight);
            // The points are raw board coordinates, not mapped onto the frame.
            jsonObject.put("points", GetDataStr());
            if (autoDrawBack != null) {
                autoDrawBack.autoDrawComplete(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONArray GetDataStr() {
        JSONArray jsonArguments = new JSONArray();
        for (List<QhAnchor> pAnchors : anchorsList) {
            JSONArray points = new JSONArray();
            for (QhAnchor anchor : pAnchors) {
                // Each point becomes an "x,y" string of truncated whole numbers, so (12.7, 3.2)
                // gives "12,3"; each stroke is its own array.
                points.put(String.format("%d,%d", (int) anchor.X,
                        (int) anchor.Y));
            }
            jsonArguments.put(points);
        }
        return jsonArguments;
    }

    /**
     * The frame set by a move or resize, else the bounding box of the strokes.
     */
    @Override
    public RectF getFrame() {
        return super.getFrame() != null ? super.getFrame() : getStrokesFrame();
    }

    private RectF getStrokesFrame() {
        // With no points this is an empty rect at the origin, which ratio treats as a scale of 1.
        return (minx > maxx) ? new RectF(0, 0, 0, 0) : new RectF(minx, miny,
                maxx, maxy);
    }

    public void setAutoDrawBack(IQhAutoDrawBack pAutoDrawBack) {
        autoDrawBack = pAutoDrawBack;
    }

    public void setViewSize(int pViewWidth, int pViewHeight) {
        // A zero or negative size is ignored, and the previous size is kept.
        if (pViewWidth > 0 && pViewHeight > 0) {
            viewWidth = pViewWidth;
            viewHeight = pViewHeight;
        }
    }

    @Override
    public void toSvg(SvgDocument doc, int width, int height) {
        SvgPath path;
        SvgUnit strokeWidth;
        SvgPathSegmentList svgPathSegments;
        RectF bounds;
        Matrix matrix;
        List<QhAnchor> realAnchors;

        // One matrix serves every stroke, so the strokes keep their places relative to each other.
        Matrix place = getPlaceMatrix();
        for (List<QhAnchor> placed : anchorsList) {
            // Each stroke is placed on the frame, then shifted so its bounding-box top-left is the
            // origin; the translate below puts it back in place.
            placed = ShapeUtils.parseAnchors(place, placed);
            matrix = new Matrix();
            // The bounds are cut to whole numbers, but the same values shift the points here and
            // translate them back below, so the two cancel exactly.
            bounds = GetSingleFrame(placed);
            matrix.postTranslate(-1 * bounds.left, -1 * bounds.top);
            realAnchors = ShapeUtils.parseAnchors(matrix, placed);

            path = new SvgPath();
            strokeWidth = new SvgUnit(SvgUnit.SvgUnitType.px, this.strokeWidth);
            path.setStrokeWidth(strokeWidth);
            path.setStroke(new SvgColourServer(strokeColor));
            path.setStrokeOpacity(strokeAlpha / 255.0f);

            // Stroke and fill colours are the shape's own, the same for every path.
            path.setFill(new SvgColourServer(fillColor));
            path.setFillOpacity(fillAlpha / 255.0f);
            path.setDuration(String.valueOf(duration));
            path.setStartTime(String.valueOf(startTime));
            // A stroke of one point gets no path data but is still added to the document.
            if (realAnchors.size() > 1) {
                svgPathSegments = new SvgPathSegmentList();
                svgPathSegments.add(new SvgMoveToSegment(new PointF(realAnchors
                        .get(0).X, realAnchors.get(0).Y)));
                // Each cubic runs on from the previous end through the next three points, and
                // leftover points are lines, as in QhFreeLine. 8 points give curves over 0–3 and
                // 3–6, then a line from 6 to 7.
                int remainder = (realAnchors.size() - 1) % 3;
                // With 3 points the remainder is 2, so no curve is made and both segments are
                // lines; 2 points give one line.
                for (int i = 1; i < realAnchors.size() - remainder; i += 3) {
                    svgPathSegments.add(new SvgCubicCurveSegment(new PointF(
                            realAnchors.get(i - 1).X, realAnchors.get(i - 1).Y),
                            new PointF(realAnchors.get(i).X, realAnchors
                                    .get(i).Y), new PointF(realAnchors.get(
                            i + 1).X, realAnchors.get(i + 1).Y), new PointF(
                            realAnchors.get(i + 2).X, realAnchors.get(i + 2).Y)));
                }
                for (int i = realAnchors.size() - remainder; i < realAnchors.size(); i++) {
                    svgPathSegments.add(new SvgLineSegment(new PointF(realAnchors.get(i - 1).X, realAnchors.get(i - 1).Y),
                            new PointF(realAnchors.get(i).X, realAnchors.get(i).Y)));
                }
                path.setPathData(svgPathSegments);
            }

            SvgTransformCollection transforms = new SvgTransformCollection();
            SvgTranslate translate = new SvgTranslate(bounds.left, bounds.top);
            // The rotation is already in the placed points.
            transforms.add(translate);
            if (transforms.size() > 0)
                path.setTransforms(transforms);
            path.setParent(doc);
            doc.getChildren().add(path);
        }
    }
}
