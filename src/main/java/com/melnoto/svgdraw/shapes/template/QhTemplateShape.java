/*
 * Base for shapes drawn from a list of anchors stored in Bound coordinates and stretched onto the
 * current frame. Draw and Fill set up similar canvas steps: an optional rotation about the frame
 * centre, a shift from Bound to the frame, otherwise a rotation about rotateX and rotateY, and a
 * frame-over-Bound scale. They then render the anchors. Draw picks smoothDraw or normalDraw from
 * isSmooth. smoothDraw builds cubic Bézier curves from anchor triples through getBezierCurvePath,
 * while normalDraw and Fill use the straight polyline from getNormalPath.
 */
package com.melnoto.svgdraw.shapes.template;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.melnoto.svgdraw.shapes.QhAnchor;
import com.melnoto.svgdraw.shapes.QhShapeBase;

import java.util.List;

/**
 * 普通画笔绘制类
 */

public class QhTemplateShape extends QhShapeBase {
    /**
     * When true, Draw uses smoothDraw; when false, normalDraw.
     */
    boolean isSmooth = true;
    int index = 0;


    @Override
    public void Draw(Canvas canvas) {
        RectF rtScaled = getScaledFrame();
        canvas.save();
        // With both rotateX and rotateY nonzero, the rotation is about the scaled frame centre,
        // before the shift. Otherwise it happens after the shift, about the scaled rotateX,
        // rotateY point.
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        }
        // Moves anchors from Bound coordinates to the frame's position; for example Bound left 0
        // and frame left 40 shift by the scaled value of 40.
        canvas.translate(getScaledX(getFrame().left - Bound.left), getScaledY(getFrame().top - Bound.top));
        if ((rotateX != 0) && (rotateY != 0)) {
        } else {
            canvas.rotate(Angle, getScaledX(rotateX), getScaledY(rotateY));
        }
        // Scaling is skipped when Bound has zero width or height, so no division by zero reaches
        // the canvas and anchors keep their stored size. Example: a frame 200 by 50 over Bound 100
        // by 100 scales by 2 and 0.5.
        if (Bound.width() == 0 || Bound.height() == 0) {
        } else {
            canvas.scale(getFrame().width() / Bound.width(), getFrame().height() / Bound.height());
        }

        Paint tmpPaint = getPaint();

        if (isSmooth) {
            smoothDraw(canvas, tmpPaint, anchors);
        } else {
            normalDraw(canvas, tmpPaint, anchors);
        }

