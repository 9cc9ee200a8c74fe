/*
 * Static helpers for shape geometry: building a normalized rectangle, fitting an image into a
 * 500-pixel box, converting anchors to and from flat coordinate arrays, finding the clockwise
 * angle of a touch point around a centre, and mapping anchors, points and rectangles through a
 * Matrix. The matrix helpers flatten their input, map it, and rebuild new objects, so the caller's
 * objects are never changed.
 */
package com.melnoto.svgdraw.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.shapes.QhAnchor;

import java.util.ArrayList;
import java.util.List;

public class ShapeUtils {

	/**
	 * Orders the coordinates, so the two corners can be given in any order, e.g. (30, 10) and (5,
	 * 20) give (5, 10, 30, 20).
	 */
	public static RectF CreateRectF(PointF point1, PointF point2) {
		return new RectF(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y),
				Math.max(point1.x, point2.x), Math.max(point1.y, point2.y));
	}
	
	/**
	 * Returns the image size unchanged when both sides are at most 500, and otherwise scales the
	 * longer side to 500 and keeps the aspect ratio, e.g. 1000×600 becomes 500×300 and 300×900
	 * becomes 166×500 (the result is cut to an int).
	 */
	public static RectF GetPictureRect(int imageWidth, int imageHeight){
		if(imageWidth <= 500 && imageHeight <= 500){
			return new RectF(0, 0, imageWidth, imageHeight);
		}
		else if (imageWidth > imageHeight){
			return new RectF(0, 0, 500, (int)(imageHeight*500.0f*1.0f/imageWidth*1.0f));
		}else {
			return new RectF(0, 0, (int)(imageWidth*500.0f*1.0f/imageHeight*1.0f), 500);
		}
	}

	/**
	 * Flattens the anchors into x, y pairs in list order, so anchor i sits at indexes 2i and 2i+1.
	 */
	public static float[] anchorsToArr(List<QhAnchor> anchors) {
		List<Float> fArr = new ArrayList<Float>();
		for (QhAnchor a : anchors) {
			fArr.add(a.X);
			fArr.add(a.Y);
		}
		float[] result = new float[fArr.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = fArr.get(i);
		}
		return result;
	}

	/**
	 * Reads the array two values at a time as x, y, the reverse of anchorsToArr.
	 */
	public static List<QhAnchor> arrToAnchors(float[] fArr) {
		List<QhAnchor> anchors = new ArrayList<QhAnchor>();
		for (int i = 0; i < fArr.length; i += 2) {
			anchors.add(new QhAnchor(fArr[i], fArr[i + 1]));
		}
		return anchors;
	}

	// 计算相对竖直向上方向的顺时针旋转角度
	public static int getRotationBetweenLines(float centerX, float centerY, float xInView, float yInView) {
		
		// Stays 0 when the touch point equals the centre, because none of the branches below
		// match.
		double rotate = 0;
		
		// k1 is the slope of the horizontal through the centre, 0, so tmpDegree becomes
		// the acute angle between the touch line and the horizontal.
		double k1 = 0;
		double k2 = (double) (yInView - centerY) / (xInView - centerX);
		double tmpDegree = Math.atan(Math.abs(k1 - k2) / (k1 * k2 + 1)) / Math.PI * 180;
		
		// tmpDegree is measured from the horizontal, so the angle from straight up is 90 minus it
		// on the right side and 270 plus or minus it on the left; e.g. a point up and to the right
		// at 30° above the horizontal gives 60.
		if (xInView > centerX && yInView < centerY) { // 右上
			rotate = 90 - tmpDegree;
		} else if (xInView > centerX && yInView > centerY) // 右下
			rotate = 90 + tmpDegree;
		else if (xInView < centerX && yInView > centerY) { // 左下
			rotate = 270 - tmpDegree;
		} else if (xInView < centerX && yInView < centerY) { // 左上
			rotate = 270 + tmpDegree;
		} else if (xInView == centerX && yInView < centerY)
			rotate = 0;
		else if (xInView == centerX && yInView > centerY)
			rotate = 180;
		else if (yInView == centerY)
			rotate = xInView > centerX ? 90 : 270;
		// The result runs from 0 to below 360 and is cut to a whole degree.
		return (int) rotate;
	}

	/**
	 * Returns new anchors mapped by the matrix, copying each CanMove flag by index, which relies
	 * on arrToAnchors keeping the input order.
	 */
	public static List<QhAnchor> parseAnchors(Matrix m, List<QhAnchor> anchors){
		float[] f = ShapeUtils.anchorsToArr(anchors);
		m.mapPoints(f);
		List<QhAnchor> list = ShapeUtils.arrToAnchors(f);
		for (int i = 0; i < list.size(); i++) list.get(i).CanMove = anchors.get(i).CanMove;
		return list;
	}

	public static PointF parsePoint(Matrix m, PointF point){
		float f[] = { point.x, point.y};
		m.mapPoints(f);
		return new PointF(f[0], f[1]);
	}
	
	/**
	 * mapRect stores the bounding box of the mapped corners in rect, so under a rotation the
	 * result can be larger than the source.
	 */
	public static RectF parseRectF(Matrix m, RectF frame){
		RectF rect = new RectF(frame.left, frame.top, frame.right, frame.bottom);
		m.mapRect(rect, frame);
		return rect;
	}

}
