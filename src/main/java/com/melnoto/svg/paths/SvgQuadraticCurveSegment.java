package com.melnoto.svg.paths;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgQuadraticCurveSegment extends SvgPathSegment {
  private PointF controlPoint;

  public SvgQuadraticCurveSegment(PointF start, PointF controlPoint, PointF end) {
    this.start = start;
    this.controlPoint = controlPoint;
    this.end = end;
  }

  @Override
  public void AddToPath(Path path) {
    // There is no moveTo here, as in the line and cubic segments. The curve continues from the
    // path's current point, and the start field is not used.
    path.quadTo(this.controlPoint.x, this.controlPoint.y, this.end.x, this.end.y);
  }

  public PointF getControlPoint() {
    return controlPoint;
  }

  public void setControlPoint(PointF controlPoint) {
    this.controlPoint = controlPoint;
  }

  @Override
  public String toString() {
    // Only the control point and end are written, e.g. "Q1.0 2.0 3.0 4.0".
    return "Q" + controlPoint.x + " " +
      controlPoint.y + " " +
      end.x + " " +
      end.y;
  }
}
