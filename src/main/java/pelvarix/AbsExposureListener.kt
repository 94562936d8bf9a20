/*
 * Measures how much of an ad view is on screen and how much of it is hidden by visible sibling
 * views drawn after it or after any of its ancestors. It reports the result through
 * onViewabilityChanged and calls onExposureReached once. Subclasses supply the friendly
 * obstructions to ignore, the list that records them, the list of heavily covering views and the
 * ad name. updateExposure runs on every scroll event and in a Handler loop that onGlobalLayout
 * starts every 250 ms until stopMeasure. Each update computes the on-screen percent into
 * visibleRect, then climbs the hierarchy with isViewCovered, refilling exposureViews and
 * overlapAreas in step, and subtracts the largest overlap from the visible area.
 */
package pelvarix

import android.content.res.Resources
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.vpon.pojo.VponObstructView

/**
 * Handles both the scroll and global-layout callbacks of ViewTreeObserver. adView may be null:
 * calculateExposurePercent and isAdViewVisible then give 0.0 and false, while updateExposure
 * forces it with !! and throws.
 */
internal abstract class AbsExposureListener(
    val adView: View?
) : ViewabilityListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    init {
        // Only logs; construction still succeeds with a null adView.
        if (adView == null) {
            Logger.e(TAG, "adView is null, highly possible to crash")
        }
    }

    /**
     * Set once, from the first non-zero ratio that updateExposure computes, and never changed
     * after that.
     */
    var exposurePercent: Double = 0.0
        private set

    /**
     * Makes onExposureReached fire at most once for each instance.
     */
    private var exposureReported = false
    /**
     * True between startMeasure and stopMeasure; onGlobalLayout checks it so that repeated layouts
     * do not start a second polling chain.
     */
    private var measuring = false
    /**
     * Parallel lists: overlapAreas[i] is the overlap area in px² of exposureViews[i]. Both are
     * appended together and only when savePayLoad is true, and updateExposure clears both at the
     * start of each measurement.
     */
    val exposureViews: MutableList<View> = ArrayList()
    val overlapAreas: MutableList<Int> = ArrayList()

    /**
     * Reused on every update as the output of calculateExposurePercent; also passed to
     * onViewabilityChanged and copied into exposedRect.
     */
    private val visibleRect = Rect()
    private val obstructionRect = Rect()
    /**
     * Returned as the same object by getExposedRect, so callers see it change on later updates.
     */
    private var exposedRect = Rect()
    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, so this
     * class must be created on a thread that has one, normally the main thread.
     */
    private val handler = Handler()

    /**
     * Receives each friendly obstruction that matched an inspected sibling, each at most once,
     * when savePayLoad is true.
     */
    abstract val obstructPayloads: MutableList<VponObstructView>
    /**
     * Called again for every visible sibling inspected; null means no sibling is ignored.
     */
    abstract fun getObstructViews(): List<VponObstructView>?
    abstract val coveredViews: MutableList<View>
    abstract val adName: String
    /**
     * Invoked from updateExposure the first time the visible ratio is non-zero.
     */
    abstract fun onExposureReached()

    /**
     * Like [isViewCovered], but logs every sibling it inspects and skips opaque visible
     * FrameLayouts until the walk up the hierarchy has passed the ad view.
     * @param checkedView the view
     * @param rectMeasurement receives the largest overlapping area found
     * @param savePayLoad whether to record covering views, their overlap areas and friendly obstructions
     * @return true if the view has been covered, otherwise false
     */
    fun isMediaViewCovered(
        checkedView: View,
        rectMeasurement: Rect,
        savePayLoad: Boolean
    ): Boolean {
        // Window coordinates of the checked view, taken once; overlaps at every level of the climb
        // are measured against this rect.
        val rectCheckedView = Rect()
        checkedView.getGlobalVisibleRect(rectCheckedView)
        // A root view, or a detached view that is its own root, has no siblings that could cover
        // it.
        if (isRootView(checkedView)) {
            return false
        }
        var current: View? = checkedView
        var result = false
        val rectFrameLayout = Rect()
        val rectIntersect = Rect()
        // Stays true while the climb is still inside adView. It becomes false in the iteration
        // where current is adView, before adView's own siblings are inspected. If checkedView is
        // not inside adView, it stays true for the whole climb.
        var isMediaOCTypeAD = true
        // Each pass goes up one level and inspects only the siblings after current in its parent,
        // because those are drawn later and can paint over it.
        while (!isRootView(current!!)) {
            val index = getChildIndex(current)
            // getChildIndex returns -99 when the parent is not a ViewGroup.
            if (index < 0) {
                // error...
                return false
            }
            if (current === adView) {
                isMediaOCTypeAD = false
            }
            current = if (current.parent is ViewGroup) {
                current.parent as ViewGroup
            } else {
                return false
            }
            // Example: current is child 2 of 5, so children 3 and 4 are inspected.
            var indexChild = index + 1
            val countChild = current.childCount
            while (indexChild < countChild) {
                var isContinue = false
                val obstructView = current.getChildAt(indexChild)
                Logger.d(TAG, "current view:$obstructView")
                // Only siblings that are VISIBLE can count as covering.
                if (obstructView.visibility == View.GONE || obstructView.visibility == View.INVISIBLE) {
                    indexChild++
                    continue
                }

                // Check construct friendly obstruction
                val vponObstructViews = getObstructViews()
                if (vponObstructViews != null) {
                    // Compared by identity against the whole list; a match excludes this sibling
                    // from the overlap measurement.
                    for (fv in vponObstructViews) {
                        if (fv.obstructView === obstructView) {
                            isContinue = true
                            if (savePayLoad && !obstructPayloads.contains(fv)) {
                                obstructPayloads.add(fv)
                            }
                            Logger.d(
                                TAG,
                                "FriendlyObstructView covered, ignore view : $obstructView"
                            )
                        }
                    }
                }
                if (!isContinue) {
                    // While the climb is still inside adView, a fully opaque FrameLayout sibling
                    // is skipped instead of measured.
                    if (isMediaOCTypeAD && obstructView is FrameLayout && obstructView.visibility == View.VISIBLE && obstructView.getAlpha() == 1f) {
                        Logger.d(TAG, "skip FrameLayout")
                    } else {
                        val b = obstructView.getGlobalVisibleRect(rectFrameLayout)
                        // setIntersect returns false and leaves rectIntersect unchanged when the
                        // rects do not overlap.
                        if (b && rectIntersect.setIntersect(rectCheckedView, rectFrameLayout)) {
                            result = true
                            val v1 = getArea(rectIntersect)
                            val v2 = getArea(rectMeasurement)
                            // Only the largest single overlap is kept, and overlaps are not
                            // summed. Example: overlaps of 100 and 300 px² leave the 300 px² rect.
                            // An area already in rectMeasurement acts as a minimum.
                            if (v1 > v2) rectMeasurement.set(rectIntersect)
                            if (savePayLoad) {
                                exposureViews.add(obstructView)
                                // Appended together with exposureViews so the two lists stay
                                // index-aligned.
                                overlapAreas.add(getArea(rectIntersect))
                            }
                            Logger.d(TAG, "isMediaViewCovered : $obstructView")
                        }
                    }
                }

                indexChild++
            }
        }
        return result
    }

    /**
     * Inspects the view and its parents for visible siblings drawn above it,
     * ignoring friendly obstructions.
     * @param checkedView the view
     * @param rectMeasurement receives the largest overlapping area found
     * @param savePayLoad whether to record covering views, their overlap areas and friendly obstructions
     * @return true if the view has been covered, otherwise false
     */
    fun isViewCovered(
        checkedView: View?,
        rectMeasurement: Rect,
        savePayLoad: Boolean
    ): Boolean {
        var current: View? = checkedView
        val rectCheckedView = Rect()
        // A null checkedView throws here, through the !! operator.
        checkedView!!.getGlobalVisibleRect(rectCheckedView)
        val rectSibling = Rect()
        val rectIntersect = Rect()
        if (isRootView(checkedView)) {
            return false
        }
        var result = false
        // Same climb as isMediaViewCovered, but without the FrameLayout skip and without logging
        // each sibling.
        while (!isRootView(current!!)) {
            val index = getChildIndex(current)
            if (index < 0) {
                // error...
                return false
            }
            current = if (current.parent is ViewGroup) {
                current.parent as ViewGroup
            } else {
                return false
            }
            var indexChild = index + 1
            val countChild = current.childCount
            while (indexChild < countChild) {
                var isContinue = false
                val obstructView = current.getChildAt(indexChild)
                if (obstructView.visibility == View.GONE || obstructView.visibility == View.INVISIBLE) {
                    indexChild++
                    continue
                }

                // Check construct friendly obstruction
                val vponObstructViews = getObstructViews()
                if (vponObstructViews != null) {
                    for (fv in vponObstructViews) {
                        if (fv.obstructView === obstructView) {
                            isContinue = true
                            if (savePayLoad && !obstructPayloads.contains(fv)) {
                                obstructPayloads.add(fv)
                            }
                            Logger.d(
                                TAG,
                                "FriendlyObstructView covered, ignore view : $obstructView"
                            )
                        }
                    }
                }
                if (!isContinue) {
                    val b = obstructView.getGlobalVisibleRect(rectSibling)
                    if (b && rectIntersect.setIntersect(rectCheckedView, rectSibling)) {
                        result = true
                        val v1 = getArea(rectIntersect)
                        val v2 = getArea(rectMeasurement)
                        // Keeps the largest single overlap; several partial overlaps are not added
                        // together.
                        if (v1 > v2) rectMeasurement.set(rectIntersect)
                        if (savePayLoad) {
                            exposureViews.add(obstructView)
                            overlapAreas.add(getArea(rectIntersect))
                        }
                        Logger.d(TAG, "isViewCovered : $obstructView")
                    }
                }

                indexChild++
            }
        }
        return result
    }

    /**
     * Pixel area; an empty Rect gives 0.
     */
    fun getArea(rect: Rect) = rect.height() * rect.width()

    /**
     * Finds the view among its parent's children by identity. Returns -99 when the parent is not a
     * ViewGroup. If the view is not found, the loop ends with i equal to childCount, so the
     * caller's sibling loop inspects nothing at that level.
     */
    fun getChildIndex(view: View?): Int {
        val parent = view!!.parent
        if (!(parent is ViewGroup)) return -99
        var i = 0
        while (i < parent.childCount) {
            if (parent.getChildAt(i) === view) {
                break
            }
            i++
        }
        return i
    }

    open fun updateExposure() {
        val rectMeasurement = visibleRect
        // Fills visibleRect with the ad's visible window rect.
        val exposurePercent = calculateExposurePercent(rectMeasurement)
        Logger.d(TAG, "exposurePercent : $exposurePercent")
        // Starts as the on-screen percent and is replaced by the visible ratio only when some
        // sibling covers the ad.
        var adVisibleExposurePercent = exposurePercent
        // Cleared here so that isViewCovered refills them for this measurement only.
        exposureViews.clear()
        overlapAreas.clear()
        // Zero means the ad is detached, hidden or off screen, so the coverage check is skipped
        // and zero is reported.
        if (exposurePercent != 0.0) {
            if (exposurePercent <= 50) {
                Logger.e(
                    TAG,
                    "${adName}: OnScreen ratio (${String.format("%.2f", exposurePercent)}%) is not reach."
                )
            }

            val tempRect = Rect()
            // tempRect starts empty, so any positive overlap replaces it.
            if (isViewCovered(adView!!, tempRect, true)) {
                // Example: ad 200x100 = 20000 px², fully on screen, largest overlap 50x100 = 5000,
                // giving (20000-5000)/20000*100 = 75.
                adVisibleExposurePercent = calculateVisibleRatio(adView, tempRect)
                // The size check protects the index pairing used in the loop below.
                if (adVisibleExposurePercent <= 50 && overlapAreas.size == exposureViews.size) {
                    val strOverlaps = StringBuilder()
                    for (i in exposureViews.indices) {
                        val exposureView = exposureViews[i]
                        val overlapPecent =
                            100f * overlapAreas[i] / (adView.height * adView.width)
                        if (overlapPecent > 50 && !coveredViews.contains(exposureView)) {
                            coveredViews.add(exposureView)
                        }
                        // Builds a log line that subtracts each view's overlap from the on-screen
                        // percent.
                        strOverlaps.append(
                            "\nOnScreen(" + String.format(
                                "%.2f",
                                exposurePercent
                            ) + "%) - Overlap(" + String.format("%.2f", overlapPecent) + "%, " + exposureView + " = " + String.format(
                                "%.2f", exposurePercent - overlapPecent
                            ) + "%"
                        )
                    }
                    Logger.e(
                        TAG,
                        """
                        $adName: Visible ratio (${String.format("%.2f", adVisibleExposurePercent)}%) is not reach. Because:
                        {$strOverlaps
                        }
                        """.trimIndent()
                    )
                }
            }
        }
        val locations = IntArray(2)
        adView!!.getLocationOnScreen(locations)
        // Rect indexed set takes (left, top, right, bottom): the ad's full unclipped bounds in
        // screen coordinates, built from its position and size.
        obstructionRect[locations[0], locations[1], locations[0] + adView.width] =
            locations[1] + adView.height
        onViewabilityChanged(adVisibleExposurePercent, visibleRect, null, obstructionRect)
        exposedRect.set(visibleRect)
        // Fires once, with the first non-zero visible ratio.
        if (adVisibleExposurePercent != 0.0 && !exposureReported) {
            this.exposurePercent = adVisibleExposurePercent
            onExposureReached()
            exposureReported = true
        }
    }

    /**
     * Reposts itself through startMeasure after each update, so polling continues until
     * stopMeasure removes the pending post.
     */
    private val measureRunnable = Runnable {
        updateExposure()
        startMeasure()
    }

    /**
     * Measures exposure again every [DETECTION_INTERVAL] ms until [stopMeasure] is called.
     */
    fun startMeasure() {
        Logger.d(TAG, "startMeasureExposure")
        measuring = true
        // Every call posts one more run; onGlobalLayout checks measuring before calling this.
        handler.postDelayed(measureRunnable, DETECTION_INTERVAL.toLong())
    }

    fun stopMeasure() {
        Logger.d(TAG, "stopMeasureExposure")
        measuring = false
        // Removes only posts that are still pending; an update already running completes.
        handler.removeCallbacks(measureRunnable)
    }

    override fun onGlobalLayout() {
        Logger.d(TAG, "onGlobalLayout invoked!!")
        if (!measuring) startMeasure()
    }

    override fun onScrollChanged() {
        Logger.d(TAG, "onScrollChanged invoked!!")
        // Measures immediately on each scroll, independently of the polling loop.
        updateExposure()
    }

    fun getExposedRect(): Rect {
        return exposedRect
    }

    open fun calculateVisibleRatio(
        measureView: View?,
        rectObstruction: Rect
    ): Double {
        // Full laid-out area, including any clipped part. A zero size gives a Double division by
        // zero, so the result is NaN or infinite.
        val totalView = measureView!!.width * measureView.height.toDouble()
        val szWindow = Rect()
        measureView.getGlobalVisibleRect(szWindow)

        // visible area minus the obstructed area, relative to the whole view
        val tempVisible = szWindow.width() * szWindow.height().toDouble()
        val tempObstructOverlap = rectObstruction.width() * rectObstruction.height().toDouble()
        // Example: view 200x100, visible 200x50 = 10000, obstruction 2000, giving
        // (10000-2000)/20000*100 = 40.
        val davPercent = (tempVisible - tempObstructOverlap) / totalView * 100
        return davPercent
    }

    /**
     * Percentage of the ad view that is visible on screen; fills [rectMeasurement] with its visible rect.
     */
    fun calculateExposurePercent(rectMeasurement: Rect): Double {
        // Example: ad 300x250 = 75000 px² with a visible rect of 300x125 gives 37500/75000*100 =
        // 50.
        if (adView != null) {
            val widthAdView = adView.width
            val heightAdView = adView.height
            if (isRootView(adView)) return 0.0
            val rootView = adView.rootView
            if (!(rootView is ViewGroup)) return 0.0
            val isVisible = adView.getGlobalVisibleRect(rectMeasurement)
            Logger.d(
                TAG,
                "getExposurePercent.isVisible($isVisible) --> " + rectMeasurement.toShortString()
            )
            // rectMeasurement may already have been written even when this returns 0.0.
            if (adView.parent == null || !isVisible) return 0.0
            val totalVisibleHeight = rectMeasurement.height()
            val totalVisibleWidth = rectMeasurement.width()
            Logger.d(TAG, "getExposurePercent.widthAdView ---> $widthAdView")
            Logger.d(TAG, "getExposurePercent.heightAdView ---> $heightAdView")

            return (totalVisibleHeight * totalVisibleWidth).toDouble() / (widthAdView * heightAdView).toDouble() * 100
        }
        return 0.0
    }

    fun isRootView(view: View?): Boolean {
        // getRootView returns the view itself when it has no parent, so a detached view counts as
        // root here.
        val rootView = view!!.rootView
        return rootView != null && rootView == view
    }

    fun isAdViewVisible(): Boolean {
        val adView = adView ?: return false

        // isShown is false if this view or any ancestor is not VISIBLE, or the view is not
        // attached to a window.
        if (!adView.isShown) {
            Logger.d(TAG, "isAdViewEyeVisible adView.isShown == false")
            return false
        }

        val rect = Rect()
        adView.getGlobalVisibleRect(rect)
        val displayRect =
            Rect(0, 0, Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels)
        // Rect.intersect also shrinks rect to the overlap; only the boolean is used.
        return rect.intersect(displayRect)
    }

    companion object {
        /**
         * Polling period for measureRunnable.
         */
        private const val DETECTION_INTERVAL = 250 // ms

        @JvmStatic
        val TAG: String = "AbsExposureListener"
    }
}
