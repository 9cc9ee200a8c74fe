/*
 * A LinearSnapHelper attached in the constructor does the snapping, while onLayout and onScrolled
 * both call updateChildren so each child's scale and alpha follow its distance from the centre
 * after every layout pass and scroll step. When a drag or fling settles, onScrollStateChanged asks
 * the snap helper for the centred view and hands it to select; programmatic scrolls call select
 * straight away with the target position. With the defaults both effects are off and the base
 * values are 1, so children keep their normal look.
 */
package com.talrara.drawinglib.controls;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal gallery: the item nearest the centre snaps into place, the others shrink towards
 * baseScale and fade towards baseAlpha, and the centred position is reported to the listener,
 * also after scrollToPosition and smoothScrollToPosition.
 */
public class GalleryRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onSelected(View layoutView, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private boolean canScale = false;
    private boolean canAlpha = false;
    private float baseScale = 1f;
    private float baseAlpha = 1f;
    private OnViewSelectedListener listener;

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public void setCanAlpha(boolean canAlpha) {
        this.canAlpha = canAlpha;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public void setBaseAlpha(float baseAlpha) {
        this.baseAlpha = baseAlpha;
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super has placed the children, so the first frame already shows shrunk and
        // faded neighbours before any scroll.
        updateChildren();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateChildren();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View view = snapHelper.findSnapView(getLayoutManager());
            // findSnapView gives null when there is no child to snap to, such as an empty list,
            // and then nothing is reported.
            if (view != null) select(view, getChildAdapterPosition(view));
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Reported at once, before the new layout, so the holder may not exist yet and the
        // listener can get a null view with a valid position.
        select(null, position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        select(null, position);
    }

    private void select(View view, int position) {
        // Example: with 5 items, position 5 and NO_POSITION are both dropped, as is any call while
        // no listener or adapter is set.
        if (listener == null || position == NO_POSITION || getAdapter() == null || position >= getAdapter().getItemCount())
            return;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        listener.onSelected(view != null ? view : holder != null ? holder.itemView : null, position);
    }

    // Full size and opacity at the centre, baseScale and baseAlpha one item width away or more.
    private void updateChildren() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // max(1, ...) keeps a zero-width child that has not been measured yet from dividing by
            // zero.
            float width = Math.max(1, child.getWidth());
            // Distance from the centre in item widths, capped at 1: a 200 px child whose centre is
            // 100 px off gives 0.5, and with baseScale 0.8 the scale is 1 - 0.2 * 0.5 = 0.9.
            float offset = Math.min(1f, Math.abs((child.getLeft() + child.getRight()) / 2f - center) / width);
            if (canScale) {
                float scale = 1f - (1f - baseScale) * offset;
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            // Same formula as the scale: baseAlpha 0.5 at offset 0.5 gives alpha 0.75.
            if (canAlpha) child.setAlpha(1f - (1f - baseAlpha) * offset);
        }
    }
}
