/*
 * Supplies the shared loading path for video ads that carry parsed VAST data. loadAd builds a
 * query from device, network, location and request details and sends it asynchronously from a
 * worker thread. The result arrives in onAdReceived, which stores the ad, marks it ready and
 * notifies the listener under adLock. Impressions are reported at most once per controller. The
 * companion's load time and counter are shared by all instances and combine into a title for each
 * received ad.
 */
package pelvarix

import android.content.Context
import android.net.Uri
import android.net.wifi.WifiManager
import com.vpon.ads.VponAdRequest
import com.vpon.view.VponVideoView
import okhttp3.ResponseBody
import retrofit2.Callback
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.TimeZone

abstract class BaseAdController(context: Context, licenseKey: String) : AbsVponAdController<VastAd>(context, licenseKey), VideoPlayer {
    /**
     * Set from outside through setVideoView; this class only stores and returns it.
     */
    @JvmField protected var videoView: VponVideoView? = null
    @JvmField protected var adData: VastAd? = null
    /**
     * Guards onImpression so the impression is dispatched at most once per controller instance.
     */
    private var impressionRecorded = false

    /**
     * Shared by every controller. loadTimeMillis is overwritten each time a controller is
     * constructed, and adCounter grows by one per received ad. Both can be read anywhere but are
     * written only inside this class.
     */
    companion object {
        var loadTimeMillis: Long = 0
            private set
        var adCounter: Int = 0
            private set
    }

    init {
        loadTimeMillis = System.currentTimeMillis()
    }

    override fun ensureInitialized() {
    }

    /**
     * True only when ad data exists and lists at least one verification. onImpression uses this to
     * decide whether the ad handler is involved.
     */
    override fun shouldResetHandler(): Boolean {
        return if (adData != null) adData!!.verifications.size > 0 else false
    }

    override fun getVponAdData(): VastAd? {
        return adData
    }

    fun getAdData(): VastAd? {
        return adData
    }

    override fun setAdData(value: VastAd) {
        adData = value
    }

    fun getVideoView(): VponVideoView? {
        return videoView
    }

    override fun onAdClicked() {
        LogHolder.Logger.debug(tag, "###onClick invoked!!")
        openUrl(adData?.mediaUrl)
    }

    override fun onAdOpened() {
        LogHolder.Logger.debug(tag, "###onOpened invoked!!")
    }

    /**
     * The first call sets impressionRecorded whether or not a handler was available. An ad without
     * verifications therefore never dispatches, and later calls only log.
     */
    override fun onImpression() {
        LogHolder.Logger.debug(tag, "###onImpression invoked!!")

        if (!impressionRecorded) {
            adListener
            val handler = if (shouldResetHandler()) getAdHandler() else null
            handler?.dispatchImpression()
            impressionRecorded = true
        } else {
            LogHolder.Logger.debug(tag, "###onImpression fired, skipped!!")
        }
    }

    /**
     * Follows a wrapper URL with the same client, so the listener must also be a Retrofit Callback
     * for the cast to succeed. TLS setup failures are reported as an internal error instead of
     * being thrown.
     */
    override fun loadWrapUrl(wrapUrl: String?, callback: AdResponse.Listener<*>?) {
        try {
            val retrofitClient = RetrofitClient.getInstance(AdWebView.getUserAgent(contextWeakReference.get()))
            retrofitClient.getResponseAsync(wrapUrl, callback as Callback<ResponseBody?>)
        } catch (e: NoSuchAlgorithmException) {
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        } catch (e: KeyStoreException) {
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        } catch (e: KeyManagementException) {
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        }
    }

    /**
     * The superclass call runs first, on the calling thread. The catch blocks cover only the
     * creation of the client. URL building and the request run on a new thread, and a callback
     * that is not a Retrofit Callback is skipped without any failure notice.
     */
    override fun loadAd(adRequest: AdRequestParams, callback: AdResponse.Listener<*>) {
        LogHolder.Logger.debug("AbsSspController", "###doAdRequest invoked!!")

        super.loadAd(adRequest, callback)

        try {
            val retrofitClient = RetrofitClient.getInstance(AdWebView.getUserAgent(contextWeakReference.get()))
            // The request parameters are collected and sent off the calling thread
            Thread {
                if (callback is Callback<*>) {
                    val uri = buildUrl(buildRequestParams(adRequest))
                    LogHolder.Logger.debug("AbsSspController", ">>>>> uri : $uri")
                    retrofitClient.getResponseAsync(uri.toString(), callback as Callback<ResponseBody?>)
                }
            }.start()
        } catch (e: NoSuchAlgorithmException) {
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        } catch (e: KeyStoreException) {
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        } catch (e: KeyManagementException) {
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        }
    }

    override fun onAdError(error: VponAdRequest.VponErrorCode) {
        notifyAdFailedToLoad(error)
    }

    fun setVideoView(value: VponVideoView?) {
        videoView = value
    }

