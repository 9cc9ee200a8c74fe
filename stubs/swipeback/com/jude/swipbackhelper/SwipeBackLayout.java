// Stand-in for the swipe-back library's layout (com.jude.swipbackhelper): a drag that starts at the
// left edge slides the page to the right and finishes the activity when dragged far enough.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private final Activity FActivity;
    private boolean FEnable = true, FFinishOnBack = true, FShadow = true, FDragging;
    private float FSensitivity = 1f, FMaxOffset = 0.3f, FEdgePercent = 0.1f, FDownX;
    private int FDuration = 300;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        FActivity = activity;
    }

    public SwipeBackLayout setEnableGesture(boolean enable) { FEnable = enable; return this; }
    /** Higher sensitivity makes a shorter drag enough to finish. */
    public SwipeBackLayout setSensitivity(float sensitivity) { FSensitivity = sensitivity; return this; }
    /** Part of the width the page must be dragged to finish, less the sensitivity's share. */
    public SwipeBackLayout setMaxOffset(float offset) { FMaxOffset = offset; return this; }
    /** When set, a finished swipe acts as a back press instead of finishing the activity. */
    public SwipeBackLayout setFinishOnBack(boolean finishOnBack) { FFinishOnBack = finishOnBack; return this; }
    public SwipeBackLayout setDuration(int duration) { FDuration = duration; return this; }
    /**
     * This flag is only stored and no edge shadow is drawn here, while the library draws a shadow
     * beside the sliding page when it is on.
     */
    public SwipeBackLayout setShadow(boolean shadow) { FShadow = shadow; return this; }
    /** Part of the width, from the left edge, where a drag may start. */
    public SwipeBackLayout setEdgePercent(float edge) { FEdgePercent = edge; return this; }

    void attachTo(ViewGroup decor) {
        View content = decor.getChildAt(0);
        if (content == null) return;
        decor.removeView(content);
        addView(content);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (FEnable && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= getWidth() * FEdgePercent) {
            FDownX = ev.getX();
            FDragging = true;
        }
        return FDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() > FDownX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!FDragging || getChildCount() == 0) return super.onTouchEvent(ev);
        View page = getChildAt(0);
        float dx = Math.max(0, ev.getX() - FDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                page.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                FDragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx >= getWidth() * FMaxOffset * (1 - FSensitivity)) {
                    page.animate().translationX(getWidth()).setDuration(FDuration).withEndAction(new Runnable() {
                        @Override public void run() { if (FFinishOnBack) FActivity.onBackPressed(); else FActivity.finish(); }
                    });
                } else {
                    page.animate().translationX(0).setDuration(FDuration);
                }
                break;
        }
        return true;
    }
}
