package me.kareluo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the pop menu library's bubble (written from its callers): a frame that draws a
 * rounded dark bubble behind its children, with an arrow on the bottom edge at the x offset that
 * setOffset gives.
 */
public class PopLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrow;
    private int offset = -1;

    public PopLayout(Context context) {
        this(context, null);
    }

    public PopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.argb(0xE0, 0x33, 0x33, 0x33));
        arrow = 8 * getResources().getDisplayMetrics().density;
        setPadding(0, 0, 0, (int) arrow);
    }

    /**
     * x of the arrow tip in pixels; it is kept inside the bubble.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float bottom = getHeight() - arrow;
        canvas.drawRoundRect(new RectF(0, 0, w, bottom), arrow, arrow, paint);
        float x = offset < 0 ? w / 2 : Math.max(2 * arrow, Math.min(offset, w - 2 * arrow));
        Path path = new Path();
        path.moveTo(x - arrow, bottom);
        path.lineTo(x, getHeight());
        path.lineTo(x + arrow, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