    /**
     * The title is built before the counter is incremented. With loadTimeMillis 5000 and adCounter
     * 2, this ad is titled "5000-2" and the next one "5000-3". The data is stored and marked ready
     * before the listener hears onAdLoaded.
     */
    open fun onAdReceived(value: VastAd) {
        LogHolder.Logger.debug("AbsSspController", "onReceived--> ${value.firstCreative?.url}")
        value.adTitle= "$loadTimeMillis-$adCounter"
        setAdData(value)

        adCounter++

        setAdReady(true)

        synchronized(adLock) {
            adListener?.onAdLoaded()
        }
    }

    /**
     * Produces an https URI on a fixed host with the path "mob" and one query parameter per map
     * entry. HashMap order is unspecified, so the order of parameters in the URI may vary.
     */
    fun buildUrl(params: HashMap<String, String>) : Uri {
        val builder = Uri.Builder()
        builder.scheme("https").authority("api-ssp.acme.example").appendPath("mob")
        val it = params.keys.iterator()
        var key: String? = null
        var value: String? = null
        while (it.hasNext()) {
            key = it.next()
            value = params[key]
            if (value != null) {
                builder.appendQueryParameter(key, value)
            }
        }
        return builder.build()
    }

    /**
     * Fixed fields are always present, while fields from the device, network and location helpers
     * are added only when non-null. The hashed udid forms are sent only alongside a udid, and the
     * aaid is sent as both aaid and rdid.
     */
    open fun buildRequestParams(adRequest: AdRequestParams): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["id"] = licenseKey!!
        params["ua"] = AdWebView.getUserAgent(contextWeakReference.get())
        params["format"] = "json"
        val language = vponDevice.language
        if (language != null) params["language"] = language
        params["st"] = "mobile_app"
        params["sdk"] = "acme-sdk-a"
        params["sdkv"] = "v5.5.2-20230919"
        params["os"] = "Android"
        params["osv"] = android.os.Build.VERSION.RELEASE
        params["orientation"] = vponDevice.orientation
        params["devmake"] = android.os.Build.MANUFACTURER
        params["devmodel"] = android.os.Build.MODEL
        params["devtime"] = (System.currentTimeMillis() / 1000).toString()
        params["devtz"] = TimeZone.getDefault().id
        params["connection_type"] = vponNetwork.connectionType
        params["nis"] = vponNetwork.nis.toString()
        val mcc = vponNetwork.getSimMcc("_vpon_operator_sim")
        if (mcc != null) params["mcc"] = mcc
        val mnc = vponNetwork.getSimMnc("_vpon_operator_sim")
        if (mnc != null) params["mnc"] = mnc
        val appId = vponDevice.appId
        if (appId != null) params["appid"] = appId
        val udid = vponDevice.udid
        if (udid != null) {
            params["udid"] = udid
            val md5Udid = vponDevice.md5Udid
            if (md5Udid != null) params["md5udid"] = md5Udid
            val sha1Udid = vponDevice.sha1Udid
            if (sha1Udid != null) params["sha1udid"] = sha1Udid
        }
        val carrierName = vponNetwork.carrierName
        if (carrierName != null) params["carrier"] = carrierName
        val aaid = vponDevice.aaid
        params["aaid"] = aaid
        params["rdid"] = aaid
        params["rdidtype"] = "aaid"

        val wifiInfo = vponNetwork.wifiInfo
        if (wifiInfo != null) {
            // Quote marks are stripped from the SSID, so "\"home\"" becomes home. wifi_level
            // buckets the RSSI into levels 0 to 3, and the raw RSSI is sent as well.
            params["wifi_ssid"] = wifiInfo.ssid.replace("\"".toRegex(), "")
            params["wifi_bssid"] = wifiInfo.bssid
            params["wifi_level"] = WifiManager.calculateSignalLevel(wifiInfo.rssi, 4).toString()
            params["wif_raw_level"] = wifiInfo.rssi.toString()
        }

        val macAddress = vponDevice.macAddress
        if (macAddress != null) params["mac"] = macAddress

        val lastLoc = vponLocation.getLastLocation()
        if (lastLoc != null) {
            params["loc_prec"] = Math.round(lastLoc.accuracy).toString()
            params["loc"] = lastLoc.latitude.toString() + "," + lastLoc.longitude
            // Location age is capped at Int.MAX_VALUE milliseconds, so an age of 3,000,000,000 ms
            // is sent as 2147483647.
            if (System.currentTimeMillis() - lastLoc.time > Int.MAX_VALUE) params["loc_age"] = Int.MAX_VALUE.toString() else params["loc_age"] = (System.currentTimeMillis() - lastLoc.time).toString()
        }

        val displayMetrics = vponDevice.displayMetrics
        params["pxratio"] = displayMetrics.density.toString()
        params["s_w"] = displayMetrics.widthPixels.toString()
        params["s_h"] = displayMetrics.heightPixels.toString()

        params["gender"] = adRequest.gender.name

        // Keywords are joined with underscores, so {"a","b","c"} gives "a_b_c". An empty set
        // leaves kw out entirely.
        val set = adRequest.keywords
        var i = 0
        val sb = StringBuilder()
        for (kw in set) {
            sb.append(kw)
            if (i != set.size - 1) {
                sb.append("_")
            }
            i++
        }
        if (sb.toString().isNotEmpty()) {
            params["kw"] = sb.toString()
        }

        return params
    }
}
