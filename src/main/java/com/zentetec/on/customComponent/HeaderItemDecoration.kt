/*
 * onDrawOver finds the section header of the first visible item, binds it through
 * StickyHeaderInterface into one reused view, and draws it over the list. It shifts the header up
 * when the next header reaches it. The touch listener added in init reads currentHeader, which
 * only onDrawOver sets, so taps on the sticky area are taken only after a draw. getHeader measures
 * and lays out the view itself because the view is never added to the RecyclerView.
 */
package com.zentetec.on.customComponent

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the top item's section drawn at the top of the list; the next header pushes
 * it up. A tap on it goes to the listener's onClick.
 */
class HeaderItemDecoration(recyclerView: RecyclerView, private val listener: StickyHeaderInterface) :
    RecyclerView.ItemDecoration() {

    /**
     * The adapter's side: it maps an item to the position of its header, gives that header's
     * layout id and binds its data, tells which positions are headers, and handles taps on the
     * sticky copy.
     */
    interface StickyHeaderInterface {
        fun getHeaderPositionForItem(itemPosition: Int): Int
        fun getHeaderLayout(headerPosition: Int): Int
        fun bindHeaderData(header: View, headerPosition: Int)
        fun isHeader(itemPosition: Int): Boolean
        fun onClick(header: View, motionEvent: MotionEvent)
    }

    /**
     * The view drawn last. The touch listener uses it, and getHeader rebinds it while the layout
     * id stays the same.
     */
    private var currentHeader: View? = null
    private var headerLayout = 0

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val header = currentHeader ?: return false
                // Touches below the header's height go on to the list, as do all touches once this
                // decoration has been removed from the list.
                if (!isAttached(rv) || e.y > header.height) return false
                if (e.action == MotionEvent.ACTION_UP) listener.onClick(header, e)
                // Returning true claims the gesture, so later events, ACTION_UP among them, come
                // to onTouchEvent, which also calls onClick.
                return true
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                val header = currentHeader ?: return
                if (e.action == MotionEvent.ACTION_UP) listener.onClick(header, e)
            }
        })
    }

    private fun isAttached(rv: RecyclerView) = (0 until rv.itemDecorationCount).any { rv.getItemDecorationAt(it) === this }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        // While the top child has no adapter position, no header is drawn this frame.
        if (topPosition == RecyclerView.NO_POSITION) return

        val header = getHeader(listener.getHeaderPositionForItem(topPosition), parent)
        currentHeader = header

        // the first item below the header's bottom edge: a header there pushes this one up
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // This finds the child that straddles the header's bottom edge. With a header 100 px
            // tall and a child from top 60 to bottom 160 that is itself a header, offset is
            // 60-100=-40, and the sticky header is drawn 40 px higher.
            if (child.bottom > header.height && child.top <= header.height) {
                val position = parent.getChildAdapterPosition(child)
                if (position != topPosition && position != RecyclerView.NO_POSITION && listener.isHeader(position)) {
                    offset = child.top - header.height
                }
                break
            }
        }
        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun getHeader(headerPosition: Int, parent: RecyclerView): View {
        val layout = listener.getHeaderLayout(headerPosition)
        var header = currentHeader
        // A new view is inflated only when the section's layout id differs from the last one;
        // otherwise the same view is bound again.
        if (header == null || headerLayout != layout) {
            header = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            headerLayout = layout
        }
        listener.bindHeaderData(header!!, headerPosition)

        // The header is measured to the list's exact width less its padding, with unbounded
        // height, and then laid out at 0,0, because no parent lays it out.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val lp = header.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        header.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, lp.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, lp.height)
        )
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        return header
    }
}
