/*
 * Path segment that closes the current contour and serializes itself as the letter z.
 */
package com.melnoto.svg.paths;

import android.graphics.Path;

public class SvgClosePathSegment extends SvgPathSegment {
  @Override
  public void AddToPath(Path path) {
    path.close();
  }
  
  @Override
  public String toString() {
    return "z";
  }
}
