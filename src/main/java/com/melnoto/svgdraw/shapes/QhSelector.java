/*
 * Draws the base shape, then outlines its scaled frame with a 2-pixel dark gray dashed rectangle
 * over it, marking the selected area.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class QhSelector extends QhShapeBase{
	@Override
	public void Draw(Canvas canvas)
	{
		super.Draw(canvas);
		Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setPathEffect(new DashPathEffect(new float[]{2, 2,2, 2}, 0));
		canvas.drawRect(getScaledFrame(),paint);
	}
	

}