        // Restored before DrawFrame so the frame is drawn without the shape's rotation, shift and
        // scale.
        canvas.restore();
        super.DrawFrame(canvas);

    }


    /**
     * 区域填充
     */
    @Override
    protected void Fill(Canvas canvas) {
        if (fillAlpha == 0 && fillColor == 0) return;
        RectF rtScaled = getScaledFrame();
        canvas.save();
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(Angle, rtScaled.centerX(), rtScaled.centerY());
        }
        // Same sequence as Draw, plus the moveXOfBoard and moveYOfBoard offsets; the pivot below
        // is rotateX, rotateY as stored, not passed through getScaledX and getScaledY.
        canvas.translate(getScaledX(getFrame().left - Bound.left) + moveXOfBoard,
                getScaledY(getFrame().top - Bound.top) + moveYOfBoard);
        if ((rotateX != 0) && (rotateY != 0)) {
        } else {
            canvas.rotate(Angle, rotateX, rotateY);
        }
        canvas.scale(getFrame().width() / Bound.width(), getFrame().height() / Bound.height());

        Paint tmpPaint = getFillPaint();


        // The fill follows the straight polyline even when the stroke is drawn smoothly.
        canvas.drawPath(getNormalPath(anchors), tmpPaint);

        canvas.restore();
    }


    /**
     * 绘制贝塞尔曲线,结果为path
     */
    protected Path getBezierCurvePath(List<QhAnchor> anchors) {
        // The first anchor starts the path, and each following group of three anchors becomes one
        // cubic segment: two control points and an end point. Example: seven anchors give a moveTo
        // to anchor 0 and curves ending at anchors 3 and 6.
        int segmentIndex = 0;
        Path tmpPath = new Path();
        boolean isFirstPoint = true;
        // Holds the pending control points and end point; segmentIndex counts how many are filled.
        QhAnchor[] seg = new QhAnchor[3];
        for (QhAnchor currentAchor : anchors) {
            if (isFirstPoint) {
                tmpPath.moveTo(getScaledX(currentAchor.X), getScaledY(currentAchor.Y));
                isFirstPoint = false;
                continue;
            }
            seg[segmentIndex] = currentAchor;
            segmentIndex++;
            if (segmentIndex == 3) {
                tmpPath.cubicTo(getScaledX((seg[0].X)), getScaledY(seg[0].Y),
                        getScaledX((seg[1].X)), getScaledY(seg[1].Y),
                        getScaledX((seg[2].X)), getScaledY(seg[2].Y));
                segmentIndex = 0;
            }
        }
        // Anchors left after the last full triple, 0 to 2; for six anchors, 5 % 3 leaves anchors 4
        // and 5.
        int remainder = (anchors.size() - 1) % 3;
        // No curve was built: fall back to straight lines through all anchors
        if (tmpPath.isEmpty()) {
            for (int i = 0; i < anchors.size(); i++) {
                if (i == 0) {
                    tmpPath.moveTo(getScaledX(anchors.get(i).X), getScaledY(anchors.get(i).Y));
                } else {
                    QhAnchor pt2 = anchors.get(i);
                    tmpPath.lineTo(getScaledX(pt2.X), getScaledY(pt2.Y));
                }
                // A single anchor gets a zero-length lineTo to itself, so the returned path is
                // more than a bare moveTo; an empty list returns an empty path.
                if (anchors.size() == 1) {
                    tmpPath.lineTo(getScaledX((anchors.get(i).X)), getScaledY(anchors.get(i).Y));
                    return tmpPath;
                }
            }
            return tmpPath;
        }
        // The leftover one or two anchors are joined by straight lines, so the path still ends at
        // the last anchor.
        switch (remainder) {
            case 1:
                tmpPath.lineTo(getScaledX(anchors.get(anchors.size() - 1).X), getScaledY(anchors.get(anchors.size() - 1).Y));
                break;
            case 2:
                tmpPath.lineTo(getScaledX((anchors.get(anchors.size() - 2).X)), getScaledY(anchors.get(anchors.size() - 2).Y));
                tmpPath.lineTo(getScaledX((anchors.get(anchors.size() - 1).X)), getScaledY(anchors.get(anchors.size() - 1).Y));
                break;
            default:
                break;
        }
        return tmpPath;
    }

    /**
     * 绘制线段
     */
    protected Path getNormalPath(List<QhAnchor> anchors) {
        // Polyline through the anchors in order: a moveTo to the first, then a lineTo to each
        // later one; an empty list returns an empty Path.
        Path tmpPath = new Path();
        for (int i = 0; i < anchors.size(); i++) {
            if (i == 0) {
                QhAnchor pt = anchors.get(i);
                tmpPath.moveTo(getScaledX(pt.X), getScaledY(pt.Y));
            } else {
                QhAnchor pt1 = anchors.get(i - 1);
                QhAnchor pt2 = anchors.get(i);
                if (pt2.X != pt1.X || pt2.Y != pt1.Y) // 跟上一点重合不绘制
                {
                    tmpPath.lineTo(getScaledX(pt2.X), getScaledY(pt2.Y));
                }
            }
        }
        return tmpPath;
    }

    /**
     * 普通绘制
     *
     * @param anchors  所有锚点
     */
    protected void normalDraw(Canvas canvas, Paint tmpPaint, List<QhAnchor> anchors) {
        // Up to three anchors are drawn with direct point and line calls, but nothing is drawn for
        // them while isGenerating is set, and an empty list draws nothing. Four or more go through
        // getNormalPath.
        if (anchors.size() <= 3) {
            if (isGenerating) return;

            if (anchors.size() == 1) {
                canvas.drawPoint(getScaledX((anchors.get(0).X)), getScaledY(anchors.get(0).Y), tmpPaint);
            } else if (anchors.size() == 2) {
                // Two equal anchors draw one point instead of a zero-length line.
                if (anchors.get(0).X == anchors.get(1).X && anchors.get(0).Y == anchors.get(1).Y) {
                    canvas.drawPoint(getScaledX((anchors.get(0).X)), getScaledY(anchors.get(0).Y), tmpPaint);
                } else {
                    canvas.drawLine(getScaledX((anchors.get(0).X)),
                            getScaledY(anchors.get(0).Y),
                            getScaledX((anchors.get(1).X)),
                            getScaledY(anchors.get(1).Y), tmpPaint);
                }
            } else if (anchors.size() == 3) {
                // With three anchors the first is also drawn as a point. When the last two
                // coincide, one line runs from the first to the last; otherwise two segments pass
                // through the middle anchor.
                canvas.drawPoint(getScaledX(anchors.get(0).X), getScaledY(anchors.get(0).Y), tmpPaint);
                if (anchors.get(1).X == anchors.get(2).X && anchors.get(1).Y == anchors.get(2).Y) {
                    canvas.drawLine(getScaledX((anchors.get(0).X)),
                            getScaledY(anchors.get(0).Y),
                            getScaledX((anchors.get(2).X)),
                            getScaledY(anchors.get(2).Y), tmpPaint);
                } else {
                    canvas.drawLine(getScaledX((anchors.get(0).X)),
                            getScaledY(anchors.get(0).Y),
                            getScaledX((anchors.get(1).X)),
                            getScaledY(anchors.get(1).Y), tmpPaint);
                    canvas.drawLine(getScaledX((anchors.get(1).X)),
                            getScaledY(anchors.get(1).Y),
                            getScaledX((anchors.get(2).X)),
                            getScaledY(anchors.get(2).Y), tmpPaint);
                }

            }

        } else {
            Path tmpPath = getNormalPath(anchors);
            canvas.drawPath(tmpPath, tmpPaint);
        }
    }

    protected void pressurePointDraw(Canvas canvas, Paint tmpPaint, List<QhAnchor> anchors, List<Float> pressures) {
        normalDraw(canvas, tmpPaint, anchors);
    }


    /**
     * 平滑绘制
     *
     * @param anchors  所有锚点
     */
    protected void smoothDraw(Canvas canvas, Paint tmpPaint, List<QhAnchor> anchors) {
            // Same one-, two- and three-anchor cases as normalDraw, but drawn even while
            // isGenerating is set; an empty list or four or more anchors go to getBezierCurvePath.
            if (anchors.size() == 1) {
                canvas.drawPoint(getScaledX((anchors.get(0).X)), getScaledY(anchors.get(0).Y), tmpPaint);
            } else if (anchors.size() == 2) {
                if (anchors.get(0).X == anchors.get(1).X && anchors.get(0).Y == anchors.get(1).Y) {
                    canvas.drawPoint(getScaledX((anchors.get(0).X)), getScaledY(anchors.get(0).Y), tmpPaint);
                } else {
                    canvas.drawLine(getScaledX((anchors.get(0).X)),
                            getScaledY(anchors.get(0).Y),
                            getScaledX((anchors.get(1).X)),
                            getScaledY(anchors.get(1).Y), tmpPaint);
                }
            } else if (anchors.size() == 3) {
                canvas.drawPoint(getScaledX(anchors.get(0).X), getScaledY(anchors.get(0).Y), tmpPaint);
                if (anchors.get(1).X == anchors.get(2).X && anchors.get(1).Y == anchors.get(2).Y) {
                    canvas.drawLine(getScaledX((anchors.get(0).X)),
                            getScaledY(anchors.get(0).Y),
                            getScaledX((anchors.get(2).X)),
                            getScaledY(anchors.get(2).Y), tmpPaint);
                } else {
                    canvas.drawLine(getScaledX((anchors.get(0).X)),
                            getScaledY(anchors.get(0).Y),
                            getScaledX((anchors.get(1).X)),
                            getScaledY(anchors.get(1).Y), tmpPaint);
                    canvas.drawLine(getScaledX((anchors.get(1).X)),
                            getScaledY(anchors.get(1).Y),
                            getScaledX((anchors.get(2).X)),
                            getScaledY(anchors.get(2).Y), tmpPaint);
                }

            } else {
                Path tmpPath = getBezierCurvePath(anchors);
                canvas.drawPath(tmpPath, tmpPaint);
            }
    }
}
