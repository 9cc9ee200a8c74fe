/*
 * Draws a block of possibly multi-line text at a shape's frame and writes it out as an SVG text
 * element. While the shape is being generated, BeginEdit hands the text to the drawable's text
 * box, and Draw and DrawFrame paint nothing. EndEdit then reads the edited text back, refits the
 * frame and leaves generating mode. The frame keeps its top-left corner. Its width comes from the
 * longest line and its height from one line's height times the line count, recomputed whenever the
 * text or font size changes.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.painting.SvgColourServer;
import com.melnoto.svg.text.SvgText;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgScale;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;
import com.melnoto.svgdraw.interfaces.IDrawable;

import java.util.List;

public class QhTextView extends QhShapeBase {
    /**
     * The drawable passed to BeginEdit, kept until EndEdit clears it; TouchMove only checks it for
     * null.
     */
    protected IDrawable currentDrawing = null;
    protected boolean isShowingTextBox = false;
    /**
     * Extra scale applied to the canvas in Draw after positioning; setScale changes it without
     * touching the frame.
     */
    protected float scaleX = 1f, scaleY = 1f;
    private String text;
    private int dpi = 480;
    private int fontSize = 16;

    public QhTextView(String text, int dpi) {
        this.text = text;
        this.dpi = dpi;
    }

    /**
     * Picks the longest line by character count, keeping the first of equal length, so "ab\ncde"
     * gives "cde". Empty text gives "" because split returns one empty element.
     */
    private String getMaxLineText(String text) {
        String max = "";

        for (String line : text.split("\\n")) {
            max = line.length() > max.length() ? line : max;
        }

        return max;
    }

    private void resetFrame() {
        // With no frame yet nothing is resized; an existing frame keeps its left and top, and only
        // its right and bottom move.
        if (getFrame() != null) {
            TextPaint tPaint = new TextPaint();
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setTextSize(fontSize);
            float width = tPaint.measureText(getMaxLineText(text));

            float height = tPaint.getFontMetrics().bottom - tPaint.getFontMetrics().top;
            // String.split drops trailing empty strings, so "a\n" counts as one line.
            int lineCount = text.split("\\n").length;

            setFrame(new RectF(getFrame().left, getFrame().top, getFrame().left + width, getFrame().top + height * lineCount));
        }
    }

    public void BeginEdit(IDrawable drawable) {
        // The base class is told first; only a shape still being generated opens the text box,
        // prefilled with the current text.
        super.BeginEdit(drawable);
        if (isGenerating) {
            drawable.showTextBox(this, text);
            isShowingTextBox = true;
        }
        currentDrawing = drawable;
    }

    @Override
    public void Draw(Canvas canvas) {
        if (isGenerating) {
            return;
        }
        TextPaint mPaint = getTextPaint();

        canvas.save();
        if ((rotateX != 0) && (rotateY != 0)) {
            canvas.rotate(this.Angle, getScaledFrame().centerX(), getScaledFrame().centerY());
        }
        canvas.translate(getScaledFrame().left, getScaledFrame().top);
        if ((rotateX == 0) && (rotateY == 0)) {
            canvas.rotate(this.Angle, 0, 0);
        }
        canvas.scale(scaleX, scaleY);

        // StaticLayout wraps at the given width, so the layout is made 5 pixels wider than the
        // longest line as measured with the same paint.
        int width = (int) mPaint.measureText(getMaxLineText(text));
        StaticLayout layout = new StaticLayout(text, mPaint, width + 5, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        layout.draw(canvas);

        // Restored before the base class draws, so its output is not rotated or scaled with the
        // text.
        canvas.restore();

        super.Draw(canvas);
    }

    @Override
    protected void DrawFrame(Canvas canvas) {
        if (isGenerating) {
            return;
        }
        if (!isSelecteMode) {
            return;
        }
        Paint mPaint = getFramePaint();
        mPaint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 0));

        RectF drawRect = getScaledFrame();


        canvas.save();

        // The box, the line and the handle are all turned about the frame's centre.
        canvas.rotate(this.Angle, drawRect.centerX(), drawRect.centerY());

        canvas.drawRect(drawRect, mPaint);

        List<QhAnchor> frameAnchors = this.GetFrameAnchors();

        // Line from frame anchor 1 to just below the rotation handle (anchor 8)
        Path path = new Path();
        // Indices 1 and 8 are read, so the frame needs at least nine anchors.
        path.moveTo(getScaledX(frameAnchors.get(1).X), getScaledY(frameAnchors.get(1).Y));
        path.lineTo(getScaledX(frameAnchors.get(8).X), getScaledY(frameAnchors.get(8).Y) + 16);

        canvas.drawPath(path, mPaint);

        // Only anchor 8 gets a circle. Its radius of 16 matches the 16 added to the line's end
        // above, so the line stops on the circle's lower edge.
        for (int i = 0; i < frameAnchors.size(); i++) {
            QhAnchor anchor = frameAnchors.get(i);
            if (i == 8) {
                canvas.drawCircle(getScaledX(anchor.X), getScaledY(anchor.Y), 16, mPaint);
            }
        }

        canvas.restore();
    }

    public void EndEdit(IDrawable drawable) {
        // The frame is refitted to the new text before generating mode ends.
        if (isGenerating) {
            text = drawable.hideTextBox();
            resetFrame();
            isShowingTextBox = false;
            setGenerating(false);
        } else {
            super.EndEdit(drawable);
        }
        currentDrawing = null;
    }

    @Override
    public boolean TouchDown(PointF anchor) {
        return super.TouchDown(anchor);
    }

    @Override
    public boolean TouchMove(PointF anchor) {
        if ((isEditing) && (TransType != QhShapeBase.QhTransformType.None) && (currentDrawing != null)) {
            isShowingTextBox = false;
        }
        // Scale drags become moves, so the text's size changes only through setFontSize or
        // setScale.
        if (TransType == QhShapeBase.QhTransformType.Scale) {
            TransType = QhShapeBase.QhTransformType.Move;
        }
        return super.TouchMove(anchor);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    /**
     * Integer share of the duration per character: a duration of 1000 over "hello" gives 200. The
     * value is cached only once it is nonzero, so a duration shorter than the text gives 0 and is
     * worked out again on each call.
     */
    @Override
    public int getAvgPointTime() {
        // Empty text has no characters to share the duration, so it stays 0.
        if (avgPointTime == 0 && text.length() > 0)
            avgPointTime = getDuration() / text.length();
        return avgPointTime;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getText() {
        return this.text;
    }

    public float getTextHeight() {
        TextPaint mPaint = new TextPaint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(fontSize);
        return mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
    }

    public TextPaint getTextPaint() {
        TextPaint mPaint = new TextPaint();
        mPaint.setStyle(Paint.Style.FILL);
        // setAlpha after setColor replaces the alpha taken from the colour, so strokeAlpha decides
        // it.
        mPaint.setColor(strokeColor);
        mPaint.setAlpha(strokeAlpha);
        mPaint.setTextSize(fontSize * scaleXForDraw);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        return mPaint;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        resetFrame();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setText(String text) {
        this.text = text;
        resetFrame();
    }

    @Override
    public void toSvg(SvgDocument doc, int width, int height) {
        SvgText svgText = new SvgText(text);
        svgText.setFill(new SvgColourServer(strokeColor));
        svgText.setFillOpacity(strokeAlpha / 255.0f);
        svgText.setFontSize(new SvgUnit(SvgUnit.SvgUnitType.none, fontSize));
        // "before-edge" puts the top of the text at its origin, matching Draw, which lays the text
        // out from the frame's top-left.
        svgText.setAlignmentBaseline("before-edge");
        svgText.setDuration(String.valueOf(duration));
        svgText.setStartTime(String.valueOf(startTime));
        SvgTransformCollection transforms = new SvgTransformCollection();
        SvgTranslate translate;
        SvgScale scale;
        // With a usable Bound the text is offset from it and scaled by frame over Bound size; a
        // 100-wide Bound and a 200-wide frame give an x scale of 2.
        if (Bound == null || Bound.width() <= 0 || Bound.height() <= 0) {
            SvgTranslate translate1 = new SvgTranslate(getFrame().left, getFrame().top);
            transforms.add(translate1);
        } else {
            translate = new SvgTranslate(getFrame().left - Bound.left, getFrame().top - Bound.top);
            transforms.add(translate);
            scale = new SvgScale(getFrame().width() / Bound.width(), getFrame().height() / Bound.height());
            transforms.add(scale);
        }

        if (Angle != 0) {
            // Added last, so in SVG it acts first, in the text's own coordinates, about half the
            // frame's width and height.
            SvgRotate rotate = new SvgRotate(Angle, (getFrame().width() / 2), (getFrame().height() / 2));
            transforms.add(rotate);
        }
        if (transforms.size() > 0) svgText.setTransforms(transforms);
        svgText.setParent(doc);
        doc.getChildren().add(svgText);
    }
}
