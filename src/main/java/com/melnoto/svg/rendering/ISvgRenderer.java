/*
 * Rendering contract for SVG elements. It covers drawing images and paths, reading and changing
 * the transform and clip, font size and x-height, DPI, and the current boundable.
 */
package com.melnoto.svg.rendering;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.melnoto.svg.painting.ISvgBoundable;

public interface ISvgRenderer {
  // Draw Methods
  void drawImage(Bitmap bitmap, Rect destRect, Rect srcRect, Paint paint);

  void drawImageUnscaled(Bitmap bitmap, Point upperLeftPoint);

  void drawPath(Paint paint, Path path);

  void fillPath(Path path);

  ISvgBoundable getBoundable();

  Rect getClip();

  float getCurrentFontSize();

  float getCurrentFontXHeight();

  float getDPI();

  Matrix getTransform();

  /**
   * In SvgRenderer this pops the entry pushed by setBoundable, so each set needs a matching pop.
   */
  ISvgBoundable popBoundable();

  void rotateTransform(float angle);

  void scaleTransform(float scalingFactorX, float scalingFactorY);

  void setBoundable(ISvgBoundable boundable);

  void setClip(Rect rectangle);

  void setTransform(Matrix matrix);

  void translateTransform(float offsetX, float offsetY);
}
