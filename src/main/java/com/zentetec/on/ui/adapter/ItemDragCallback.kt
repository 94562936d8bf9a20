package com.zentetec.on.ui.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Up and down dragging of a list's rows (started by the row's sort button). A row dragged onto a
 * header of the section below or above crosses it and changes places with the row on its other
 * side; items of the ignored classes don't move and aren't moved past.
 */
class ItemDragCallback(private val adapter: ItemDragAdapter) : ItemTouchHelper.Callback() {

    var ignoredClasses: List<Class<*>> = listOf()

    private fun classAt(position: Int): Class<*>? = adapter.items.getOrNull(position)?.javaClass

    override fun isLongPressDragEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val cls = classAt(viewHolder.adapterPosition)
        if (cls == null || cls in ignoredClasses) return 0
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        val cls = classAt(from)
        val targetCls = classAt(to)
        if (cls == null || targetCls == null || targetCls in ignoredClasses) return false
        if (targetCls == cls) {
            adapter.swapItems(from, to)
            return true
        }
        // the target is a header: cross it to the row on its other side
        if (from < to && classAt(to + 1) == cls) {
            adapter.swapItemsRealToDelay(from, to)
            return true
        }
        if (from > to && classAt(to - 1) == cls) {
            adapter.swapItemsDelayToReal(from, to)
            return true
        }
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
