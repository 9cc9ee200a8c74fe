/*
 * Cubic Bezier segment that keeps start and end through the base class and adds two control
 * points. It appends a cubicTo to an Android Path and writes itself as an absolute C command.
 * Neither step reads the stored start, because the curve begins at whatever point the path has
 * already reached.
 */
package com.melnoto.svg.paths;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgCubicCurveSegment extends SvgPathSegment {

  private PointF firstControlPoint;
  private PointF secondControlPoint;

  /**
   * Start and end go through the base setters, and all four points are stored as given, so later
   * changes to these PointF objects change the segment.
   */
  public SvgCubicCurveSegment(PointF start, PointF firstControlPoint, PointF secondControlPoint, PointF end) {
    setStart(start);
    setEnd(end);
    this.firstControlPoint = firstControlPoint;
    this.secondControlPoint = secondControlPoint;
  }

  @Override
  public void AddToPath(Path path) {
    // Continues from the previous segment's end (this start), so a closed shape stays one contour.
    path.cubicTo(this.firstControlPoint.x, this.firstControlPoint.y,
      this.secondControlPoint.x, this.secondControlPoint.y,
      this.end.x, this.end.y);
  }

  public PointF getFirstControlPoint() {
    return firstControlPoint;
  }

  public PointF getSecondControlPoint() {
    return secondControlPoint;
  }

  public void setFirstControlPoint(PointF firstControlPoint) {
    this.firstControlPoint = firstControlPoint;
  }

  public void setSecondControlPoint(PointF secondControlPoint) {
    this.secondControlPoint = secondControlPoint;
  }

  /**
   * Control points come before the end point. For example, controls (1,2) and (3,4) with end (5,6)
   * give "C1.0 2.0 3.0 4.0 5.0 6.0", since float concatenation keeps the decimal.
   */
  @Override
  public String toString() {
    return "C" + getFirstControlPoint().x + " " + getFirstControlPoint().y
      + " " + getSecondControlPoint().x + " " + getSecondControlPoint().y
      + " " + getEnd().x + " " + getEnd().y;
  }
}
