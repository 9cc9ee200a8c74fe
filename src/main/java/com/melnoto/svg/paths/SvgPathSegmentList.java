/*
 * ArrayList subclass that keeps segments in a separate inner list, and the overridden methods act
 * on that list instead of the inherited storage. SvgPath sets the owner back-reference when the
 * list is attached. toString joins each segment's command text with single spaces.
 */
package com.melnoto.svg.paths;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SvgPathSegmentList extends ArrayList<SvgPathSegment> {

  private List<SvgPathSegment> segments;
  private SvgPath owner;

  public SvgPathSegmentList() {
    this.segments = new ArrayList<>();
  }

  @Override
  public void add(int index, SvgPathSegment object) {
    segments.add(index, object);
  }

  @Override
  public boolean add(SvgPathSegment object) {
    return segments.add(object);
  }

  @Override
  public void clear() {
    segments.clear();
  }

  public SvgPath getOwner() {
    return owner;
  }

  public int indexOf(SvgPathSegment segment) {
    return segments.indexOf(segment);
  }

  @Override
  public Iterator<SvgPathSegment> iterator() {
    return segments.iterator();
  }

  /**
   * Throws IndexOutOfBoundsException on an empty list, since get(-1) is out of range.
   */
  public SvgPathSegment last() {
    return segments.get(segments.size() - 1);
  }

  public boolean remove(SvgPathSegment segment) {
    return segments.remove(segment);
  }

  /**
   * Reads the element at the index, then removes by object, so the first occurrence of that object
   * goes; an out-of-range index throws.
   */
  public boolean removeAt(int index) {
    SvgPathSegment segment = segments.get(index);
    return segment != null ? segments.remove(segment) : false;
  }

  public void setOwner(SvgPath owner) {
    this.owner = owner;
  }

  @Override
  public int size() {
    return segments.size();
  }
  
  /**
   * Each piece is prefixed with a space and the leading space trimmed. For example, a move to
   * (0,0) then a line to (5,5) give "M0.0 0.0 L5.0 5.0".
   */
  public String toString() {
    if (this.size() < 1) {
      return "";
  }
  else {
      String output = "";
      for (SvgPathSegment pathSegment : this ) {
          output += " " + pathSegment.toString();
      }
      return output.trim();
  }
  }
}
