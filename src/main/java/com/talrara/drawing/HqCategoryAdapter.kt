/*
 * Binds HqCategory items into item_category rows, showing the add icon by the adapter-wide FIsAdd
 * flag and the delete icon by edit mode, and hiding the last row when new-item visibility is off.
 * A pending removal is parked in FRemoveItem by SetRemove and later deleted by RemoveAnimItem, so
 * SetRemove must come first; IsMoving reports whether one is pending.
 */
package com.talrara.drawing

import android.content.Context
import android.view.View

import com.talrara.drawing.classes.HqCategory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HqCategoryAdapter : BaseQuickAdapter<HqCategory, BaseViewHolder> {
    private var FContext: Context
    private var FIsAdd = false
    private var FIsEdit = false
    private var FNewItemVisible = true
    var FRemoveItem: HqCategory? = null
    var IsEdit: Boolean
        get() = FIsEdit
        set(edit) {
            FIsEdit = edit
            notifyDataSetChanged()
        }

    constructor(context: Context) : super(R.layout.item_category) {
        FContext = context
    }

    constructor(context: Context, add: Boolean) : super(R.layout.item_category) {
        this.FContext = context
        this.FIsAdd = add
    }

    fun setNewItemVisible(visible: Boolean) {
        FNewItemVisible = visible
        notifyDataSetChanged()
    }

    fun Contains(cat: HqCategory): Boolean {
        return data.contains(cat)
    }

    fun IsMoving(): Boolean {
        return FRemoveItem != null
    }

    fun RemoveAnimItem() {
        if (FRemoveItem != null) {
            val position = getItemPosition(FRemoveItem!!)
            // A position of -1 means no row has that ID, so nothing is removed, but the pending
            // item is still cleared.
            if (position >= 0) remove(position)
            FRemoveItem = null
            notifyDataSetChanged()
        }
    }

    fun SetRemove(cat: HqCategory) {
        FRemoveItem = cat
    }

    override fun convert(vh: BaseViewHolder, cat: HqCategory) {
        vh.setVisible(R.id.iv_add, FIsAdd)
        // The delete icon shows only in edit mode and only for type 0, the same type that keeps
        // the row enabled.
        vh.setVisible(R.id.iv_del, FIsEdit && cat.type == 0)
        vh.setText(R.id.tv_cat, cat.nameCn)
        val itemView = vh.itemView
        itemView.isEnabled = cat.type == 0
        //处理添加按钮
        if (vh.getAdapterPosition() == itemCount - 1) {
            itemView.visibility = if (FNewItemVisible) View.VISIBLE else View.GONE
        } else {
            itemView.visibility = View.VISIBLE
        }
    }

    /**
     * Matches by ID rather than by equality as Contains does, and returns -1 when no item matches.
     */
    fun getItemPosition(item: HqCategory): Int {
        for (i in 0..itemCount - 1) {
            if ((getItem(i) as HqCategory).ID == item.ID) {
                return i
            }
        }
        return -1
    }
}
