// Stand-in for the BaseRecyclerViewAdapterHelper library (not served), under the package some
// callers import: the same row holder.
package com.b.a.a.a;

import android.view.View;

public class BaseViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
