/*
 * Manages a single text shape while the user types on the drawing. The first touch-down creates
 * the text shape at the touch point, registers it with the base tool and starts editing. Later
 * touches reuse that same shape until EndDraw finishes the edit and clears it, so the next
 * touch-down starts a new text.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;

import java.util.List;

public class QhTextViewTool extends QhDrawToolBase {

	/**
	 * The text being edited; it is null before the first touch-down and after EndDraw.
	 */
	private QhTextView currentShape = null;

	public QhTextViewTool(List<QhShapeBase> shapeList, IDrawable drawing) {
		super(DrawToolType.Text, shapeList, drawing);
	}

	/**
	 * Ends editing on the current shape, if there is one, and always clears it, so the next
	 * TouchDown creates a new text shape.
	 */
	public void EndDraw(IDrawable drawing) {
		if (currentShape != null) {
			currentShape.EndEdit(drawing);
		}
		currentShape = null;
	}

	@Override
	public void TouchDown(PointF point, float pressure) {
		// A text shape is created only when none is open, so further taps while typing do not
		// start a second text.
		if (currentShape == null) {
			currentShape = new QhTextView("", drawing.getDensityDpi());
			currentShape.setPaintOption(drawing.getPaintOptions());
			currentShape.setFontSize(drawing.getPaintOptions().getFontSize());
			// The frame starts with zero width at the touch point and is one text line high, e.g.
			// a touch at (40, 60) with a text height of 20 gives (40, 60, 40, 80).
			currentShape.setFrame(new RectF(point.x, point.y, point.x,
					point.y + currentShape.getTextHeight()));
			BeginGenerate(currentShape);
			currentShape.BeginEdit(drawing);
			Invalidate(currentShape);
		}
		super.TouchDown(point, pressure);
	}

	@Override
	public void TouchMove(PointF point, float pressure) {
		super.TouchMove(point, pressure);
	}

	/**
	 * Records nothing: the text is still being typed, and the board records it for undo once the
	 * typing ends (or drops it when empty).
	 */
	@Override
	public void TouchUp(PointF point, float pressure) {
	}

	/**
	 * Returns null when no text is being edited.
	 */
	public QhTextView getCurrentShape() {
		return currentShape;
	}
}
