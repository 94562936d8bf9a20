/*
 * MultiTypeAdapter that reorders its items for drags. It swaps entries in a fresh copy of items,
 * assigns the copy back, notifies RecyclerView of each move, then reports the final positions
 * through onMovedCallback. The two variant swaps each run three pairwise swaps, so the entry at
 * fromPosition ends up one slot past or before toPosition.
 */
package com.zentetec.on.ui.adapter

import java.util.ArrayList

import me.drakeet.multitype.MultiTypeAdapter

open class ItemDragAdapter : MultiTypeAdapter() {

    /**
     * Called after a swap with the destination index first and the origin second; the default does
     * nothing.
     */
    var onMovedCallback : (toPos: Int, oldPos : Int) -> Unit = { _,_ -> }

    fun swapItems(fromPosition: Int, toPosition: Int) {
        // The swap is done on a copy, which then replaces items.
        val list = ArrayList(items)
        val cache = list[fromPosition]
        list[fromPosition] = list[toPosition]
        list[toPosition] = cache
        items = list
        notifyItemMoved(fromPosition, toPosition)

        onMovedCallback(toPosition, fromPosition)
    }

    //from real stock to delaying stock
    fun swapItemsRealToDelay(fromPosition: Int, toPosition: Int) {
        // Net effect: the entry at fromPosition trades places with the one at toPosition + 1, e.g.
        // [A,B,C] with 0,1 becomes [C,B,A]. toPosition + 1 must be a valid index.
        val list = ArrayList(items)
        var cache = list[fromPosition]

        //swap with real stock first
        list[fromPosition] = list[toPosition]
        list[toPosition] = cache
        items = list
        notifyItemMoved(fromPosition, toPosition)

        //change real to delay
        cache = list[toPosition]
        list[toPosition] = list[toPosition + 1]
        list[toPosition + 1] = cache
        items = list
        notifyItemMoved(toPosition, toPosition + 1)

        //swap with delay stock at last
        cache = list[fromPosition]
        list[fromPosition] = list[toPosition]
        list[toPosition] = cache
        items = list
        notifyItemMoved(fromPosition, toPosition)

        // Reports the index the moved entry finally landed on, not toPosition.
        onMovedCallback(toPosition + 1, fromPosition)
    }

    //from delaying stock to real stock
    fun swapItemsDelayToReal(fromPosition: Int, toPosition: Int) {
        // Net effect: the entry at fromPosition trades places with the one at toPosition - 1, e.g.
        // [A,B,C] with 2,1 becomes [C,B,A]. toPosition must be at least 1.
        val list = ArrayList(items)
        var cache = list[fromPosition]

        //swap with real stock first
        list[fromPosition] = list[toPosition]
        list[toPosition] = cache
        items = list
        notifyItemMoved(fromPosition, toPosition)

        //change delay to real
        cache = list[toPosition - 1]
        list[toPosition - 1] = list[toPosition]
        list[toPosition] = cache
        items = list
        notifyItemMoved(toPosition - 1, toPosition)

        //swap with delay stock at last
        cache = list[fromPosition]
        list[fromPosition] = list[toPosition]
        list[toPosition] = cache
        items = list
        notifyItemMoved(fromPosition, toPosition)

        onMovedCallback(toPosition - 1, fromPosition)
    }


}
