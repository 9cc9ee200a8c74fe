/*
 * A vertical grid RecyclerView that installs its own one-column GridLayoutManager. On each measure
 * it recomputes the span count so that as many columns of the configured width fit across the
 * measured width. The grid stays at one span until setColumnWidth receives a positive value.
 */
package com.talrara.drawing.controls;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 将span数自动调整占满一行
 */

public final class HqAutoFitRecycleView extends RecyclerView {

    public HqAutoFitRecycleView(Context context) {
        super(context);
        init(context);
    }

    public HqAutoFitRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HqAutoFitRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private GridLayoutManager manager;
    private int mColumnWidth = -1;

    private final void init(Context pcontext) {
        manager = new GridLayoutManager(pcontext, 1, GridLayoutManager.VERTICAL, false);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec,heightSpec);
        if (mColumnWidth > 0) {
            // Integer division drops the remainder: 1080 px / 300 px gives 3 spans. A width
            // narrower than one column gives 0, which the max raises to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / mColumnWidth);
            manager.setSpanCount(spanCount);
        }
    }

    /**
     * The value is not applied until the next measure pass. Zero or negative values leave the span
     * count as it is.
     */
    public final void setColumnWidth(int columnWidth) {
        mColumnWidth = columnWidth;
    }

}
