/*
 * A global layout listener on the decor view compares each visible frame height with the last
 * height it accepted. The first reading only sets that baseline, and the baseline moves again only
 * when a show or hide is reported, with the size of the change.
 */
package com.talrara.hqcommon.controls;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);
        void keyBoardHide(int height);
    }

    private final View FRootView;
    private int FVisibleHeight;
    private OnSoftKeyBoardChangeListener FListener;

    public SoftKeyBoardListener(Activity activity) {
        FRootView = activity.getWindow().getDecorView();
        FRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                FRootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // FVisibleHeight is 0 only before the first layout pass, so that pass just records
                // the height.
                if (FVisibleHeight == 0 || FVisibleHeight == height) {
                    FVisibleHeight = height;
                    return;
                }
                // Changes smaller than 200 px (e.g. a status bar) are not the keyboard.
                if (FVisibleHeight - height > 200) {
                    // Example: baseline 1800 and the frame shrinks to 1100, so keyBoardShow(700)
                    // and the new baseline is 1100; growing back to 1800 then gives
                    // keyBoardHide(700).
                    if (FListener != null) FListener.keyBoardShow(FVisibleHeight - height);
                    FVisibleHeight = height;
                } else if (height - FVisibleHeight > 200) {
                    if (FListener != null) FListener.keyBoardHide(height - FVisibleHeight);
                    FVisibleHeight = height;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The anonymous layout listener refers to this new instance, so the instance stays
        // reachable through the view tree observer after setListener returns.
        new SoftKeyBoardListener(activity).FListener = listener;
    }
}
