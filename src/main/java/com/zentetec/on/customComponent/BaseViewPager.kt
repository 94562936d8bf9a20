/*
 * A ViewPager for subclasses to extend whose only change is in touch interception, where an
 * exception from the superclass no longer escapes.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.zentetec.on.log.CLog

open class BaseViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // Exceptions thrown by ViewPager while intercepting touches are logged and treated as "not intercepted"
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // false lets the event pass on to the child views.
        var result = false
        try {
            result = super.onInterceptTouchEvent(ev)
        } catch (exception: Exception) {
            CLog.d(TAG, "onInterceptTouchEvent -> " + exception.message)
        }
        return result
    }

    companion object {
        const val TAG = "BaseViewPager"
    }
}
