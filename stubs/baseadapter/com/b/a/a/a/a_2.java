// Stand-in for the BaseRecyclerViewAdapterHelper library (not served), under the short name some
// callers use: the same adapter, with b_2 rows.
package com.b.a.a.a;

public abstract class a_2<T, K extends b_2> extends com.chad.library.adapter.base.BaseQuickAdapter<T, K> {
    public a_2(int layoutResId) {
        super(layoutResId);
    }
}
