/*
 * getItemOffsets reserves the divider's intrinsic size after each item, and onDraw paints the
 * drawable into that gap for each attached child. Both skip the last adapter position, and a null
 * drawable turns both off.
 */
package com.zentetec.on.ui.adapter

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The divider drawable between the items of a list, below each item of a vertical list and right
 * of each item of a horizontal one; none after the last.
 */
class LinearDividerItemDecoration(private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    /**
     * Any layout manager other than a horizontal LinearLayoutManager, including none, counts as
     * vertical.
     */
    private fun isHorizontal(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    /**
     * With no adapter the target is -1, the same as NO_POSITION.
     */
    private fun isLast(view: View, parent: RecyclerView) =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null || isLast(view, parent)) return
        // A divider 2 px tall leaves a 2 px gap under every item but the last.
        if (isHorizontal(parent)) outRect.set(0, 0, divider.intrinsicWidth, 0)
        else outRect.set(0, 0, 0, divider.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Only attached children are drawn, so offscreen items cost nothing.
            if (isLast(child, parent)) continue
            if (isHorizontal(parent)) {
                // Matches the gap from getItemOffsets: starts at the child's right edge,
                // intrinsicWidth wide, as tall as the child.
                divider.setBounds(child.right, child.top, child.right + divider.intrinsicWidth, child.bottom)
            } else {
                divider.setBounds(child.left, child.bottom, child.right, child.bottom + divider.intrinsicHeight)
            }
            divider.draw(c)
        }
    }
}
