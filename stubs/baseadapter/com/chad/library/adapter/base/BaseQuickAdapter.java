// Stand-in for the BaseRecyclerViewAdapterHelper library (not served): a RecyclerView adapter
// over a list, inflating one row layout, binding each item through convert, with an optional
// view shown while the list is empty and an item click listener.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int EMPTY_VIEW = 0x00000555;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected List<T> mData = new ArrayList<>();
    private final int FLayoutResId;
    private View FEmptyView;
    private OnItemClickListener FOnItemClickListener;

    public BaseQuickAdapter(int layoutResId) {
        FLayoutResId = layoutResId;
    }

    // The holder is never null (K itself may be declared nullable by a Kotlin subclass).
    protected abstract void convert(@NotNull K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Every change here redraws the whole list through notifyDataSetChanged, whereas the library
     * notifies only the inserted or removed rows.
     */
    public void addData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addData(int position, T item) {
        mData.add(position, item);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return FEmptyView;
    }

    // Shown as the only row while the list is empty.
    public void setEmptyView(View emptyView) {
        FEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        FOnItemClickListener = listener;
    }

    private boolean showsEmptyView() {
        return FEmptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (FEmptyView.getParent() instanceof ViewGroup) ((ViewGroup) FEmptyView.getParent()).removeView(FEmptyView);
            box.addView(FEmptyView);
            return createHolder(box);
        }
        final K holder = createHolder(LayoutInflater.from(parent.getContext()).inflate(FLayoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (FOnItemClickListener != null && position != RecyclerView.NO_POSITION)
                FOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) convert(holder, mData.get(position));
    }

    // Makes the holder of the class the subclass names as its holder type.
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        return (K) ((Class<?>) arg).getConstructor(View.class).newInstance(view);
                    } catch (ReflectiveOperationException e) {
                        // The library does not throw here: when it cannot build the named holder
                        // class, it falls back to a plain BaseViewHolder.
                        throw new IllegalStateException("No public (View) constructor in " + arg, e);
                    }
                }
            }
        }
        return (K) new BaseViewHolder(view);
    }
}
