/*
 * Declares what an ad controller must provide on top of AdListener2<AdData>: readiness and enable
 * switches, visibility, exposure percentage and bounds, placement and click state, extra
 * parameters and a data-change listener. Nested callback interfaces cover WebView lifecycle,
 * viewability, exposure measurement and tracking, and ExposureListener and AdTrackingListener both
 * build on ViewabilityListener.
 */
package pelvarix

import android.graphics.Rect
import android.location.Location
import android.webkit.WebView

interface AdController : AdListener2<AdData> {

    fun setReady(ready: Boolean)
    fun setEnabled(enable: Boolean)
    val isVisible: Boolean
    fun getData(): Any?
    fun getAdId(): String
    fun getPercent(): Double
    fun getBounds(): Rect
    /**
     * Returns the nested WebViewLifecycleListener callback type, not an enum or flag.
     */
    fun getState(): WebViewLifecycleListener
    fun getPlacement(): String
    fun isClickable(): Boolean

    fun addParam(x: String, y: String)
    fun setDataListener(listener: OnDataChangedListener)
    /**
     * Each constant carries its lower-case string form in value.
     */
    enum class Orientation private constructor(val value: String) {

        NONE("none"),

        PORTRAIT("portrait"),

        LANDSCAPE("landscape");

    }

    interface OnDataChangedListener {
        fun onDataChanged(vponAdData: AdData)
    }

    interface WebViewLifecycleListener {
        fun onWebViewCreated(webView: WebView)
        fun onWebViewAttached (webView: WebView)
        fun onWebViewDestroyed(webView: WebView)
    }

    interface ViewabilityListener {
        fun onAdShown()
        fun onAdHidden()
        fun onAdClicked()
        fun onAdClosed()
    }

    interface ExposureListener : ViewabilityListener {
        fun onExposureStart()
        fun onExposureChanged(
            exposurePercent: Double,
            visibleRect: Rect,
            occlusionRect: Rect,
            adViewRect: Rect)
        fun onExposureEnd()
    }

    /**
     * Unlike ExposureListener, this receives sizes, SDK identity, location, placement and video
     * data and load outcomes, not only exposure lifecycle events.
     */
    interface AdTrackingListener : ViewabilityListener {
        fun trackExposure(
            exposurePercent: Double,
            visibleRect: Rect,
            occlusionRect: Rect,
            adViewRect: Rect)
        fun setSize(width: Int, height: Int)
        fun initSdk(sdkVersion: String, appId: String?, ifa: String?, limitAdTracking: Boolean)
        fun onLoaded()
        fun onError()
        fun setLocation(lastKnownLocation: Location)
        fun setPlacementType(placementType: String)
        fun setVideoType(isVideo: Int)
    }

    companion object {

        /**
         * Both functions return fixed two-letter literals and read no state.
         */
        fun getFirstToken() = "mi"

        fun getSecondToken() = "na"
    }
}
