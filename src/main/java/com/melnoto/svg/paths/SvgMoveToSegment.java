package com.melnoto.svg.paths;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgMoveToSegment extends SvgPathSegment {
  /**
   * Start and end are the same PointF instance, so changing one through its getter changes both.
   */
  public SvgMoveToSegment(PointF point) {
    setStart(point);
    setEnd(point);
  }

  @Override
  public void AddToPath(Path path) {
    //the start point is ignored here; only the end point is moved to.
    path.moveTo(this.end.x, this.end.y);
  }

  @Override
  public String toString() {
    return "M" + String.valueOf(end.x) + " " + String.valueOf(end.y);
  }
}
