// Stand-in for the swipe-back library (com.jude.swipbackhelper), written from the calls in
// HqBackableActivity: it wraps an activity's content in a SwipeBackLayout on create.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.WeakHashMap;

public final class SwipeBackHelper {
    private static final WeakHashMap<Activity, SwipeBackLayout> FPages = new WeakHashMap<>();

    private SwipeBackHelper() {}

    public static void onActivityCreate(Activity activity) {
        FPages.put(activity, new SwipeBackLayout(activity));
    }

    public static SwipeBackLayout getSwipeBackLayout(Activity activity) {
        return FPages.get(activity);
    }

    /** Moves the content view into the swipe layout, once the content has been set. */
    public static void onPostCreate(Activity activity) {
        SwipeBackLayout layout = FPages.get(activity);
        if (layout != null && layout.getParent() == null) layout.attachTo((ViewGroup) activity.getWindow().getDecorView());
    }

    public static void onDestroy(Activity activity) {
        FPages.remove(activity);
    }
}
