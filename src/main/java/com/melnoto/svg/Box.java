/*
 * Holds four public mutable floats; the copy constructor gives an independent box, and width() and
 * height() return the same fields as the public ones.
 */
package com.melnoto.svg;

/**
 * A rectangle given by its top-left corner and its size, used as the renderer's view port.
 */
public class Box {

  public float minX;
  public float minY;
  public float width;
  public float height;

  public Box(float minX, float minY, float width, float height) {
    this.minX = minX;
    this.minY = minY;
    this.width = width;
    this.height = height;
  }

  public Box(Box copy) {
    this(copy.minX, copy.minY, copy.width, copy.height);
  }

  public float width() {
    return width;
  }

  public float height() {
    return height;
  }
}
