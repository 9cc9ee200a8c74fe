/*
 * Insets every item by space on all four sides, so neighbours end up twice that apart: space 8
 * gives 16 px between items and 8 px at the edges.
 */
package com.talrara.drawing.controls

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space (in px) around every cell of a grid.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
