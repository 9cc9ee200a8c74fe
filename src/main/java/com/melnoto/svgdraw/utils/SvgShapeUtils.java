/*
 * Converts parsed SVG elements into editable drawing shapes. getFromSvgElement picks a converter
 * by element type; each converter places the shape's frame with the element's translate and scale,
 * and sets its rotation. getFromSvgElement then copies stroke, fill, opacity, start time and
 * duration onto every result except pictures, which get no stroke or fill. Nested SVG documents go
 * through getPictureFromSubSvg, which wraps them as a picture shape. A converter that throws logs
 * the stack trace and returns null instead of a shape.
 */
package com.melnoto.svgdraw.utils;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svg.SvgSource;
import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.SvgElement;
import com.melnoto.svg.SvgUtils;
import com.melnoto.svg.basicshapes.SvgCircle;
import com.melnoto.svg.basicshapes.SvgEllipse;
import com.melnoto.svg.basicshapes.SvgImage;
import com.melnoto.svg.basicshapes.SvgLine;
import com.melnoto.svg.basicshapes.SvgPolygon;
import com.melnoto.svg.basicshapes.SvgRectangle;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPressureList;
import com.melnoto.svg.text.SvgText;
import com.melnoto.svg.transforms.SvgTransformValues;
import com.melnoto.svgdraw.shapes.QhEllipse;
import com.melnoto.svgdraw.shapes.QhLine;
import com.melnoto.svgdraw.shapes.QhPicture;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;
import com.melnoto.svgdraw.shapes.template.QhFreeLine;
import com.melnoto.svgdraw.shapes.template.QhRectangle;
import com.melnoto.svgdraw.shapes.template.QhTriangle;

import java.util.List;

public class SvgShapeUtils {

	/**
	 * Maps the circle's bounding box through the transform, e.g. cx 50, cy 40, r 10 with offset
	 * (5, 5) and scale 2 gives the frame (85, 65, 125, 105).
	 */
	private static QhShapeBase getCircleShape(SvgCircle svgShape, SvgTransformValues transformValues) {
		float cx = svgShape.getCenterX().getValue();
		float cy = svgShape.getCenterY().getValue();
		float r = svgShape.getRadius().getValue();
		QhEllipse ellipse = new QhEllipse();
		ellipse.setFrame(new RectF(
				transformValues.getOffsetX() + (cx - r) * transformValues.getScaleX(),
				transformValues.getOffsetY() + (cy - r) * transformValues.getScaleY(), 
				transformValues.getOffsetX() + (cx + r) * transformValues.getScaleX(),
				transformValues.getOffsetY() + (cy + r) * transformValues.getScaleY()));
		ellipse.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
		
		return ellipse;
	}

	/**
	 * Works like the circle, but with separate radii on the x and y axes.
	 */
	private static QhShapeBase getEllipseShape(SvgEllipse svgShape, SvgTransformValues transformValues) {
		float cx = svgShape.getCenterX().getValue();
		float cy = svgShape.getCenterY().getValue();
		float rx = svgShape.getRadiusX().getValue();
		float ry = svgShape.getRadiusY().getValue();
		
		QhEllipse ellipse = new QhEllipse();
		ellipse.setFrame(new RectF(
				transformValues.getOffsetX() + (cx - rx) * transformValues.getScaleX(),
				transformValues.getOffsetY() + (cy - ry) * transformValues.getScaleY(), 
				transformValues.getOffsetX() + (cx + rx) * transformValues.getScaleX(),
				transformValues.getOffsetY() + (cy + ry) * transformValues.getScaleY()));
		ellipse.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
		
		return ellipse;
	}

	/**
	 * The anchors are added untransformed, so the frame's size at that point is the path's own
	 * size. Bound keeps that size at the origin, and the frame is then moved to the offset and
	 * scaled, e.g. a 40×20 path with scale 2 gets an 80×40 frame.
	 */
	private static QhShapeBase getFreeLineFromPath(SvgTransformValues transformValues, List<PointF> pointList, SvgPressureList pressureList){
		QhFreeLine freeLine = new QhFreeLine();
		for (PointF p : pointList) {
			freeLine.AddAchor(new PointF(p.x, p.y));
		}
		freeLine.Bound = new RectF(0, 0, freeLine.getFrame().width(), freeLine.getFrame().height());
		freeLine.setFrame(new RectF(
				transformValues.getOffsetX(), transformValues.getOffsetY(), 
				transformValues.getOffsetX() + freeLine.Bound.width() * transformValues.getScaleX(),
				transformValues.getOffsetY() + freeLine.Bound.height() * transformValues.getScaleY()));
		freeLine.setPressureList(pressureList.getPressure());
		freeLine.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
		
		return freeLine;
	}

