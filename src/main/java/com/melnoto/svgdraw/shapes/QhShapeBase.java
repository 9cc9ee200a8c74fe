/*
 * Holds the geometry, styling and touch-editing state shared by shapes on a drawing board. A shape
 * keeps its anchor points in a source space sized by Bound, maps them into the on-board Frame, and
 * rotates them by Angle about the frame centre; createMatrixAnchor does this mapping and
 * getMatrixAnchors caches it. Editing runs in three steps: includePoint picks a transform type
 * from where the touch landed, TouchMove applies it to the frame, an anchor or the angle, and
 * TouchUp resets it. Drawing multiplies stored coordinates by the draw scale factors, so stored
 * and rendered sizes can differ. The base Draw renders only the dashed selection frame and its
 * handles.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svgdraw.QhPaintOption;
import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 画布形状基类
 */
public abstract class QhShapeBase implements Cloneable {
    
    /**
     * The edit that TouchMove applies. Move offsets the frame, Scale drags one of the eight frame
     * handles, Rotate sets Angle from the touch point, Anchor moves one shape anchor, and None
     * ignores moves.
     */
    public enum QhTransformType
    {
        None,
        Move,
        /**
         * 缩放
         */
        Scale,
        Rotate,
        Anchor
    }

    /**
     * 缩放到实际绘制的缩放比例
     */
    protected float scaleXForDraw = 1.0f;
    /**
     * The Y factor also scales the stroke width in getRenderStrokeWidth.
     */
    protected float scaleYForDraw = 1.0f;
    //画板移动偏移量
    protected float moveXOfBoard = 0.0f;
    /**
     * Board pan offset, stored by setBoardMove.
     */
    protected float moveYOfBoard = 0.0f;
    //画板的缩放大小
    protected float scaleOfBoard = 1.0f;
    //描边宽度
    protected float strokeWidth = 1.5f;
    //描边颜色
    protected int strokeColor = Color.BLACK;
    //描边透明度
    protected int strokeAlpha = 0xff;
    //填充色
    protected int fillColor = Color.TRANSPARENT;
    /**
     * Starts at zero alpha on a transparent colour, so a new shape shows no fill until both are
     * set.
     */
    protected int fillAlpha = 0;

    //用于描绘该形状的点的集合
    protected List<QhAnchor> anchors = new ArrayList<>();

    /**
     * Returns the list field itself, so changes through it change this shape's anchors directly.
     */
    public List<QhAnchor> getAnchors() {
        return anchors;
    }
    /**
     * Anchors mapped into the frame. Once getMatrixAnchors has built this list, it returns the
     * same list again; clone rebuilds it for the copy.
     */
    protected List<QhAnchor> matrixAnchors;

    protected Paint paint = null;
    protected Paint fillPaint = null;
    /**
     * Built once by getFramePaint and then reused; clone gives the copy a fresh one.
     */
    protected Paint framePaint = null;

    //压感的数组
    protected List<Float> pressures = new ArrayList<>();

    /**
     * 形状的外框
     */
    public RectF Bound;

    /**
     * 形状的外框
     */
    public RectF getFrame() {
        return Frame;
    }

    /**
     * Move and ChangeFrameAnchor in this class both set the frame through here. The log call runs
     * for every shape that is not a selector.
     */
    public void setFrame(RectF value) {
        if(!(this instanceof QhSelector))
        {
            Log.i("setFrame","test");
        }
        Frame = value;
    }

    /**
     * On-board rectangle before rotation; Angle is applied about its centre wherever rotated
     * geometry is needed.
     */
    private RectF Frame;

    public boolean isSelecteMode = false;

