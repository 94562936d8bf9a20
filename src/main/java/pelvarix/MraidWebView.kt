/*
 * Builds JavaScript calls on a window-level _internal_android object and sends ad state into the
 * page loaded in this view: exposure, location, placement type, video flag, screen size and SDK
 * environment. Each script is wrapped in try/catch so a missing page function only logs to the
 * console. Every script goes through evaluateScript, which forwards it only while the attached
 * controller reports isClickable true. Through the AdController constructor, the client, chrome
 * client and JS interface are wired to that controller.
 */
package pelvarix

import android.content.Context
import android.graphics.Rect
import android.location.Location
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

internal class MraidWebView: AdWebView, AdController.AdTrackingListener {

    companion object {

        private const val TAG = "VponWebView"

    }

    /**
     * Stays null when built with the Context-only constructor, and then evaluateScript drops every
     * script.
     */
    private var adController: AdController? = null

    constructor(context: Context) : super(context)

    /**
     * Uses the application context, so the view does not hold the controller's context itself;
     * context must be non-null or the !! throws.
     */
    constructor(adController: AdController) : this(adController.context!!.applicationContext) {
        this.adController = adController
        webViewClient = AdWebViewClient(adController)
        webChromeClient = AdChromeClient()
        addJavascriptInterface(
            AdJsInterface(adController),
            ClientConfig.getJsInterfaceName()
        )
    }

    /**
     * Converts the pixel rectangles to density-independent units and passes them with the exposure
     * percent to onExposureChange.
     */
    override fun trackExposure(
        exposurePercent: Double,
        visibleRect: Rect,
        occlusionRect: Rect?,
        adViewRect: Rect
    ) {
        LogHolder.debug(TAG, "fireExposureChangeEvent(" + exposurePercent + "/" + visibleRect.toShortString() + ") invoked!!")

        val visibleJson = JSONObject()
        val adView = JSONObject()
        try {
            val pixelScaledRatio = DeviceInfo.getInstance(context).getDisplayMetrics().density
            // Example: density 2.0 and a left edge of 301 px give 150.5, which roundToInt turns
            // into 151; a width of 720 px becomes 360.
            visibleJson.put("x", (visibleRect.left / pixelScaledRatio).roundToInt())
            visibleJson.put("y", (visibleRect.top / pixelScaledRatio).roundToInt())
            visibleJson.put("width",
                (visibleRect.width() / pixelScaledRatio).roundToInt())
            visibleJson.put("height",
                (visibleRect.height() / pixelScaledRatio).roundToInt())
            adView.put("x", (adViewRect.left / pixelScaledRatio).roundToInt())
            adView.put("y", (adViewRect.top / pixelScaledRatio).roundToInt())
            adView.put("width", (adViewRect.width() / pixelScaledRatio).roundToInt())
            adView.put("height", (adViewRect.height() / pixelScaledRatio).roundToInt())

            // The third argument is formatted from a null value, so the script passes the literal
            // null in that position.
            val javaScriptString =
                String.format(
                    "javascript:try{" +
                            "_internal_android.onExposureChange(%1\$s,%2\$s,%3\$s,%4\$s);" +
                            "console.log(\"exposure change\");" +
                            "}" +
                            "catch(e){" +
                            "console.log(e);" +
                            "}",
                    exposurePercent.toString(),
                    visibleJson.toString(),
                    null,
                    adView.toString()
                )

            LogHolder.debug(TAG, "fireExposureChangeEvent javaScriptString : $javaScriptString")
            LogHolder.verbose(TAG, javaScriptString)

            evaluateScript(javaScriptString)
        } catch (e: JSONException) {
        }

    }

    /**
     * Calls noticeExpand on the page.
     */
    override fun onLoaded() {
        val javaScriptString =
                "javascript:try{" +
                        "window._internal_android.noticeExpand();" +
                        "}" +
                        "catch(e){" +
                        "console.log(e);" +
                        "}"
        evaluateScript(javaScriptString)
    }

