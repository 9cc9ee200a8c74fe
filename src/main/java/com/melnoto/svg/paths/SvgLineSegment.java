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
    // Continues from the previous segment's end (this start), so a closed shape stays one contour.
    path.lineTo(this.end.x, this.end.y);
  }
  
  @Override
  public String toString() {
    return "L" + String.valueOf(getEnd().x) + " " + String.valueOf(getEnd().y);
  }
  
}
