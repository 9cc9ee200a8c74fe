/*
 * Draws SVG content onto an Android Canvas, passing images, paths and transform changes straight
 * to the canvas. Paint and view settings live in a RendererState that starts with anti-aliased
 * fill and stroke paints, and a copy of it is pushed onto a state stack at construction.
 * Boundables have their own stack: setBoundable pushes, getBoundable peeks and popBoundable
 * removes. Clip bounds and the matrix are read from the canvas itself.
 */
package com.melnoto.svg.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.melnoto.svg.Box;
import com.melnoto.svg.painting.ISvgBoundable;

import java.util.Stack;

public class SvgRenderer implements ISvgRenderer {

  /**
   * Live state; fillPath and both font metrics read its fill paint.
   */
  private RendererState state;
  /**
   * Starts with one copy of the initial state, made in resetState.
   */
  private Stack<RendererState> stateStack;
  /**
   * getBoundable and popBoundable throw EmptyStackException if nothing has been pushed.
   */
  private Stack<ISvgBoundable> boundables = new Stack<>();
  private Canvas canvas;

  private float dpi;

  public SvgRenderer(Canvas canvas, float dpi) {
    this.canvas = canvas;
    this.dpi = dpi;
    resetState();
  }

  public static SvgRenderer fromImage(Bitmap image, float dpi) {
    Canvas canvas = new Canvas(image);
    return new SvgRenderer(canvas, dpi);
  }

  /**
   * Backs the renderer with a new 1x1 ARGB_4444 bitmap, so draws land on a single pixel that no
   * caller holds.
   */
  public static SvgRenderer fromNull(float dpi) {
    return fromImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444), dpi);
  }

  /**
   * Replaces both the state and the stack; the pushed entry is a copy, so later edits to the live
   * state leave it unchanged.
   */
  private void resetState() {
    this.state = new RendererState();
    this.stateStack = new Stack<>();
    this.state.viewPort = null;
    this.state.spacePreserve = false;
    this.stateStack.push(new RendererState(this.state));
  }

  @Override
  public void drawImage(Bitmap bitmap, Rect destRect, Rect srcRect, Paint paint) {
    // Canvas takes the source rectangle before the destination, the reverse of this method's
    // parameter order.
    canvas.drawBitmap(bitmap, srcRect, destRect, paint);
  }

  @Override
  public void drawImageUnscaled(Bitmap bitmap, Point upperLeftPoint) {

  }

  @Override
  public void drawPath(Paint paint, Path path) {
    canvas.drawPath(path, paint);
  }

  @Override
  public void fillPath(Path path) {
    // Uses the state's fill paint, FILL style with anti-aliasing by default, whereas drawPath uses
    // the caller's paint.
    canvas.drawPath(path, state.fillPaint);
  }

  @Override
  public ISvgBoundable getBoundable() {
    return boundables.peek();
  }

  public Canvas getCanvas() {
    return canvas;
  }

  @Override
  public Rect getClip() {
    return canvas.getClipBounds();
  }

  @Override
  public float getCurrentFontSize() {
    return state.fillPaint.getTextSize();
  }

  @Override
  public float getCurrentFontXHeight() {
    // Approximates the x-height as half the text size, so a size of 16 gives 8.
    return state.fillPaint.getTextSize() / 2.0f;
  }

  /**
   * A set viewBox wins over the viewport; if both are null, null is returned.
   */
  public Box getCurrentViewPortInUserUnits() {
    return (this.state.viewBox != null) ? this.state.viewBox : this.state.viewPort;
  }

  /**
   * 获取渲染器DPI
   */
  @Override
  public float getDPI() {
    return this.dpi;
  }

  @Override
  public Matrix getTransform() {
    return canvas.getMatrix();
  }

  @Override
  public ISvgBoundable popBoundable() {
    return boundables.pop();
  }

  @Override
  public void rotateTransform(float angle) {
    canvas.rotate(angle);
  }

  @Override
  public void scaleTransform(float scalingFactorX, float scalingFactorY) {
    canvas.scale(scalingFactorX, scalingFactorY);
  }

  @Override
  public void setBoundable(ISvgBoundable boundable) {
    boundables.push(boundable);
  }

  @Override
  public void setClip(Rect rectangle) {
  }

  @Override
  public void setTransform(Matrix matrix) {
    // Replaces the whole canvas matrix, while the rotate, scale and translate methods compose with
    // the current one.
    canvas.setMatrix(matrix);
  }

  @Override
  public void translateTransform(float offsetX, float offsetY) {
    canvas.translate(offsetX, offsetY);
  }

  /**
   * Paint and view settings; the copy constructor makes new Paint and Box objects so a saved copy
   * does not share them with the live state.
   */
  private class RendererState {

    boolean hasStroke;
    boolean hasFill;
    Paint fillPaint;
    Paint strokePaint;
    Box viewPort;
    Box viewBox;
    boolean spacePreserve;
    boolean directRendering;

    RendererState() {
      this.fillPaint = new Paint();
      // Both paints get the same flags and typeface and differ only in style: FILL here, STROKE
      // below.
      this.fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.fillPaint.setTypeface(Typeface.DEFAULT);
      this.strokePaint = new Paint();
      this.strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setTypeface(Typeface.DEFAULT);
    }

    RendererState(RendererState rendererState) {
      this.hasFill = rendererState.hasFill;
      this.hasStroke = rendererState.hasStroke;
      this.fillPaint = new Paint(rendererState.fillPaint);
      this.strokePaint = new Paint(rendererState.strokePaint);

      // A null viewPort or viewBox stays null in the copy instead of being passed to the Box copy
      // constructor.
      if (rendererState.viewPort != null) {
        this.viewPort = new Box(rendererState.viewPort);
      }

      if (rendererState.viewBox != null) {
        this.viewBox = new Box(rendererState.viewBox);
      }

      this.spacePreserve = rendererState.spacePreserve;
      this.directRendering = rendererState.directRendering;
    }
  }
}
