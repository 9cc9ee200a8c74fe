// Stand-in for the BaseRecyclerViewAdapterHelper library (not served), under the short names some
// callers use: a(id) finds a view, a(id, text) sets text, a(id, visible) shows or hides.
package com.b.a.a.a;

import android.support.annotation.StringRes;
import android.view.View;

public class b_2 extends com.chad.library.adapter.base.BaseViewHolder {
    public b_2(View view) {
        super(view);
    }

    public <T extends View> T a(int viewId) {
        return getView(viewId);
    }

    public b_2 a(int viewId, CharSequence text) {
        setText(viewId, text);
        return this;
    }

    public b_2 a(int viewId, @StringRes int textRes) {
        setText(viewId, textRes);
        return this;
    }

    public b_2 a(int viewId, boolean visible) {
        setVisible(viewId, visible);
        return this;
    }
}
