/*
 * Static helpers that turn SVG transform collections and path segment lists into plain values and
 * point lists. None of them keep any state.
 */
package com.melnoto.svg;

import android.graphics.PointF;
import android.util.Log;

import com.melnoto.svg.paths.SvgClosePathSegment;
import com.melnoto.svg.paths.SvgCubicCurveSegment;
import com.melnoto.svg.paths.SvgLineSegment;
import com.melnoto.svg.paths.SvgMoveToSegment;
import com.melnoto.svg.paths.SvgPath;
import com.melnoto.svg.paths.SvgPathSegment;
import com.melnoto.svg.paths.SvgPathSegmentList;
import com.melnoto.svg.paths.SvgQuadraticCurveSegment;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgScale;
import com.melnoto.svg.transforms.SvgTransform;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTransformValues;
import com.melnoto.svg.transforms.SvgTranslate;

import java.util.ArrayList;
import java.util.List;

public class SvgUtils {

  /**
   * 获取SVG转换集合的转换值
   * @param collection 转换集合
   * @return 转化值
   */
  public static SvgTransformValues getTransformValues(SvgTransformCollection collection) {
    // Later transforms of the same kind overwrite earlier ones, and translation is truncated to
    // int, so translate(3.7,-2.9) gives offsets 3 and -2. Any exception is logged, and the values
    // gathered before it are returned.
    SvgTransformValues values = new SvgTransformValues();
    if(collection != null) {
      try {
        for (SvgTransform transform : collection) {
          if (transform instanceof SvgTranslate) {
            SvgTranslate t = (SvgTranslate) transform;
            values.setOffsetX((int) t.getX());
            values.setOffsetY((int) t.getY());
          } else if (transform instanceof SvgRotate) {
            SvgRotate t = (SvgRotate) transform;
            values.setAngle(t.getAngle());
            values.setRotateX(t.centerX);
            values.setRotateY(t.centerY);
          } else if (transform instanceof SvgScale){
            SvgScale t = (SvgScale) transform;
            values.setScaleX(t.getX());
            values.setScaleY(t.getY());
          }
        }
      } catch(Exception e){
        Log.e("getTransformValues", String.valueOf(e.getMessage()));
      }
    }

    return values;
  }

  /**
   * 判断Path是否闭合
   * @param path Path
   * @return true表示闭合
   */
  public static boolean isClosePath(SvgPath path) {
    // Returns true at the first close segment found. Path data that is null also counts as closed.
    SvgPathSegmentList list = path.getPathData();
    boolean isClosePath = false;
    if(list != null) {
      for (SvgPathSegment ps : list) {
        if (ps instanceof SvgClosePathSegment) {
          isClosePath = true;
          break;
        }
      }
    } else {
      isClosePath = true;
    }
    return isClosePath;
  }

  /**
   * 将SVG元素转化为PointF集合
   * @param path SvgPath
   */
  public static List<PointF> pathToPoints(SvgPath path) {

    // A move or line segment adds its end point, a cubic adds both control points and its end, and
    // a quadratic adds its control point and end. Other segment types add nothing. Example: M0,0
    // L10,0 L10,10 Z gives (0,0), (10,0), (10,10), (0,0).
    SvgPathSegmentList list = path.getPathData();

    List<PointF> points = new ArrayList<>();

    for (SvgPathSegment ps : list) {
      if (ps instanceof SvgMoveToSegment) {

        PointF p = ((SvgMoveToSegment)ps).getEnd();

        points.add(new PointF(p.x, p.y));

      } else if (ps instanceof SvgLineSegment) {

        PointF p = ((SvgLineSegment) ps).getEnd();

        points.add(new PointF(p.x, p.y));

      } else if (ps instanceof SvgCubicCurveSegment) {
        SvgCubicCurveSegment s = ((SvgCubicCurveSegment) ps);

        points.add(new PointF(s.getFirstControlPoint().x, s.getFirstControlPoint().y));
        points.add(new PointF(s.getSecondControlPoint().x, s.getSecondControlPoint().y));
        points.add(new PointF(s.getEnd().x, s.getEnd().y));

      } else if (ps instanceof SvgQuadraticCurveSegment) {
        SvgQuadraticCurveSegment s = ((SvgQuadraticCurveSegment) ps);

        points.add(new PointF(s.getControlPoint().x, s.getControlPoint().y));
        points.add(new PointF(s.getEnd().x, s.getEnd().y));

      } else if (ps instanceof SvgClosePathSegment) {
        int count = points.size();
        if (points.get(0).x != points.get(count-1).x || points.get(0).y != points.get(count-1).y) {
          // Appends the same PointF instance that sits at index 0, not a copy, and only when the
          // last point differs from the first.
          points.add(points.get(0));
        }
      }
    }

    return points;
  }
}
