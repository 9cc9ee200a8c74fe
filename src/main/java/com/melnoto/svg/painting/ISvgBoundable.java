/*
 * Exposes an element's bounding rectangle, location, size, and its width and height as floats.
 */
package com.melnoto.svg.painting;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

public interface ISvgBoundable {

	public RectF getBounds();

	public PointF getLocation();

	@TargetApi(21)
	public SizeF getSize();

	public float height();

	public float width();

}
