// Stand-in for the SmartRefreshLayout library (not served): wraps one scrolling child. Pulling it
// down at its top refreshes, pulling it up at its end loads more; the content follows the finger,
// the listener is called once the pull passes a threshold, and the content stays pulled until the
// caller finishes the refresh or load.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private OnRefreshListener FRefreshListener;
    private OnLoadmoreListener FLoadmoreListener;
    private boolean FEnableRefresh = true;
    private boolean FEnableLoadmore = true;
    private boolean FNoMoreData;
    private int FState = IDLE;
    private final int FTouchSlop;
    private final float FTrigger;
    private float FDownY;
    private int FPull; // 1 pulling down, -1 pulling up, 0 not dragging

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        FTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The library derives the pull threshold from the header and footer heights; this stub
        // fixes it at 60dp.
        FTrigger = 60 * getResources().getDisplayMetrics().density;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int pullAt(float x, float dy) {
        View c = content();
        if (c == null || FState != IDLE || Math.abs(dy) <= FTouchSlop) return 0;
        if (dy > 0 && FEnableRefresh && !canScroll(c, -1, x - c.getLeft(), FDownY - c.getTop())) return 1;
        // Loading more here starts only when the user pulls up at the end; the library can also
        // start it on its own when the content scrolls to its end.
        if (dy < 0 && FEnableLoadmore && !FNoMoreData && !canScroll(c, 1, x - c.getLeft(), FDownY - c.getTop())) return -1;
        return 0;
    }

    // Whether the view, or a view inside it under (x, y) in its coordinates, can scroll that way.
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) return true;
        if (!(v instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) v;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float cx = x + v.getScrollX() - child.getLeft() - child.getTranslationX();
            float cy = y + v.getScrollY() - child.getTop() - child.getTranslationY();
            if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight())
                return canScroll(child, direction, cx, cy);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            FDownY = ev.getY();
            FPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && FPull == 0) {
            FPull = pullAt(ev.getX(), ev.getY() - FDownY);
        }
        return FPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - FDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                FDownY = ev.getY();
                FPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (FPull == 0) FPull = pullAt(ev.getX(), dy);
                // The library puts a refresh header or load-more footer into the gap the pull
                // opens and animates the release back; this stub only shifts the child's
                // translation, leaving the gap blank, and jumps it back with no animation.
                if (FPull != 0) offset(FPull > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
                if (FPull > 0 && dy / 2 >= FTrigger) startRefresh();
                else if (FPull < 0 && -dy / 2 >= FTrigger) startLoadmore();
                else offset(0);
                FPull = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset(0);
                FPull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void offset(float y) {
        View c = content();
        if (c != null) c.setTranslationY(y);
    }

    private void startRefresh() {
        FState = REFRESHING;
        FNoMoreData = false;
        offset(FTrigger);
        if (FRefreshListener != null) FRefreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        FState = LOADING;
        offset(-FTrigger);
        if (FLoadmoreListener != null) FLoadmoreListener.onLoadmore(this);
    }

    @Override
    public void finishRefresh() {
        if (FState == REFRESHING) {
            FState = IDLE;
            offset(0);
        }
    }

    // The last load ended; with noMoreData, pulling up loads nothing until the next refresh.
    @Override
    public void finishLoadmore(int delayed, boolean success, boolean noMoreData) {
        Runnable done = () -> {
            FNoMoreData = noMoreData;
            if (FState == LOADING) {
                FState = IDLE;
                offset(0);
            }
        };
        if (delayed > 0) postDelayed(done, delayed);
        else done.run();
    }

    public void finishLoadmore() {
        finishLoadmore(0, true, false);
    }

    public void setEnableRefresh(boolean enable) {
        FEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        FEnableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        FRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        FLoadmoreListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadmoreListener(listener);
    }
}