    protected float rotateX = -1, rotateY = -1; //旋转中心点
    /**
     * includePoint chooses this, TouchMove acts on it, and TouchUp and EndEdit reset it to None.
     */
    protected QhTransformType TransType = QhTransformType.None;
    /**
     * Previous touch point; TouchMove takes Move deltas from it.
     */
    protected PointF MouselastPoint;    //鼠标上次点击的点
    /**
     * Position in the anchor list chosen by includePoint's anchor hit test; TouchMove writes to
     * the anchor at this index.
     */
    protected int ActiveAnchor = 0; //拖动的控制点序号
    /**
     * Handle index in GetFrameAnchors order (0 to 7 resize, 8 rotate), chosen by includePoint.
     */
    protected int ActiveFrameAnchor = 0; //拖动的外框控制点序号

    /**
     * 获取形状的旋转角度
     */
    public float Angle = 0.0f;

    /**
     * Starts true; while it stays true, DrawFrame draws nothing.
     */
    protected boolean isGenerating = true;

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    /**
     * includePoint only chooses a transform type while this is true.
     */
    protected boolean isEditing = true;

    /**
     * 持续时间
     */
    protected int duration;

    /**
     * 该形状的起始时间
     */
    protected int startTime;

    /**
     * Computed once with int division and then cached; for example, a duration of 100 with 3
     * anchors gives 33. A result of 0 is not kept, so it is recomputed on every call. With no
     * anchors the division throws ArithmeticException.
     */
    public int getAvgPointTime() {
        if (avgPointTime == 0) {
            avgPointTime = getDuration() / anchors.size();
        }
        return avgPointTime;
    }

    /**
     * 用于接收多点轨迹，多点时，每个点的平均时间
     */
    protected int avgPointTime;


    /**
     * 获取回放时，每个点之间的间隔时间
     * @param totalTime 模板总时长
     */
    public int getAvgPointTime(int totalTime) {
        // Uses plain int division; for example, 1000 over 7 anchors gives 142. It throws
        // ArithmeticException when the anchor list is empty.
        return totalTime / anchors.size();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeAlpha() {
        return strokeAlpha;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }



    /**
     * Builds a fresh Paint from the current stroke fields on every call.
     */
    public Paint getPaint() {
        return getClonedPaint();
    }


    public void setSelecteMode(boolean value) {
        isSelecteMode = value;
    }

    public boolean isSelecteMode() { return isSelecteMode; }

    /**
     * The base version draws only the selection frame.
     */
    public void Draw(Canvas canvas) {
        DrawFrame(canvas);
    }

    protected void Fill(Canvas canvas) {
    }

    /**
     * 绘制形状外框
     */
    protected void DrawFrame(Canvas canvas) {
        // The frame is drawn only when the shape is selected and no longer generating.
        if (isGenerating || !isSelecteMode) {
            return;
        }
        Paint paint = getFramePaint();
        // A fresh dash effect is set on the shared frame paint on every draw.
        PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2}, 0);
        paint.setPathEffect(effects);
        RectF rectf = getScaledFrame();
        // save and restore keep the rotation about the scaled frame centre from affecting later
        // drawing on the same canvas.
        canvas.save();
        canvas.rotate(Angle, rectf.centerX(), rectf.centerY());
        canvas.drawRect(rectf, paint);
        // These handles are in unrotated frame coordinates; the canvas rotation above places them
        // at the right angle.
        List<QhAnchor> anchors = GetFrameAnchors();
        //绘制上方线段
        int radius = 18;
        Path path = new Path();
        // The connector runs from the top-middle handle (1) down to the rotation handle (8) plus
        // the radius, so it stops at the circle's edge. The radius is in drawn pixels and is not
        // scaled.
        path.moveTo(getScaledX(anchors.get(1).X), getScaledY(anchors.get(1).Y));
        path.lineTo(getScaledX(anchors.get(8).X), getScaledY(anchors.get(8).Y) + radius);
        canvas.drawPath(path, paint);

