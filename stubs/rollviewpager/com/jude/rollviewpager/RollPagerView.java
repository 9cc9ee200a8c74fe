// Stand-in for the RollViewPager library (not served): a ViewPager that turns to the next page by
// itself every few seconds while shown, with an optional hint view at its bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class RollPagerView extends FrameLayout {
    private static final long PLAY_DELAY = 3000;
    private final ViewPager FPager;
    private View FHintView;
    private final Runnable FNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = FPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                FPager.setCurrentItem((FPager.getCurrentItem() + 1) % adapter.getCount());
                postDelayed(this, PLAY_DELAY);
            }
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FPager = new ViewPager(context);
        addView(FPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return FPager;
    }

    // Shows the given hint view over the pages' bottom edge; null shows none.
    public void setHintView(View hintView) {
        if (FHintView != null) removeView(FHintView);
        FHintView = hintView;
        if (hintView != null)
            addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setAdapter(PagerAdapter adapter) {
        FPager.setAdapter(adapter);
        resume();
    }

    // (Re)starts turning the pages.
    public void resume() {
        removeCallbacks(FNext);
        postDelayed(FNext, PLAY_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(FNext);
        super.onDetachedFromWindow();
    }
}
