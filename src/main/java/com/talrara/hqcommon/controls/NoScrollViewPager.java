package com.talrara.hqcommon.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows its own touches, so pages change only from code, such as setCurrentItem.
 */
public final class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never take a drag over from the children: the base class would start paging here
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consume touches without paging, so the pager cannot be swiped
        return true;
    }
}
