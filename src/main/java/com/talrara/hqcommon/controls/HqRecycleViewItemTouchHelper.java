/*
 * ItemTouchHelper callback for swipe gestures only: dragging is disabled and items cannot be
 * reordered, while swiping is gated by the CanSwipe flag.
 */
package com.talrara.hqcommon.controls;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public abstract  class HqRecycleViewItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * Defaults to false, so swiping stays off until setCanSwipe(true) is called.
     */
    private boolean CanSwipe;
    public final boolean getCanSwipe() { return CanSwipe;}
    public final void setCanSwipe(boolean value) {CanSwipe = value;}


    /**
     * Swipe-only callback: no drag directions, only the given swipe directions.
     */
    public HqRecycleViewItemTouchHelper(int swipeDirs){
        super(0, swipeDirs);
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Does nothing here; a subclass overrides it to act on the swiped item.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

    }
    @Override
    public boolean isItemViewSwipeEnabled() {
        return CanSwipe;
    }
}
