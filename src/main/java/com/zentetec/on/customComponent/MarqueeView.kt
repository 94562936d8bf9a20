/*
 * Shows a vertical list that moves itself forward by one view height every five seconds, working
 * as an auto-scrolling ticker. A Handler reposts one Runnable. That Runnable briefly opens a
 * scroll gate, smooth-scrolls by the view's height and counts the step. The layout manager refuses
 * vertical scrolling while the gate is closed, and onScrollStateChanged closes it again once
 * motion stops. refresh and onAttachedToWindow start the Runnable, and the visibility and detach
 * hooks cancel it.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray

class MarqueeView : RecyclerView {
    private lateinit var mSelf: Context
    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable
    private lateinit var mAdapter: MarqueeViewAdapter
    private var enableScrolling = false
    /**
     * Number of automatic scrolls since the last reset; the Runnable resets it after four.
     */
    private var scrolllCount = 0

    /**
     * Delay in milliseconds between automatic scrolls.
     */
    private var INTERVAL = 5000L
    private var idx = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mSelf = context
        init()
    }

    private fun init() {
        mAdapter = MarqueeViewAdapter()
        adapter = mAdapter
        val layoutMng = object : LinearLayoutManager(mSelf, RecyclerView.VERTICAL, false) {
            // Scrolls only while the Runnable has opened the gate, so user drags and flings do not
            // move the list.
            override fun canScrollVertically(): Boolean {
                return enableScrolling && super.canScrollVertically()
            }
        }

        layoutMng.isSmoothScrollbarEnabled = true
        layoutManager = layoutMng
        mHandler = Handler()
        mRunnable = Runnable {
            // Counting from 0, runs one to four each scroll and raise the count to 4. The fifth
            // run reassigns the adapter, which takes the list back to its first row, and then
            // scrolls again.
            if (scrolllCount >= 4) {
                adapter = mAdapter //re init, realign the index and offset
                scrolllCount = 0
            }
            enableScrolling = true
            smoothScrollBy(0, (layoutManager as LinearLayoutManager).getHeight())
            scrolllCount++
            mHandler.postDelayed(mRunnable, INTERVAL)
        }
    }

    fun refresh(indexData: JSONArray) {
        // Cancels any pending tick so the new data gets a full interval before the next scroll.
        mHandler.removeCallbacks(mRunnable)
        mAdapter.setIndexData(indexData)
        mAdapter.notifyDataSetChanged()
        mHandler.postDelayed(mRunnable, INTERVAL)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when(visibility) {
            VISIBLE -> {}
            INVISIBLE, GONE -> {
                mHandler.removeCallbacks(mRunnable)
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Closes the gate once a smooth scroll has settled.
        if (state == SCROLL_STATE_IDLE) enableScrolling = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (getVisibility() == VISIBLE) {
            mHandler.postDelayed(mRunnable, INTERVAL)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacks(mRunnable)
        scrolllCount = 0
    }
}