    /**
     * Calls onDeviceReady on the page.
     */
    override fun onError() {
        val javaScriptString =
            "javascript:try{" +
                    "window._internal_android.onDeviceReady();" +
                    "console.log(\"1\");" +
                    "}" +
                    "catch(e){" +
                    "console.log(e);" +
                    "}"
        evaluateScript(javaScriptString)
    }

    /**
     * A null location sends nothing to the page.
     */
    override fun setLocation(lastKnownLocation: Location?) {
        lastKnownLocation ?: return

        val location = JSONObject()
        try {
            location.put("lat", lastKnownLocation.latitude)
            location.put("lon", lastKnownLocation.longitude)
            location.put("type", 1)
            location.put("accuracy", lastKnownLocation.accuracy)
            // Fix age in whole seconds: 12,345 ms since the fix gives 12 by integer division, and
            // the rounding leaves it at 12.
            location.put("lastfix", ((System.currentTimeMillis() - lastKnownLocation.time) / 1000).toDouble().roundToInt())

            val javaScriptString = String.format(
                "javascript:try{" +
                        "window._internal_android.setLocation(%1\$s);" +
                        "}" +
                        "catch(e){" +
                        "console.log(e);" +
                        "}",
                location.toString()
            )

            evaluateScript(javaScriptString)
        } catch (e: JSONException) {
        }
    }

    /**
     * The value is inserted raw with %s, so it must already be a valid JavaScript expression such
     * as a quoted string; null becomes the literal null.
     */
    override fun setPlacementType(placementType: String?) {
        val javaScriptString =
            String.format("javascript:try{" +
                    "window._internal_android.setPlacementType(%1\$s);" +
                    "}" +
                    "catch(e){" +
                    "console.log(e);" +
                    "}", placementType)
        evaluateScript(javaScriptString)
    }

    override fun setVideoType(isVideo: Int) {
        // The fixed locale keeps %d output as plain ASCII digits whatever the device locale is.
        val javaScriptString =
            String.format(Locale.TAIWAN, "javascript:try{" +
                    "window._internal_android.isVideoAd(%1\$d);" +
                    "}" +
                    "catch(e){" +
                    "console.log(e);" +
                    "}", isVideo)
        evaluateScript(javaScriptString)
    }


    override fun setSize(width: Int, height: Int) {
        val javaScriptString =
            String.format(Locale.TAIWAN,
                "javascript:try{" +
                        "window._internal_android.setScreenSize(%1\$d,%2\$d);" +
                        "}" +
                        "catch(e){" +
                        "console.log(e);" +
                        "}", width, height)

        evaluateScript(javaScriptString)
    }

    /**
     * Sends the SDK version, app id, advertising id and tracking flag to setMraidEnvFromNative as
     * one JSON object.
     */
    override fun initSdk(
        sdkVersion: String?,
        appId: String?,
        ifa: String?,
        limitAdTracking: Boolean
    ) {
        val data = JSONObject()
        try {
            data.put("sdkVersion", sdkVersion)
            data.put("appId", appId)
            data.put("ifa", ifa)
            // The flag is sent as the strings "1" or "0", not as a JSON boolean.
            data.put("limitAdTracking",
                if (limitAdTracking) {
                    "1"
                } else {
                    "0"
                }
            )

            // Logs the same script that is then evaluated.
            LogHolder.verbose(TAG,
                String.format(
                    "javascript:try{" +
                            "window._internal_android.setMraidEnvFromNative(%1\$s);" +
                            "}" +
                            "catch(e){" +
                            "console.log(e);" +
                            "}",
                    data.toString()
                )
            )
            val javascript =
                String.format(
                    "javascript:try{" +
                            "window._internal_android.setMraidEnvFromNative(%1\$s);" +
                            "}" +
                            "catch(e){" +
                            "console.log(e);" +
                            "}",
                    data.toString()
                )
            evaluateScript(javascript)
        } catch (e: JSONException) {
        }

    }

    /**
     * Forwards to the base implementation only when the controller exists and isClickable is true;
     * otherwise the script is silently dropped.
     */
    override fun evaluateScript(script: String) {
        if (adController?.isClickable == true) {
            super.evaluateScript(script)
        }
    }

}
