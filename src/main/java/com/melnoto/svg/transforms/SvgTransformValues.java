/*
 * Mutable holder for one decoded transform. Translation is kept as whole-number offsets, while
 * scale, angle and the rotate values are floats. Setters store values as given, with no range
 * checks, so a caller that fills only some fields gets the defaults for the rest.
 */
package com.melnoto.svg.transforms;

/**
 * Offset, scale and rotation read from a transform list. Scale defaults to 1 and the rest to 0, so
 * a list without a scale leaves coordinates unscaled.
 */
public class SvgTransformValues {

    /**
     * Offsets are ints, so whoever sets them must round or cut any fractional translation.
     */
    private int offsetX;
    private int offsetY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float angle;
    private float rotateX;
    private float rotateY;

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getRotateX() {
        return rotateX;
    }

    public void setRotateX(float rotateX) {
        this.rotateX = rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    public void setRotateY(float rotateY) {
        this.rotateY = rotateY;
    }
}
