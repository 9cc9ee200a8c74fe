/*
 * Tracks the angle between the first two pointers and hands each change to a listener. The
 * listener's return value sets the baseline. Only when onRotate returns true does the previous
 * angle move up to the current one, so small turns it declines keep adding up until one is taken.
 */
package com.melnoto.svgdraw.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation. The angle is that of the line from the first to the second pointer; each
 * move reports the change since the last report.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private boolean inProgress = false;
    private float prevAngle, currAngle;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any lifted pointer, a cancel or a single touch ends the gesture. The next two-finger
        // event then starts again from a fresh baseline, so the angle never jumps.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            inProgress = false;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!inProgress) {
            inProgress = true;
            // The first two-finger event only sets the baseline, which gives a zero delta.
            prevAngle = currAngle = angle;
        } else if (action == MotionEvent.ACTION_MOVE) {
            currAngle = angle;
            if (listener.onRotate(this)) prevAngle = currAngle;
        }
        return true;
    }

    /**
     * Previous angle minus current angle in degrees, within -180..180: a clockwise turn on screen
     * gives a negative value.
     */
    public float getRotationDegreesDelta() {
        // Example: prev 170 and curr -170 give 340, which folds to -20, a 20 degree turn across
        // the atan2 seam at ±180.
        float delta = prevAngle - currAngle;
        if (delta > 180) delta -= 360;
        if (delta < -180) delta += 360;
        return delta;
    }
}
