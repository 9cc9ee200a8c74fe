// Stand-in for the BaseRecyclerViewAdapterHelper library (not served), under the package some
// callers import: the same adapter.
package com.b.a.a.a;

public abstract class BaseQuickAdapter<T, K extends com.chad.library.adapter.base.BaseViewHolder>
        extends com.chad.library.adapter.base.BaseQuickAdapter<T, K> {
    public BaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }
}
