/*
 * Lets shapes and tools drive the board without holding its view. Repaints, reports of a shape
 * starting, ending or being removed, the text box and menu, paint options, density and the two
 * point conversions all go through this one interface.
 */
package com.melnoto.svgdraw.interfaces;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.QhPaintOption;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;

/**
 * The drawing board as the tools and shapes see it. Points are in view box units.
 */
public interface IDrawable {
    /** Paints the shape into the board's buffer and ends its editing. */
    void save(QhShapeBase shape);

    void invalidate();

    void invalidate(RectF rect);

    void onDrawStarted(QhShapeBase shape);

    void onDrawEnded(QhShapeBase shape);

    void onRemoveShape(QhShapeBase shape);

    void reDraw();

    QhPaintOption getPaintOptions();

    void closePopMenu();

    void togglePopMenu();

    void endEdit();

    int getDensityDpi();

    /** Shows a text box over the text shape's frame. */
    void showTextBox(QhTextView textView, String text);

    /** Hides the text box and returns the typed text. */
    String hideTextBox();

    PointF toViewBoxPoint(PointF pt);

    PointF toDrawBoardPoint(PointF pt);
}
