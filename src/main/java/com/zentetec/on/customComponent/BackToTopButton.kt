/*
 * Shows a back-to-top image over a RecyclerView while the list is scrolled down, and
 * smooth-scrolls it to item 0 on tap. The constructors inflate the layout and, outside edit mode,
 * size the image with calcPx. initWith must be called before the button reacts at all, since only
 * it attaches the scroll listener and click handler.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.log.CLog

class BackToTopButton : FrameLayout {

    /**
     * Running sum of scroll dy; the button shows while it is positive.
     */
    var scrolledY = 0

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.back_to_top_button, this)
        if (!isInEditMode) {
            if (findViewById<ImageView>(R.id.back_to_top) != null) {
                // 120 px on a 1080-px-wide design, e.g. 80 px on a 720-px screen.
                findViewById<ImageView>(R.id.back_to_top).layoutParams.width = App.instance.calcPx(1080.0, 120.0)
                findViewById<ImageView>(R.id.back_to_top).layoutParams.height = App.instance.calcPx(1080.0, 120.0)
            }
        }
    }

    fun initWith(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                CLog.d(TAG, "onScrolled: scrolledY=$scrolledY, dx=$dx, dy=$dy")
                super.onScrolled(recyclerView, dx, dy)
                scrolledY += dy
                // getChildAt(0) is the topmost laid-out child, not necessarily item 0, so any row
                // sitting flush with the top resets the sum and hides the button.
                if (recyclerView.childCount == 0 || recyclerView.getChildAt(0).top == 0) {
                    scrolledY = 0
                }
                if (scrolledY > 0) {
                    findViewById<ImageView>(R.id.back_to_top).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.back_to_top).visibility = View.GONE
                }
            }
        })

        findViewById<ImageView>(R.id.back_to_top).setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    companion object {
        const val TAG = "BackToTopButton"
    }
}
