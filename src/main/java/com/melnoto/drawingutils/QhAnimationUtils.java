/*
 * Slides a view vertically with a TranslateAnimation measured in multiples of the view's own
 * height, keeping the horizontal offset at zero.
 */
package com.melnoto.drawingutils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/***
 * 动画类
 */
public class QhAnimationUtils
{
    /***
     * 竖直滑动, from/to以视图自身高度为单位(0为原位, 1为下移一个高度, -1为上移一个高度)
     */
    public static void startVerticalAnimation(View view, float fromY, float toY, int duration)
    {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        // fillAfter is not set, so when the animation ends the view is drawn at its laid-out
        // position again; its layout never moves.
        view.startAnimation(animation);
    }
}
