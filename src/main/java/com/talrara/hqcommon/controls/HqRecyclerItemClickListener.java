/*
 * Turns raw touches on a RecyclerView into item callbacks. Every intercepted event is handed to
 * onItemAction and fed to a gesture detector, whose listener maps a single tap or a long press to
 * the ViewHolder under the finger. The subclass supplies the three callbacks. The listener never
 * claims the touch stream, so scrolling and the item views' own handling continue as normal.
 */
package com.talrara.hqcommon.controls;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class HqRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetectorCompat mGestureDetectorCompat;
    private final RecyclerView mRecyclerView;
    public HqRecyclerItemClickListener(RecyclerView mRecyclerView)
    {
        this.mRecyclerView=mRecyclerView;
        mGestureDetectorCompat = new GestureDetectorCompat(mRecyclerView.getContext(), new ItemTouchHelperGestureListener(mRecyclerView));

    }

    public abstract  void onItemClick(RecyclerView.ViewHolder childViewHolder);
    public abstract  void onLongClick(RecyclerView.ViewHolder childViewHolder);

    public abstract void onItemAction(MotionEvent e);


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Logs every intercepted action code at error level under the tag exception.
        Log.e("exception","action="+ e.getAction());
        onItemAction(e);

        mGestureDetectorCompat.onTouchEvent(e);
        // Returning false leaves the event with RecyclerView and its children; the detector has
        // still seen it, so taps and long presses are still recognised.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetectorCompat.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private final class ItemTouchHelperGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        private final RecyclerView mRecyclerView;

        public ItemTouchHelperGestureListener(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View childView = mRecyclerView.findChildViewUnder(e.getX(),
                    e.getY());
            // Touches that land between or outside the items find no child, and no callback is
            // fired.
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(childView);
                onItemClick(childViewHolder);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View childView = mRecyclerView.findChildViewUnder(e.getX(),
                    e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(childView);
                onLongClick(childViewHolder);
            }
        }
    }
}
