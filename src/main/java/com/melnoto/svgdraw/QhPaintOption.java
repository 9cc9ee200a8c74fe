/*
 * Holds a set of paint settings (font size, stroke width, stroke colour and alpha, fill colour and
 * alpha) as plain fields with getters and setters that accept any value without checks.
 */
package com.melnoto.svgdraw;

public class QhPaintOption {



	public int getFillAlpha() {
		return fillAlpha;
	}

	public int getFillColor() {
		return fillColor;
	}
	public int getFontSize() {
		return fontSize;
	}
	public int getStrokeAlpha() {
		return strokeAlpha;
	}
	public int getStrokeColor() {
		return strokeColor;
	}
	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Fill counts as absent only when both colour and alpha are zero. With the defaults (fillColor
	 * 0, fillAlpha 255), this returns false until setFillAlpha(0) is also called.
	 */
	public boolean isNoFill() {
		return fillColor==0 && fillAlpha ==0;
	}

	public void setFillAlpha(int fillAlpha) {
		this.fillAlpha = fillAlpha;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public void setStrokeAlpha(int strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
	}
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	private int fontSize=40;
	private float strokeWidth=2f;
	private int strokeColor=0xFF010101;
	private int strokeAlpha=255;
	private int fillColor=0;
	private int fillAlpha=255;

}
