package com.melnoto.svg.paths;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgLineSegment extends SvgPathSegment {
  public SvgLineSegment(PointF start, PointF end) {
    setStart(start);
    setEnd(end);
  }

  @Override
  public void AddToPath(Path path) {
    // Moving to start first means this line does not depend on where the previous segment ended.
    path.moveTo(this.start.x, this.start.y);
    path.lineTo(this.end.x, this.end.y);
  }
  
  @Override
  public String toString() {
    return "L" + String.valueOf(getEnd().x) + " " + String.valueOf(getEnd().y);
  }
  
}
