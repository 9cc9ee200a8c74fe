// Stand-in for the BaseRecyclerViewAdapterHelper library (not served): a row holder that finds
// its views once and fills them.
package com.chad.library.adapter.base;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> FViews = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = FViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            FViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        this.<TextView>getView(viewId).setText(text);
        return this;
    }

    public BaseViewHolder setText(int viewId, @StringRes int textRes) {
        this.<TextView>getView(viewId).setText(textRes);
        return this;
    }

    // Shows the view, or takes it out of the row.
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // Uses GONE, unlike the library's setVisible, which uses INVISIBLE and keeps the space; in
        // the library, GONE comes from setGone.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