        // Only the edge midpoints (1, 3, 4, 6) get square markers and only index 8 gets a circle.
        // Corners are drawn without a marker, but includePoint still hit-tests them.
        for (int i = 0; i < anchors.size(); i++) {
            QhAnchor anchor = anchors.get(i);
            if (i == 8) {
                canvas.drawCircle(getScaledX(anchor.X), getScaledY(anchor.Y), radius, paint);
            } else if (i == 1 || i == 3 || i == 4 || i == 6) {
                canvas.drawRect(new RectF(getScaledX(anchor.X) - radius, getScaledY(anchor.Y) - radius, getScaledX(anchor.X) + radius, getScaledY(anchor.Y) + radius), paint);
            }
        }
        canvas.restore();
    }

    /**
     * Built from the current fillColor and fillAlpha.
     */
    private Paint createFillPaint() {
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAlpha(fillAlpha);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        return fillPaint;
    }

    /**
     * A 1-pixel dark grey outline, used for the selection frame and its handles.
     */
    public Paint createFramePaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.DKGRAY);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * Returns a new Paint on each call, built from the stored fill fields.
     */
    public Paint getFillPaint() {
        return createFillPaint();
    }

    public Paint getFramePaint() {
        if (framePaint == null) {
            framePaint = createFramePaint();
        }
        return framePaint;
    }

    @Override
    public Object clone() {
        QhShapeBase shapeBase = null;
        try {
            shapeBase = (QhShapeBase)super.clone();
            //由于RectF无法clone，也可能没有值，不能直接赋值，因此new一个新的对象
            if (Bound != null) {
                shapeBase.Bound = new RectF(Bound.left, Bound.top, Bound.right, Bound.bottom);
            }
            if (Frame != null) {
                shapeBase.Frame = new RectF(Frame.left, Frame.top, Frame.right, Frame.bottom);
            }
            shapeBase.anchors = shapeBase.getClonedAnchors();
            shapeBase.matrixAnchors = shapeBase.createMatrixAnchor(shapeBase.anchors);
            shapeBase.paint = shapeBase.getClonedPaint();
            shapeBase.fillPaint = shapeBase.createFillPaint();
            shapeBase.framePaint = shapeBase.createFramePaint();
            shapeBase.pressures = shapeBase.getClonedPressures();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the catch
            // exists only to satisfy the checked signature.
            throw sneakyThrow(e);
        }
        return shapeBase;
    }

    /**
     * 不声明受检异常，直接抛出原异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, and T is inferred as an unchecked type at the
        // call site, so no throws clause is needed. The return type lets callers write throw.
        throw (T) thrown;
    }

    /**
     * 添加拖动控制点
     */
    public void AddAchor(PointF pt) {
        // The anchor is appended in source coordinates. A cached matrixAnchors list is not
        // rebuilt.
        QhAnchor anchor = new QhAnchor(pt);
        anchors.add(anchor);
    }

    public void AddAchor(PointF pt, boolean canMove) {
        QhAnchor anchor = new QhAnchor(pt, canMove);
        anchors.add(anchor);
    }

    /**
     * The touch point is first rotated back by -Angle about the frame centre, so it can be
     * compared with the unrotated edges. The edges that the handle controls are then replaced.
     * Indices follow GetFrameAnchors: for example, with frame (0,0,100,50), no angle, index 4 and
     * p.x 150, the frame becomes (0,0,150,50). Index 8 and any other value leave the frame
     * unchanged.
     */
    public void ChangeFrameAnchor(int index, PointF p) {
        Matrix matrix = new Matrix();
        matrix.postRotate(
                - Angle,
                getFrame().centerX(),
                getFrame().centerY());
        p = ShapeUtils.parsePoint(matrix, p);

        switch (index) {
            case 0:
                setFrame(ShapeUtils.CreateRectF(p, new PointF(getFrame().right, getFrame().bottom)));
                break;
            case 1:
                setFrame(ShapeUtils.CreateRectF(new PointF(getFrame().left, p.y), new PointF(getFrame().right, getFrame().bottom)));
                break;
            case 2:
                setFrame(ShapeUtils.CreateRectF(new PointF(getFrame().left, p.y), new PointF(p.x, getFrame().bottom)));
                break;
            case 3:
                setFrame(ShapeUtils.CreateRectF(new PointF(p.x, getFrame().top), new PointF(getFrame().right, getFrame().bottom)));
                break;
            case 4:
                setFrame(ShapeUtils.CreateRectF(new PointF(getFrame().left, getFrame().top), new PointF(p.x, getFrame().bottom)));
                break;
            case 5:
                setFrame(ShapeUtils.CreateRectF(new PointF(p.x, getFrame().top), new PointF(getFrame().right, p.y)));
                break;
            case 6:
                setFrame(ShapeUtils.CreateRectF(new PointF(getFrame().left, getFrame().top), new PointF(getFrame().right, p.y)));
                break;
            case 7:
                setFrame(ShapeUtils.CreateRectF(new PointF(getFrame().left, getFrame().top), p));
                break;
        }
    }

    /**
     * The board argument is not used; only the editing flag is set.
     */
    public void BeginEdit(IDrawable board) {
        isEditing = true;
    }

    /**
     * Also clears selection and any pending transform, so the next TouchMove does nothing.
     */
    public void EndEdit(IDrawable board){
        isEditing = false;
        isSelecteMode = false;
        TransType = QhTransformType.None;
    }

    /**
     * The unrotated frame is mapped through a rotation by Angle about its centre using
     * ShapeUtils.parseRectF.
     */
    public RectF GetDrawRect() {
        RectF rect = getFrame();
        Matrix matrix = new Matrix();
        matrix.postRotate(Angle,
                getFrame().centerX(),
                getFrame().centerY());
        rect = ShapeUtils.parseRectF(matrix, rect);
        return rect;
    }

    /**
     * 显示外框的锚点
     */
    public List<QhAnchor> GetFrameAnchors() {
        // Order: 0 top-left, 1 top-middle, 2 top-right, 3 left-middle, 4 right-middle, 5
        // bottom-left, 6 bottom-middle, 7 bottom-right, 8 rotation handle 100 units above
        // top-middle. For example, frame (10,20,110,80) puts handle 8 at (60,-80). The points are
        // unrotated.
        List<QhAnchor> anchors = new ArrayList<QhAnchor>();
        //增加8个缩放控制点和1个旋转控制点
        anchors.add(new QhAnchor(getFrame().left, getFrame().top));
        anchors.add(new QhAnchor(getFrame().left + getFrame().width() / 2, getFrame().top));
        anchors.add(new QhAnchor(getFrame().left + getFrame().width(), getFrame().top));
        anchors.add(new QhAnchor(getFrame().left, getFrame().top + getFrame().height() / 2));
        anchors.add(new QhAnchor(getFrame().left + getFrame().width(), getFrame().top + getFrame().height() / 2));
        anchors.add(new QhAnchor(getFrame().left, getFrame().top + getFrame().height()));
        anchors.add(new QhAnchor(getFrame().left + getFrame().width() / 2, getFrame().top + getFrame().height()));
        anchors.add(new QhAnchor(getFrame().left + getFrame().width(), getFrame().top + getFrame().height()));
        anchors.add(new QhAnchor(getFrame().left + getFrame().width() / 2, getFrame().top - 100));
        return anchors;
    }

    /**
     * The steps run in this order: scale from Bound's size to Frame's size, translate to the
     * frame's top-left, then rotate about the frame centre. Bound's own left and top are not
     * subtracted. For example, Bound width 50 and Frame (100,100,200,200) give an x scale of 2, so
     * anchor (10,0) maps to (120,100) before rotation. Without a frame or bound, the input list is
     * returned unchanged.
     */
    public List<QhAnchor> createMatrixAnchor(List<QhAnchor> anchors){
        Matrix matrix = new Matrix();
        if (getFrame() != null && Bound != null) {
            matrix.postScale(getFrame().width() / Bound.width(),
                    getFrame().height() / Bound.height());
            matrix.postTranslate(getFrame().left, getFrame().top);
            matrix.postRotate(Angle, getFrame().centerX(), getFrame().centerY());
            anchors = ShapeUtils.parseAnchors(matrix, anchors);
        } else {
            Log.i("getMatrixAnchors Error", "getFrame is null");
        }
        return anchors;
    }

    public List<QhAnchor> getMatrixAnchors() {
        if (matrixAnchors == null) {
            matrixAnchors = createMatrixAnchor(anchors);
        }
        return matrixAnchors;
    }

    /**
     * Same mapping without the rotation, with scaleX and scaleY multiplied into the scale. Passing
     * 1 and 1 gives the unrotated form of createMatrixAnchor.
     */
    public List<QhAnchor> getMatrixAnchorsWithOutRotate(float scaleX, float scaleY) {
        List<QhAnchor> anchors = this.anchors;
        Matrix matrix = new Matrix();
        if (getFrame() != null && Bound != null) {
            matrix.postScale(getFrame().width() * scaleX / Bound.width(),
                    getFrame().height() * scaleY / Bound.height());
            matrix.postTranslate(getFrame().left, getFrame().top);
            anchors = ShapeUtils.parseAnchors(matrix, anchors);
        } else {
            Log.i("getMatrixAnchors Error", "getFrame is null");
        }
        return anchors;
    }


    /**
     * The frame is offset in place, so setFrame receives the same object.
     */
    public void Move(float movex, float movey) {
        RectF rect = getFrame();
        rect.offset(movex, movey);
        setFrame(rect);
    }

    /**
     * Records the start point, so the first TouchMove delta is measured from here.
     */
    public boolean TouchDown(PointF pt) {
        MouselastPoint = pt;
        return false;
    }

    public boolean TouchMove(PointF pt) {
        boolean ret = false;
        if (TransType == QhTransformType.Anchor) {
            //移动某个控制点
            anchors.get(ActiveAnchor).X = pt.x;
            anchors.get(ActiveAnchor).Y = pt.y;
            ret = true;
        } else if (TransType == QhTransformType.Move) {
            Move(pt.x - MouselastPoint.x, pt.y - MouselastPoint.y);
            ret = true;
        } else if (TransType == QhTransformType.Scale) {
            // Text shapes return true without resizing and without updating MouselastPoint.
            if(this instanceof QhTextView){
                //文本无法改变大小
                return true;
            }else {
                ChangeFrameAnchor(ActiveFrameAnchor, pt);
                ret = true;
            }
        } else if (TransType == QhTransformType.Rotate) {
            // The angle is measured from the frame centre to the touch point via ShapeUtils.
            Angle = ShapeUtils.getRotationBetweenLines(getFrame().centerX(),
                    getFrame().centerY(),
                    pt.x,
                    pt.y);
            ret = true;
        }
        // Updated after every move, so Move applies incremental deltas.
        MouselastPoint = pt;
        return ret;
    }

    public boolean TouchUp(PointF pt) {
        TransType = QhTransformType.None;
        return false;
    }

    /**
     * 是否可以改变形状的大小
     */
    public boolean canChangeFrame() {
        return true;
    }

    public boolean isIntersect(RectF rect) {
        return isIntersect(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Strict overlap test on the unrotated frame, so shared edges do not count. For example, frame
     * (0,0,10,10) against (10,0,20,10) fails because 10 < 10 is false.
     */
    public boolean isIntersect(float left, float top, float right, float bottom) {
        RectF frame = getFrame();
        return frame.left < right && left < frame.right && frame.top < bottom && top < frame.bottom;
    }

    /**
     * 判断点是否在该形状内，主要用于选取操作
     */
    public boolean includePoint(PointF pt) {
        // A hit is a point inside the rotated frame bounds or within 26 units of the rotated
        // rotation handle. While editing, it also chooses the transform: Move by default, then
        // Scale or Rotate if a frame handle is within 26, else Anchor if a movable anchor is
        // within 10. Frame handles take priority over anchors.
        boolean isIncludePT = false;
        if (getFrame() != null) {

            Matrix matrix = new Matrix();
            matrix.setRotate(
                    Angle,
                    getFrame().centerX(),
                    getFrame().centerY());
            List<QhAnchor> frameAnchors = ShapeUtils.parseAnchors(matrix, GetFrameAnchors());

            matrix.reset();
            matrix.postRotate(
                    Angle,
                    getFrame().centerX(),
                    getFrame().centerY());
            RectF rect = ShapeUtils.parseRectF(matrix, getFrame());

            matrix = new Matrix();
            matrix.postRotate(Angle,
                    getFrame().centerX(),
                    getFrame().centerY());
            rect = ShapeUtils.parseRectF(matrix, getFrame());
            int radius = 26;
            RectF rotateArea = new RectF(frameAnchors.get(8).X - radius, frameAnchors.get(8).Y - radius, frameAnchors.get(8).X + radius, frameAnchors.get(8).Y + radius);
            isIncludePT = rect.contains(pt.x,pt.y) || rotateArea.contains(pt.x,pt.y);
            // Outside edit mode the hit is still reported, but TransType is left unchanged.
            if (isIncludePT && isEditing) {
                TransType = QhTransformType.Move;

                //判断并监测点击点是否是外框的控制点
                for (int i = 0; canChangeFrame() && i < frameAnchors.size(); i++) {
                    QhAnchor anchor = frameAnchors.get(i);
                    radius = 26;
                    RectF areaRect = new RectF(anchor.X - radius, anchor.Y - radius, anchor.X + radius, anchor.Y + radius);
                    if (areaRect.contains(pt.x, pt.y)) {
                        if (i == 8) {
                            TransType = QhTransformType.Rotate;
                        } else {
                            TransType = QhTransformType.Scale;
                        }
                        ActiveFrameAnchor = i;
                        break;
                    }

                }
                if (TransType == QhTransformType.Move) {
                    // This matrix holds only the rotation, so anchors are compared with the
                    // rotation applied but without the frame scale or offset.
                    List<QhAnchor> anchors = ShapeUtils.parseAnchors(matrix, this.anchors);
                    for (int i = 0; i < anchors.size(); i++) {
                        //判断并只能监测控制点之外的点击点
                        if (anchors.get(i).CanMove) {
                            radius = 10;
                            RectF areaRect = new RectF(anchors.get(i).X - radius, anchors.get(i).Y - radius, anchors.get(i).X + radius, anchors.get(i).Y + radius);
                            if (areaRect.contains(pt.x, pt.y)) {
                                TransType = QhTransformType.Anchor;
                                ActiveAnchor = i;
                                break;
                            }
                        }
                    }
                }

            }


        }
        return isIncludePT;
    }


    /**
     * createFillPaint reads fillColor, so fill paints built later use the new value.
     */
    public void setFillColor(int value) {
        fillColor = value;
        getFillPaint().setColor(value);
    }

    public void setFillAlpha(int value) {
        fillAlpha = value;
        getFillPaint().setAlpha(value);
    }


    public void setBoardMove(float movex, float movey) {
        moveXOfBoard = movex;
        moveYOfBoard = movey;
    }

    public void setBoardScale(float scale) {
        scaleOfBoard = scale;
    }



    /**
     * getPaint and getClonedPaint read this field, so paints built later carry the new colour.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        getPaint().setColor(color);
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        // The rendered width comes from getRenderStrokeWidth, not from the raw value.
        getPaint().setStrokeWidth(getRenderStrokeWidth());
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
        getPaint().setAlpha(alpha);
    }

    /**
     * A snapshot of the current style; font size is filled in only for text shapes.
     */
    public QhPaintOption getPaintOption() {
        QhPaintOption option = new QhPaintOption();
        option.setFillAlpha(getFillAlpha());
        option.setFillColor(getFillColor());
        option.setStrokeWidth(getStrokeWidth());
        option.setStrokeColor(getStrokeColor());
        option.setStrokeAlpha(getStrokeAlpha());
        if (this instanceof QhTextView) {
            option.setFontSize(((QhTextView) this).getFontSize());
        }
        return option;
    }


    /**
     * Applies each value through its setter, in order: width, colour, alpha, fill colour, fill
     * alpha.
     */
    public void setPaintOption(QhPaintOption paintOption) {
        setStrokeWidth(paintOption.getStrokeWidth());
        setStrokeColor(paintOption.getStrokeColor());
        setStrokeAlpha(paintOption.getStrokeAlpha());
        setFillColor(paintOption.getFillColor());
        setFillAlpha(paintOption.getFillAlpha());
    }

    /**
     * Angle is always set. The centre fields are stored only when the angle is nonzero and both
     * given coordinates are 0.
     */
    public void setRotate(float angle, float rotateX, float rotateY) {
        this.Angle = angle;
        if (angle != 0 && rotateX == 0 && rotateY == 0) {
            this.rotateX = rotateX;
            this.rotateY = rotateY;
        }
    }

    public void setTransformType(QhTransformType transType) {
        TransType = transType;
    }

    public static int getDefaultDuration() {
        return 10;
    }

    /**
     * 用于克隆时，克隆控制点的集合
     */
    public List<QhAnchor> getClonedAnchors() {
        // An anchor whose clone throws is skipped after its stack trace is printed, so the result
        // can be shorter than the source.
        List<QhAnchor> anchorList = new ArrayList<QhAnchor>();
        for (QhAnchor anchor : this.anchors) {
            try {
                anchorList.add((QhAnchor) anchor.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return anchorList;
    }

    /**
     * 用于克隆时，克隆绘制用的画笔
     */
    public Paint getClonedPaint() {
        // Stroke paint built from the current fields, with the width taken from
        // getRenderStrokeWidth.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getRenderStrokeWidth());
        paint.setColor(strokeColor);
        paint.setAlpha(strokeAlpha);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public List<Float> getClonedPressures() {
        List<Float> pressures = new ArrayList<Float>();
        // Float is immutable, so copying the references gives an independent list.
        for (Float pressure : this.pressures) {
            pressures.add(pressure);
        }
        return pressures;
    }

    /**
     * 绘制倍率， 内部保存的图形和绘制后的图形并不一定尺寸相同，需要缩放到绘制尺寸
     */
    public void setScaleForDraw(float scaleX, float scaleY) {
        // Paints read these factors only when they are built, so paints built earlier keep the old
        // width.
        scaleXForDraw = scaleX;
        scaleYForDraw = scaleY;
    }

    public void setScale() {

    }

    /**
     * 缩放到实际绘制的缩放比例
     */
    public float getScaledX(float x) {
        return x * scaleXForDraw;
    }

    public float getScaledY(float y) {
        return y * scaleYForDraw;
    }

    /**
     * 计算缩放到绘制尺寸下，描边大小
     */
    protected float getRenderStrokeWidth() {
        // Only the Y factor is used; for example, width 1.5 with a Y factor of 2 gives 3.
        return strokeWidth*scaleYForDraw;
    }

    /**
     * 计算缩放到绘制尺寸下，形状外包矩形
     */
    public RectF getScaledFrame() {
        return getScaledFrame(getFrame());
    }

    /**
     * Returns a new rect with each edge scaled; for example, (10,20,30,40) with factors 2 and 3
     * gives (20,60,60,120).
     */
    public RectF getScaledFrame(RectF rect) {
        return new RectF(getScaledX(rect.left), getScaledY(rect.top), getScaledX(rect.right), getScaledY(rect.bottom));
    }

    /**
     * The base version writes nothing to the document.
     */
    public void toSvg(SvgDocument svgDocument, int width, int height) {}

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isGenerating() {
        return isGenerating;
    }

    public void setGenerating(boolean generating) {
        isGenerating = generating;
    }

    protected float toFixed2(float f) {
        // Rounds to two decimals; for example, 3.14159 becomes 314.159, rounds to 314, and gives
        // 3.14.
        return (float)Math.round(f * 100) / 100;
    }
}
