/*
 * Callers multiply successive scale factors for a total; the angle needs no summing.
 */
package com.melnoto.svgdraw.interfaces;

/**
 * Two-finger gestures on the board: scale gets each event's factor, rotate the accumulated angle.
 */
public interface IQhGestureListner {
    void scale(float scaleSize);

    void rotate(float angle);
}
