/*
 * Reserves space to the right and below each item and paints the divider drawables into it.
 * getItemOffsets and onDraw apply the same last-row and last-column checks, so the dividers that
 * are painted fill exactly the space that was reserved.
 */
package com.zentetec.on.customComponent

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Dividers inside a grid of spanCount columns: the horizontal one between rows, the vertical one
 * between columns; either may be null for none.
 */
class GridDividerItemDecoration(
    private val horizontalDivider: Drawable?,
    private val verticalDivider: Drawable?,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    private fun isLastRow(position: Int, parent: RecyclerView): Boolean {
        val count = parent.adapter?.itemCount ?: 0
        // Rows come from integer division. With spanCount 3 and 7 items, item 6 is in row 6/3=2,
        // the same row as (7-1)/3=2, so it is in the last row. Item 5 is in row 1, so it is not.
        return position / spanCount == (count - 1) / spanCount
    }

    /**
     * The column is position modulo spanCount, which matches the grid only when each item takes
     * one span and items fill columns in order.
     */
    private fun isLastColumn(position: Int) = position % spanCount == spanCount - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position, such as one being removed, gets no offsets.
        if (position < 0) return
        val right = if (verticalDivider != null && !isLastColumn(position)) verticalDivider.intrinsicWidth else 0
        val bottom = if (horizontalDivider != null && !isLastRow(position, parent)) horizontalDivider.intrinsicHeight else 0
        outRect.set(0, 0, right, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0) continue
            if (horizontalDivider != null && !isLastRow(position, parent)) {
                // Drawn from the child's bottom edge down, into the bottom space that
                // getItemOffsets reserved.
                horizontalDivider.setBounds(child.left, child.bottom, child.right, child.bottom + horizontalDivider.intrinsicHeight)
                horizontalDivider.draw(c)
            }
            if (verticalDivider != null && !isLastColumn(position)) {
                verticalDivider.setBounds(child.right, child.top, child.right + verticalDivider.intrinsicWidth, child.bottom)
                verticalDivider.draw(c)
            }
        }
    }
}
