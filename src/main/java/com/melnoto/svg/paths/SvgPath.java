/*
 * Path element whose geometry is a segment list stored in the attributes map under "d", with an
 * optional float list under "pressure". Setting either list marks the cached Path dirty. The next
 * getPath call then rebuilds it by replaying every segment in order and clears the flag.
 */
package com.melnoto.svg.paths;

import android.graphics.Path;

import com.melnoto.svg.basicshapes.SvgPathBasedElement;
import com.melnoto.svg.rendering.SvgRenderer;

import java.util.ArrayList;
import java.util.List;

public class SvgPath extends SvgPathBasedElement {

  private List<SvgPathSegment> pathData;

  public SvgPath() {
    pathData = new ArrayList<>();
    setElementName("path");
  }

  /**
   * Rebuilds only when there is no cached Path or the dirty flag is set; otherwise the earlier
   * Path is reused as is.
   */
  private Path getPath() {
    if (path == null || isPathDirty()) {
      path = new Path();
      for (SvgPathSegment segment : getPathData()) {
        segment.AddToPath(path);
      }
      setPathDirty(false);
    }

    return path;
  }

  @Override
  public Path getPath(SvgRenderer renderer) {
    return getPath();
  }

  /**
   * With no "d" attribute this returns a new empty list that is not stored, so adding to it
   * changes nothing.
   */
  public SvgPathSegmentList getPathData() {
    return attributes.get("d") == null ? new SvgPathSegmentList() : (SvgPathSegmentList) attributes.get("d");
  }
  
  public SvgPressureList getPressureData() {
  	return attributes.get("pressure") == null ? new SvgPressureList() : (SvgPressureList) attributes.get("pressure");
  }

  public boolean isEmpty() {
    return getPath() != null ? path.isEmpty() : true;
  }

  public void setPath(Path path) {
    this.path = path;
  }

  public void setPathData(SvgPathSegmentList value) {
    value.setOwner(this);
    attributes.put("d", value);
    setPathDirty(true);
  }
  
  public void setPressureData(SvgPressureList value) {
  	value.setOwner(this);
    attributes.put("pressure", value);
    setPathDirty(true);
  }
}
