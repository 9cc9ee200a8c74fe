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
import com.melnoto.svg.paths.SvgMoveToSegment;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPathSegmentList;
import com.melnoto.svg.transforms.SvgRotate;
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

/**
 * Collects several strokes, each its own anchor list, and exports them as JSON or as one SVG path
 * per stroke.
 */
public class QhAutoDraw extends QhTemplateShape {
    private List<List<QhAnchor>> anchorsList;
    private List<QhAnchor> currentAnchors;

    /**
     * Running bounding box over all strokes. minx > maxx means no point has been added yet, and
     * getFrame then returns an empty rect.
     */
    private float minx = 9999999, miny = 9999999, maxx = 0, maxy = 0;

    protected IQhAutoDrawBack autoDrawBack;

    private int viewWidth = 500, viewHeight = 600;

    public QhAutoDraw() {
        super();
        anchorsList = new ArrayList<List<QhAnchor>>();
    }

    /**
     * Coordinates are truncated to int; an empty list gives an empty rect.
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
     * AddNewDraw must run first, since it creates the list this method appends to.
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

    public void AddNewDraw() {
        currentAnchors = new ArrayList<QhAnchor>();
        anchorsList.add(currentAnchors);
    }

    @Override
    public void Draw(Canvas canvas) {
        for (List<QhAnchor> pAnchors : anchorsList) {
            // Strokes with fewer than two points are not drawn.
            if (pAnchors.size() > 1 && getFrame() != null) {
                Paint mPaint = getPaint();

                canvas.save();
                normalDraw(canvas, mPaint, pAnchors);
                canvas.restore();
            }
        }
    }

    /**
     * Sends {"width","height","points"} to the callback. On a JSONException the callback is not
     * called.
     */
    public void EndGenerate() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("width", viewWidth);
            jsonObject.put("height", viewHeight);
            jsonObject.put("points", GetDataStr());
            if (autoDrawBack != null) {
                autoDrawBack.autoDrawComplete(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One inner array per stroke, with each point as "x,y" truncated to int: (12.7, 3.2) gives
     * "12,3".
     */
    public JSONArray GetDataStr() {
        JSONArray jsonArguments = new JSONArray();
        for (List<QhAnchor> pAnchors : anchorsList) {
            JSONArray points = new JSONArray();
            for (QhAnchor anchor : pAnchors) {
                points.put(String.format("%d,%d", (int) anchor.X,
                        (int) anchor.Y));
            }
            jsonArguments.put(points);
        }
        return jsonArguments;
    }

    @Override
    public RectF getFrame() {
        return (minx > maxx) ? new RectF(0, 0, 0, 0) : new RectF(minx, miny,
                maxx, maxy);
    }

    public void setAutoDrawBack(IQhAutoDrawBack pAutoDrawBack) {
        autoDrawBack = pAutoDrawBack;
    }

    public void setViewSize(int pViewWidth, int pViewHeight) {
        // Non-positive sizes are ignored and the previous size is kept (500x600 until set).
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

        for (List<QhAnchor> pAnchors : anchorsList) {
            // Each stroke is shifted so its bounding-box top-left is the origin; the translate
            // below puts it back in place.
            matrix = new Matrix();
            bounds = GetSingleFrame(pAnchors);
            matrix.postTranslate(-1 * bounds.left, -1 * bounds.top);
            realAnchors = ShapeUtils.parseAnchors(matrix, pAnchors);

            path = new SvgPath();
            strokeWidth = new SvgUnit(SvgUnit.SvgUnitType.px, this.strokeWidth);
            path.setStrokeWidth(strokeWidth);
            path.setStroke(new SvgColourServer(strokeColor));
            path.setStrokeOpacity(strokeAlpha / 255.0f);

            path.setFill(new SvgColourServer(fillColor));
            path.setFillOpacity(fillAlpha / 255.0f);
            path.setDuration(String.valueOf(duration));
            path.setStartTime(String.valueOf(startTime));
            // With fewer than four points, only the move-to is written.
            if (realAnchors.size() > 1) {
                svgPathSegments = new SvgPathSegmentList();
                svgPathSegments.add(new SvgMoveToSegment(new PointF(realAnchors
                        .get(0).X, realAnchors.get(0).Y)));
                // Points are consumed in groups of four; leftovers are dropped
                if (realAnchors.size() / 4 > 0) {
                    int remainder = realAnchors.size() % 4;
                    // Each group gives one cubic segment built from four consecutive points. For
                    // example, 10 points give segments over points 0–3 and 4–7.
                    for (int i = 0; i < realAnchors.size() - remainder; i += 4) {
                        svgPathSegments.add(new SvgCubicCurveSegment(new PointF(
                                realAnchors.get(i).X, realAnchors.get(i).Y),
                                new PointF(realAnchors.get(i + 1).X, realAnchors
                                        .get(i + 1).Y), new PointF(realAnchors.get(
                                i + 2).X, realAnchors.get(i + 2).Y), new PointF(
                                realAnchors.get(i + 3).X, realAnchors.get(i + 3).Y)));
                    }
                }
                path.setPathData(svgPathSegments);
            }

            SvgTransformCollection transforms = new SvgTransformCollection();
            SvgTranslate translate = new SvgTranslate(bounds.left, bounds.top);
            transforms.add(translate);
            if (Angle != 0) {
                // The rotation centre is the middle of the stroke's own box, in its local
                // coordinates.
                SvgRotate rotate = new SvgRotate(Angle,
                        (GetSingleFrame(realAnchors).width() / 2),
                        (GetSingleFrame(realAnchors).height() / 2));
                transforms.add(rotate);
            }
            if (transforms.size() > 0)
                path.setTransforms(transforms);
            path.setParent(doc);
            doc.getChildren().add(path);
        }
    }
}