	/**
	 * Polygon points are a flat list of numbers read as x, y pairs; a trailing odd value is
	 * skipped.
	 */
	private static QhShapeBase getFreeLineFromPolygon(SvgPolygon svgShape, SvgTransformValues transformValues){
		QhFreeLine freeLine = new QhFreeLine();
		int len = svgShape.getPoints().size();
		for(int i = 0; i < len; i+=2){
			if(i+1 < len)
				freeLine.AddAchor(new PointF(
						svgShape.getPoints().get(i).getValue(), 
						svgShape.getPoints().get(i+1).getValue()));
		}
		// Here Bound is the point extent divided by the scale and cut to an int, while the frame
		// keeps the unscaled extent and is only moved to the offset.
		freeLine.Bound = new RectF(0, 0, (int)(freeLine.getFrame().width() * 1.0f / transformValues.getScaleX()), 
				(int)(freeLine.getFrame().height() * 1.0f / transformValues.getScaleY()));
		freeLine.setFrame(new RectF(
				transformValues.getOffsetX(), transformValues.getOffsetY(), 
				transformValues.getOffsetX() + freeLine.getFrame().width(), 
				transformValues.getOffsetY() + freeLine.getFrame().height()));
		freeLine.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
		
		return freeLine;
	}

	/**
	 * Returns null for element types not handled below, and for shapes not converted (a
	 * four-value polygon) or failing to convert, before any styling is applied.
	 */
	public static QhShapeBase getFromSvgElement(int screenDpi, SvgElement svgShape) {
		// Stays null for element types not matched below, which the final else returns at once.
		QhShapeBase shape = null;

		// The transforms are reduced to one offset, scale and rotation that every converter below
		// uses.
		SvgTransformValues transformValues = SvgUtils.getTransformValues(svgShape.getTransforms());

		if (svgShape instanceof SvgCircle) {
			/* 圆形 */
			shape = getCircleShape((SvgCircle) svgShape, transformValues);
		} else if (svgShape instanceof SvgEllipse) {
			/* 椭圆 */
			shape = getEllipseShape((SvgEllipse) svgShape, transformValues);
		} else if (svgShape instanceof SvgRectangle) {
			/* 矩形 */
			shape = getRectangleShape(
					((SvgRectangle) svgShape).getWidth().getValue(),
					((SvgRectangle) svgShape).getHeight().getValue(),
					transformValues);
		} else if (svgShape instanceof SvgPolygon) {
			/* 多边形 */
			SvgPolygon polygon = (SvgPolygon)svgShape;
			// Four numbers make only two points, and such a polygon gets no shape.
			if(polygon.getPoints().size() == 4){ // 不转换
				shape = null;
			}else{ // 转换为自由线
				shape = getFreeLineFromPolygon(polygon, transformValues);
			}
		} else if (svgShape instanceof SvgLine) {
			/* 直线 */
			SvgLine line = (SvgLine) svgShape;
			PointF start = new PointF(
					line.getStartX().getValue(), line.getStartY().getValue());
			PointF end = new PointF(
					line.getEndX().getValue(), line.getEndY().getValue());
			shape = new QhLine(start, end, true);
			shape.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
		} else if (svgShape instanceof SvgPath) {
			/* 路径 --> 直线、三角形或者自由线 */
			SvgPath svgPath = (SvgPath) svgShape;
			/* 是否闭合 */
			boolean isClose =  SvgUtils.isClosePath(svgPath);
			List<PointF> pointList = SvgUtils.pathToPoints(svgPath);
			
			// A two-point path becomes a line whose ends are mapped through the transform here,
			// unlike the SvgLine branch above, which uses the raw coordinates.
			if(pointList.size() == 2){
				/* 直线 */
				// Placed by the path's translate and scale, e.g. a free line's tap dot.
				PointF start = new PointF(transformValues.getOffsetX() + pointList.get(0).x * transformValues.getScaleX(),
						transformValues.getOffsetY() + pointList.get(0).y * transformValues.getScaleY());
				PointF end = new PointF(transformValues.getOffsetX() + pointList.get(1).x * transformValues.getScaleX(),
						transformValues.getOffsetY() + pointList.get(1).y * transformValues.getScaleY());
				shape = new QhLine(start, end, true);
				shape.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
			}else if (pointList.size() == 4 && isClose) {
				/* 三角形 */
				shape = new QhTriangle();
				// The frame runs from the offset to point 1 scaled and cut to an int, so point 1
				// is taken as the corner opposite the path's start.
				float x1 = pointList.get(1).x;
				float y1 = pointList.get(1).y;
				shape.setFrame(new RectF(
						transformValues.getOffsetX(), transformValues.getOffsetY(),
						transformValues.getOffsetX() + (int)(x1 * transformValues.getScaleX()), 
						transformValues.getOffsetY() + (int)(y1 * transformValues.getScaleY())));
				// The triangle gets the angle on its Angle field as well as through setRotate.
				shape.Angle = transformValues.getAngle();
				shape.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());
			} else {
				/*自由线*/
				shape = getFreeLineFromPath(transformValues, pointList, svgPath.getPressureData());
			}
			
		} else if (svgShape instanceof SvgImage) {
			/*图片*/
			shape = getPicture(transformValues, (SvgImage)svgShape);
		} else if(svgShape instanceof SvgText){
			/*文本*/
			shape = getTextShape((SvgText) svgShape, transformValues, screenDpi);
		}
		else{
			return shape;
		}
		// A shape that was not converted or failed to convert is returned as null, unstyled.
		if (shape == null)
			return null;
		
