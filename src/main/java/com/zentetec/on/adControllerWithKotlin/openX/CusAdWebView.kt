/*
 * WebView that acts as a nested-scrolling child: it offers vertical drags to a cooperating parent
 * before and after scrolling its own page, and it can freeze its own scrolling. onTouchEvent
 * drives this. On down it records the touch and starts a vertical nested scroll. On move it offers
 * the delta to the parent, lets the WebView handle a copy of the event shifted by how far the view
 * has moved in the window, and then reports the leftover distance. Up or cancel ends the nested
 * scroll. The NestedScrollingChild methods delegate to childHelper. Both loadUrl overloads pass
 * the URL through the app before loading it.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.MotionEventCompat
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import com.zentetec.on.core.App

open class CusAdWebView : WebView, NestedScrollingChild {

    /**
     * Touch y from the previous event, corrected for any movement of the view reported by the
     * parent.
     */
    private var lastY : Int = 0
    /**
     * Filled by the helper with how far this view moved in its window during a dispatch; index 1
     * is the vertical shift.
     */
    private val scrollOffset: IntArray = IntArray(2)
    /**
     * Filled by dispatchNestedPreScroll; index 1 is how much of dy the parent consumed.
     */
    private val scrollConsumed: IntArray = IntArray(2)
    /**
     * Total vertical window shift since the last ACTION_DOWN. It is added to each copied event so
     * the WebView sees steady coordinates while the view itself moves.
     */
    private var nestedOffsetY: Int = 0
    /**
     * Created in init(). Every nested-scrolling override reads it, so it must exist before they
     * run.
     */
    private lateinit var childHelper: NestedScrollingChildHelper
    /**
     * When false, computeScroll, scrollTo and overScrollBy skip their super calls, so the page
     * stays where it is.
     */
    private var scrollEnable = true
    /**
     * Starts as the app's screen width and is reset to it in destroy().
     */
    private var initWidth : Int = 0
    private var canScrollHor : Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.webViewStyle)
    /**
     * The other two constructors chain into this one, with webViewStyle as the default style, so
     * setup runs exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initWidth = App.getInstance().screenWidth
        init()
    }

    private fun init(){
        setHardwareAcceleration(true)
        childHelper = NestedScrollingChildHelper(this)
        // The assignment goes through the override, which writes to childHelper, so it must come
        // after the helper is created.
        isNestedScrollingEnabled = true

        // 5.0 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets this WebView accept third-party cookies, which is only possible on API 21 and
            // later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }
    }

    /**
     * A hardware layer is used only above KitKat. From Honeycomb through KitKat, a software layer
     * is used even when enable is true. Below Honeycomb, nothing changes.
     */
    fun setHardwareAcceleration(enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (enable) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                } else {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }
    }

    fun setInitialWebContentWidth(width: Int) {
        initWidth = width
    }

    fun setScrollEnable(enable: Boolean) {
        scrollEnable = enable
    }

    fun setCanScrollHor(can: Boolean) {
        canScrollHor = can
    }

    // horizontal scrolling is only allowed inside the middle band of the screen
    fun canScrollHor(x: Float, y: Int): Boolean {
        if (canScrollHor) {
            return x >= App.getInstance().screenWidth * 0.33f
                    && x <= App.getInstance().screenWidth * 0.8f
        }
        return false
    }

    override fun computeScroll() {
        // Skipping super stops scroller-driven motion, such as a fling, while scrolling is
        // disabled.
        if (scrollEnable) super.computeScroll()
    }

    /**
     * The view is removed from its parent and given a plain WebViewClient and no chrome client
     * before super.destroy(), because WebView expects to be out of the hierarchy when it is
     * destroyed.
     */
    override fun destroy() {
        val parent = parent
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
            webViewClient = WebViewClient()
            webChromeClient = null
        }
        initWidth = App.getInstance().screenWidth
        super.destroy()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(modifyWebViewLink(url))
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(modifyWebViewLink(url), additionalHttpHeaders)
    }

    private fun modifyWebViewLink(url: String): String {
        // In layout preview tools the App instance is not consulted, and the URL is loaded
        // unchanged.
        if (!isInEditMode) {
            return App.getInstance().modifyWebViewLink(url)
        }
        return url
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = false
        // With nested scrolling off, events go straight to the WebView and none of the offset
        // tracking runs.
        if (!childHelper.isNestedScrollingEnabled) {
            return super.onTouchEvent(event)
        }
        // Works on a copy, so the offsets applied below never change the caller's event.
        val trackedEV: MotionEvent = MotionEvent.obtain(event)

        val action: Int = MotionEventCompat.getActionMasked(trackedEV)

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0
        }
        // y is read before the offset is applied, so lastY stays in the view's own coordinates.
        val y: Int = trackedEV.y.toInt()
        trackedEV.offsetLocation(0f, nestedOffsetY.toFloat())

        when (action) {
            // For example, lastY 500 and y 470 give deltaY 30. If the parent consumes 20 and the
            // view moves up 20 (scrollOffset[1] = -20), deltaY becomes 10, lastY becomes 490, the
            // copy shifts down 20 and nestedOffsetY falls by 20.
            MotionEvent.ACTION_MOVE -> {
                // HTML WEB VIEW: start/stop NestedScroll depend on your logic

                var deltaY: Int = lastY - y

                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // if you want to check the movement after parent views
                    deltaY -= scrollConsumed[1]
                    lastY = y - scrollOffset[1]
                    trackedEV.offsetLocation(0f, -scrollOffset[1].toFloat())
                    nestedOffsetY += scrollOffset[1]
                }
                // The WebView scrolls its page using the copy, which has been adjusted for the
                // parent's movement.
                result = super.onTouchEvent(trackedEV)

                // NestedScroll
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    // if you want to check the movement after parent views
                    trackedEV.offsetLocation(0f, scrollOffset[1].toFloat())
                    nestedOffsetY += scrollOffset[1]
                    lastY -= scrollOffset[1]
                }
            }
            // super must see the down event first so the WebView starts its own gesture tracking
            // before the vertical nested scroll begins.
            MotionEvent.ACTION_DOWN -> {
                // must be ACTION_DOWN
                result = super.onTouchEvent(trackedEV)
                lastY = y
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                result = super.onTouchEvent(trackedEV)
                // stop NestedScroll when link is clicked
                stopNestedScroll()
            }
        }

        // Actions other than these four, such as secondary pointers, return false without reaching
        // the WebView.
        return result
    }

    /**
     * The result of super is discarded and false is always returned. When scrolling is disabled,
     * the over-scroll step is skipped entirely.
     */
    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        if (scrollEnable) {
            super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
        }
        return false
    }

    override fun scrollTo(x: Int, y: Int) {
        if (scrollEnable) super.scrollTo(x, y)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // The helper holds the only enabled flag, and onTouchEvent checks it on every event.
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean = childHelper.isNestedScrollingEnabled

    override fun startNestedScroll(axes: Int): Boolean = childHelper.startNestedScroll(axes)

    override fun stopNestedScroll() = childHelper.stopNestedScroll()

    override fun hasNestedScrollingParent(): Boolean = childHelper.hasNestedScrollingParent()

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int,
                                      dxUnconsumed: Int, dyUnconsumed: Int,
                                      offsetInWindow: IntArray?): Boolean =
            childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int,
                                         consumed: IntArray?,
                                         offsetInWindow: IntArray?): Boolean =
            childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean =
            childHelper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean =
            childHelper.dispatchNestedPreFling(velocityX, velocityY)

    companion object {

        const val TAG = "CusAdWebView"
    }

}
