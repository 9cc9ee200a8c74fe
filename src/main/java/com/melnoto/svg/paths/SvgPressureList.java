/*
 * Holds the Float values of a path's "pressure" attribute in an inner list that the overridden
 * methods act on, rather than the inherited storage. It keeps an owner back-reference set by
 * SvgPath and prints its values separated by spaces.
 */
package com.melnoto.svg.paths;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SvgPressureList extends ArrayList<Float> {

  private List<Float> pressure;
  private SvgPath owner;

  public SvgPressureList() {
    this.pressure = new ArrayList<>();
  }

  @Override
  public void add(int index, Float object) {
    pressure.add(index, object);
  }

  @Override
  public boolean add(Float object) {
    return pressure.add(object);
  }

  @Override
  public void clear() {
    pressure.clear();
  }

  public SvgPath getOwner() {
    return owner;
  }
  
  /**
   * Returns the inner list itself, so changes made through it show up here.
   */
  public List<Float> getPressure() {
  	return pressure;
  }

  public int indexOf(Float p) {
    return pressure.indexOf(p);
  }

  @Override
  public Iterator<Float> iterator() {
    return pressure.iterator();
  }

  public Float last() {
    return pressure.get(pressure.size() - 1);
  }

  public boolean remove(Float p) {
    return pressure.remove(p);
  }

  /**
   * Removes by value rather than position: with values 0.5, 0.8, 0.5, removeAt(2) reads 0.5 and
   * removes the first 0.5, at index 0.
   */
  public boolean removeAt(int index) {
    Float p = pressure.get(index);
    return p != null ? pressure.remove(p) : false;
  }

  public void setOwner(SvgPath owner) {
    this.owner = owner;
  }

  @Override
  public int size() {
    return pressure.size();
  }
  
  /**
   * Uses Float.toString, so values 0.5 and 1 print as "0.5 1.0".
   */
  public String toString() {
    if (this.size() < 1) {
      return "";
  }
  else {
      String output = "";
      for (Float p : this ) {
          output += " " + Float.toString(p);
      }
      return output.trim();
  }
  }
}