		// Pictures keep no stroke or fill styling. Text takes its colour from the SVG fill but
		// sets it as the stroke colour. Opacities from 0 to 1 are scaled to 0 to 255, e.g. 0.5
		// gives 127.
		if(!(shape instanceof QhPicture)){
			if (svgShape instanceof SvgText) {
				if (svgShape.getFill() != null)
					shape.setStrokeColor(svgShape.getFill().getColour());
				shape.setStrokeAlpha((int) (svgShape.getFillOpacity() * 255));
			} else {
				shape.setStrokeWidth(svgShape.getStrokeWidth().floatValue(screenDpi));
				if (svgShape.getStroke() != null)
					shape.setStrokeColor(svgShape.getStroke().getColour());
				shape.setStrokeAlpha((int) (svgShape.getStrokeOpacity() * 255));

				if(svgShape.getFill() != null)
					shape.setFillColor(svgShape.getFill().getColour());
				shape.setFillAlpha((int) (svgShape.getFillOpacity() * 255));
			}
		}
		
		// Start time and duration are parsed as whole numbers. These calls sit outside any try, so
		// non-numeric text throws NumberFormatException out of this method.
		if(svgShape.getStartTime() != null)
			shape.setStartTime(Integer.parseInt(svgShape.getStartTime()));
		if(svgShape.getDuration() != null)
			shape.setDuration(Integer.parseInt(svgShape.getDuration()));
		// Shapes built from a file are marked as no longer being drawn.
		shape.setGenerating(false);
		
