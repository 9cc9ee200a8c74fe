/*
 * Abstract base for path segments: each one holds start and end points and appends itself to an
 * Android Path.
 */
package com.melnoto.svg.paths;

import android.graphics.Path;
import android.graphics.PointF;

public abstract class SvgPathSegment implements Cloneable {
  protected PointF start;
  protected PointF end;

  protected SvgPathSegment() {
  }

  protected SvgPathSegment(PointF start, PointF end) {
    this.start = start;
    this.end = end;
  }

  public abstract void AddToPath(Path path);

  /**
   * Shallow copy through Object.clone, so the copy shares the same PointF objects; null comes back
   * if cloning throws.
   */
  public SvgPathSegment Clone() {
    SvgPathSegment segment = null;
    try {
      segment = (SvgPathSegment) this.clone();
    } catch (CloneNotSupportedException e) {
    }
    return segment;
  }

  public PointF getEnd() {
    return end;
  }

  public PointF getStart() {
    return start;
  }

  public void setEnd(PointF end) {
    this.end = end;
  }

  public void setStart(PointF start) {
    this.start = start;
  }
}