		return shape;
	}

	private static QhShapeBase getPicture(SvgTransformValues transformValues, SvgImage svgImage){
		QhPicture shape = null;
		try {
			shape = new QhPicture();
			// Bound keeps the image's own size, and the frame is that size scaled and placed at
			// the offset.
			shape.Bound = svgImage.getBounds();
			shape.setFrame(new RectF(
					transformValues.getOffsetX(),
					transformValues.getOffsetY(),
					transformValues.getOffsetX() + shape.Bound.width() * transformValues.getScaleX(),
					transformValues.getOffsetY() + shape.Bound.height() * transformValues.getScaleY()));
			shape.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());

			// The resource id is set only when it is not empty.
			if(svgImage.getResId().length() > 0)
				shape.setResId(svgImage.getResId());
			
		} catch (Exception e) {
			e.printStackTrace();
			shape = null;
		}
		return shape;
	}

	/**
	 * Serializes the nested SVG back to XML and builds a picture from it. Any failure, including a
	 * parent that is not an SvgDocument, is logged and returns null.
	 */
	public static QhPicture getPictureFromSubSvg(int dpi, SvgDocument subSvg, RectF baseRect){
		String xml = subSvg.toString();
		QhPicture picture = null;
		try {
			SvgSource svg = SvgSource.create(xml);
			svg.setText(xml);
			
			SvgTransformValues transformValues = SvgUtils.getTransformValues(subSvg.getTransforms());
			
			// The parent's size is resolved with the base rectangle's width and height passed as
			// the reference lengths, and the child's own width and height are then resolved
			// against that parent size.
			float parentWidth = ((SvgDocument)subSvg.getParent()).getWidth().floatValue(dpi, baseRect.width());
			float parentHeight = ((SvgDocument)subSvg.getParent()).getHeight().floatValue(dpi, baseRect.height());
			
			float relativeLeft = subSvg.getX().floatValue(dpi);
			float relativeTop = subSvg.getY().floatValue(dpi);
			float relativeRight = subSvg.getX().floatValue(dpi) + subSvg.getWidth().floatValue(dpi, parentWidth);
			float relativeBottom = subSvg.getY().floatValue(dpi) + subSvg.getHeight().floatValue(dpi, parentHeight);
			
			// The child's box relative to its parent, e.g. x 10 and width 100 give left 10 and
			// right 110. With offset 0 and scale 2 that box becomes a frame from 20 to 220.
			RectF ubound = new RectF(relativeLeft, relativeTop, relativeRight, relativeBottom);
			RectF frame = new RectF(
					transformValues.getOffsetX() + ubound.left * transformValues.getScaleX(), 
					transformValues.getOffsetY() + ubound.top * transformValues.getScaleY(), 
					transformValues.getOffsetX() + ubound.right * transformValues.getScaleX(), 
					transformValues.getOffsetY() + ubound.bottom * transformValues.getScaleY());
			picture = new QhPicture(svg, frame, dpi);
			picture.Bound = ubound;
			// The angle is stored directly, and no rotation centre is set, unlike the other
			// converters.
			picture.Angle = transformValues.getAngle();
			
			if(subSvg.getStartTime() != null)
				picture.setStartTime(Integer.parseInt(subSvg.getStartTime()));
			if(subSvg.getDuration() != null)
				picture.setDuration(Integer.parseInt(subSvg.getDuration()));
			
		} catch (Exception e) {
			e.printStackTrace();
			picture = null;
		}
		
		return picture;
	}

	/**
	 * The frame starts at the transform offset and spans width and height times the scale. Only
	 * the size is passed in here, so the rectangle's own x and y are not used.
	 */
	private static QhShapeBase getRectangleShape(float width, float height, SvgTransformValues transformValues) {
		QhShapeBase svgRect = new QhRectangle();
		
		svgRect.setFrame(new RectF(
				transformValues.getOffsetX(),
				transformValues.getOffsetY(), 
				transformValues.getOffsetX() + width * transformValues.getScaleX(), 
				transformValues.getOffsetY() + height * transformValues.getScaleY()));
		svgRect.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());

		return svgRect;
	}
	
	private static QhShapeBase getTextShape(SvgText svgShape, SvgTransformValues transformValues,
			int screenDpi) {
		QhTextView textView = null;
		String text = "";
		try	{
			text = svgShape.getText();
			textView = new QhTextView(text, screenDpi);
			// The text frame is always a 100×100 box scaled by the transform, e.g. a scale of 1.5
			// gives 150×150.
			textView.setFrame(new RectF(
					transformValues.getOffsetX(),
					transformValues.getOffsetY(), 
					transformValues.getOffsetX() + transformValues.getScaleX() * 100.0f, 
					transformValues.getOffsetY() + transformValues.getScaleY() * 100.0f));
			textView.setRotate(transformValues.getAngle(), transformValues.getRotateX(), transformValues.getRotateY());

			// Scale and font size are applied only when the element gives a font size, which is
			// cut to an int.
			if(svgShape.getFontsize() != null){
				textView.setScale(transformValues.getScaleX(), transformValues.getScaleY());
				textView.setFontSize((int)svgShape.getFontsize().getValue());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			textView = null;
		}
		return textView;
	}

}
