/*
 * Turns the result of an ad request into either ad data or an error code for the controller.
 * Retrofit calls onResponse or onFailure. A 301, 302 or 303 counts as success: its headers are
 * parsed by parseAdData and handed through deliverAd to adController.onAdReceived. Any other
 * status has its Pelvarix status headers logged, and the status-code header is mapped by
 * mapErrorCode and passed through deliverError. Transport failures become NETWORK_ERROR, and only
 * status and headers are used, never the response body.
 */
package pelvarix

import com.vpon.ads.VponAdRequest.VponErrorCode
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves both as the Retrofit callback and as the AdEventListener that forwards results.
 * adController may be null, in which case every result is dropped without any callback.
 */
class AdRequestCallback(@JvmField val adController: AdController?) : AdEventListener, Callback<ResponseBody> {
    /**
     * Log tag for debug lines in this class; the error summary in onResponse logs under a
     * different tag.
     */
    @JvmField
    val tag = "AdnAdCallback"
    
    override fun deliverAd(vponAdData: AdData?) {
        
        // A null AdData is dropped silently rather than turned into an error, so the controller
        // then hears nothing for this request.
        vponAdData?.let {
            adController?.onAdReceived(it)
        }
        
    }
    
    override fun deliverError(vponErrorCode: VponErrorCode) {
        
        adController?.onAdError(vponErrorCode)
        
    }
    
    /**
     * The Throwable is discarded, so timeouts, DNS failures and cancelled calls all reach the
     * controller as the same NETWORK_ERROR.
     */
    override fun onFailure(call: Call<ResponseBody>?, t: Throwable) {
        
        deliverError(VponErrorCode.NETWORK_ERROR)
        
    }
    
    override fun onResponse(call: Call<ResponseBody>?, responseBodyResponse: Response<ResponseBody>) {
        
        LogHolder.d(tag, "REQUEST-AD-RESPONSE")
        // Only the status code decides success. Any status other than the three redirects,
        // including 200, goes to the error branch.
        val statusCode = responseBodyResponse.code()
        
        val headers = responseBodyResponse.headers()
        // Handle redirect case (302, 301, or 303)
        if (statusCode == 302 || statusCode == 301 || statusCode == 303) {
            // The ad arrives as a redirect whose Location header carries the banner URL, so the
            // redirect itself is the successful answer.
            val adData = parseAdData(headers)
            deliverAd(adData)
            
        } else {
            // Handle error
            val pelvarixStatusCode: String? = headers.get("Pelvarix-Status-Code")
            val pelvarixStatus = headers.get("Pelvarix-Status")
            val pelvarixStatusDesc = headers.get("Pelvarix-Status-Desc")
            
            // Show status if no description
            val snDesc = if (pelvarixStatusDesc != null && !pelvarixStatusDesc.isEmpty()) pelvarixStatusDesc else pelvarixStatus
            
            // Builds "[code|status|desc]". For example, code "-3", status "NoAd" and an empty
            // description give "[-3|NoAd|NoAd]".
            val sb = StringBuilder()
            sb.append("[")
            sb.append(pelvarixStatusCode)
            sb.append("|")
            sb.append(pelvarixStatus)
            sb.append("|")
            sb.append(snDesc)
            sb.append("]")
            LogHolder.e("AD-REQ-RESPONSE", sb.toString())
            
            // The error reported depends only on Pelvarix-Status-Code. The status text and
            // description are only logged.
            val errCode = mapErrorCode(pelvarixStatusCode)
            // The error goes through deliverError, just as onFailure's does, so both paths reach
            // adController the same way.
            deliverError(errCode)
        }
        
    }
    
    /**
     * Returns null only when headers is null. Otherwise it always returns an AdData stamped with
     * the parse time, even if none of the Pelvarix headers are present.
     */
    fun parseAdData(headers: Headers?): AdData? {
        // Stays null only when headers is null; the block below runs only for a non-null Headers.
        var adData: AdData? = null
        
        headers?.let {
            adData = AdData()
            // Stamped before any header is read, so it records parse time, not the moment the
            // network answered.
            adData?.responseTime = System.currentTimeMillis()
            
            // Parse Pelvarix-Refresh-Time
            val refreshTimeStr = it.get("Pelvarix-Refresh-Time")
            // -1 means no interval was given. A missing, empty or non-numeric header leaves it at
            // -1, and so does a header of exactly "-1". parseInt does not trim, so " 30" is
            // rejected while "30" calls setRefreshInterval(30).
            var refreshSecond = -1
            if (refreshTimeStr != null && !refreshTimeStr.isEmpty()) {
                try {
                    refreshSecond = Integer.parseInt(refreshTimeStr)
                } catch (e: NumberFormatException) {
                    
                }
                
            }
            LogHolder.d(tag, ">>>> LoadAdTask.refreshSecond:${refreshSecond}")
            if (refreshSecond != -1) {
                adData?.setRefreshInterval(refreshSecond)
            }
            
            // Parse Location
            val bannerUrl = it.get("Location")
            LogHolder.d(tag, "Ad URL:" + bannerUrl)
            
            if (bannerUrl != null && !bannerUrl.isEmpty()) {
                // Strips every char at or below the space from both ends, which covers control
                // chars as well as blanks. First the start index moves forward to the first
                // visible char, then the end index moves back. For "  ab " this gives first 2 and
                // last 3, so "ab". An all-blank value such as "   " ends with first 3 and last 2,
                // which stores an empty string instead of leaving the field unset.
                var first = 0
                var last = bannerUrl.length - 1
                var startedTrimming = false
                while (first <= last) {
                    val checkIndex = if (startedTrimming) last else first
                    val isWhitespace = bannerUrl[checkIndex] <= ' '
                    
                    if (!startedTrimming) {
                        if (isWhitespace) {
                            first++
                        } else {
                            startedTrimming = true
                        }
                    } else {
                        if (!isWhitespace) break
                        last--
                    }
                }
                
                // last + 1 because subSequence's end index is exclusive.
                adData?.bannerUrl = bannerUrl.subSequence(first, last + 1).toString()
                
            }
            
            // Parse Pelvarix-Imp
            val impressionUrl = it.get("Pelvarix-Imp")
            LogHolder.d(tag, "Impression URL:" + impressionUrl)
            
            if (impressionUrl != null && !impressionUrl.isEmpty()) {
                // Same two-phase trim as for the banner URL; an all-blank header also yields an
                // empty string here.
                var impStart = 0
                var impEnd = impressionUrl.length - 1
                var impStartedTrimming = false
                while (impStart <= impEnd) {
                    val impCheckIndex = if (impStartedTrimming) impEnd else impStart
                    val impIsWhitespace = impressionUrl[impCheckIndex] <= ' '
                    
                    if (!impStartedTrimming) {
                        if (impIsWhitespace) {
                            impStart++
                        } else {
                            impStartedTrimming = true
                        }
                    } else {
                        if (!impIsWhitespace) break
                        impEnd--
                    }
                }
                
                adData?.impressionUrl = impressionUrl.subSequence(impStart, impEnd + 1).toString()
            }
            
            // Parse Pelvarix-Clk
            val clickUrl = it.get("Pelvarix-Clk")
            LogHolder.d(tag, "Click URL:" + clickUrl)
            
            if (clickUrl != null && !clickUrl.isEmpty()) {
                // Same trim as above, for the click URL.
                var clkStart = 0
                var clkEnd = clickUrl.length - 1
                var clkStartedTrimming = false
                while (clkStart <= clkEnd) {
                    val clkCheckIndex = if (clkStartedTrimming) clkEnd else clkStart
                    val clkIsWhitespace = clickUrl[clkCheckIndex] <= ' '
                    
                    if (!clkStartedTrimming) {
                        if (clkIsWhitespace) {
                            clkStart++
                        } else {
                            clkStartedTrimming = true
                        }
                    } else {
                        if (!clkIsWhitespace) break
                        clkEnd--
                    }
                }
                
                adData?.clickUrl = clickUrl.subSequence(clkStart, clkEnd + 1).toString()
            }
            
            // Parse Pelvarix-OnShow
            val exposureUrl = it.get("Pelvarix-OnShow")
            LogHolder.d(tag, "Visible URL:" + exposureUrl)
            
            if (exposureUrl != null && !exposureUrl.isEmpty()) {
                // Same trim as above, for the URL reported when the ad is shown.
                var expoStart = 0
                var expoEnd = exposureUrl.length - 1
                var expoStartedTrimming = false
                while (expoStart <= expoEnd) {
                    val expoCheckIndex = if (expoStartedTrimming) expoEnd else expoStart
                    val expoIsWhitespace = exposureUrl[expoCheckIndex] <= ' '
                    
                    if (!expoStartedTrimming) {
                        if (expoIsWhitespace) {
                            expoStart++
                        } else {
                            expoStartedTrimming = true
                        }
                    } else {
                        if (!expoIsWhitespace) break
                        expoEnd--
                    }
                }
                
                adData?.exposureUrl = exposureUrl.subSequence(expoStart, expoEnd + 1).toString()
            }
            
            // Parse app detection switch
            val appDetectionSwitch = it.get("Pelvarix-Appd-On")
            // -1 marks a missing or unparsable switch, and parsing follows the same rules as the
            // refresh time.
            var appDetectionOn = -1
            
            if (appDetectionSwitch != null && !appDetectionSwitch.isEmpty()) {
                try {
                    appDetectionOn = Integer.parseInt(appDetectionSwitch)
                } catch (e: NumberFormatException) {
                    
                }
                
            }
            LogHolder.d(tag, ">>>> LoadAdTask.appDetectionOn:${appDetectionOn}")
            
            // Only the exact value 1 turns the switch on. Values 0, -1, any other number or junk
            // leave the field as AdData already holds it, so this code never sets it to false.
            if (appDetectionOn == 1) {
                adData?.apply {
                    this.appDetectionSwitch = true
                }
                
            }
            
            // Parse Pelvarix-Appd-U
            val appDetectionUrl = it.get("Pelvarix-Appd-U")
            LogHolder.d(tag, ">>>> LoadAdTask.appDetectionUrl:${appDetectionUrl}")
            
            if (appDetectionUrl != null && !appDetectionUrl.isEmpty()) {
                // Same trim as for the other URLs, applied to the app-detection URL.
                var appDetStart = 0
                var appDetEnd = appDetectionUrl.length - 1
                var appDetStartedTrimming = false
                while (appDetStart <= appDetEnd) {
                    val appDetCheckIndex = if (appDetStartedTrimming) appDetEnd else appDetStart
                    val appDetIsWhitespace = appDetectionUrl[appDetCheckIndex] <= ' '
                    
                    if (!appDetStartedTrimming) {
                        if (appDetIsWhitespace) {
                            appDetStart++
                        } else {
                            appDetStartedTrimming = true
                        }
                    } else {
                        if (!appDetIsWhitespace) break
                        appDetEnd--
                    }
                }
                
                adData?.apply {
                    this.appDetectionUrl = appDetectionUrl.subSequence(appDetStart, appDetEnd + 1).toString()
                }
                
            }
            
            // Parse Pelvarix-Appd-Meth
            val appDetectionMethod = it.get("Pelvarix-Appd-Meth")
            LogHolder.d(tag, ">>>> LoadAdTask.appDetectionMeth:${appDetectionMethod}")
            
            // Stored as received with no trimming, unlike the URL headers, so surrounding blanks
            // are kept.
            if (appDetectionMethod != null && !appDetectionMethod.isEmpty()) {
                adData?.apply {
                    this.appDetectionMethod = appDetectionMethod
                }
                
            }
            
            // Parse Pelvarix-Appd-Bl
            val appDetectionBlockList = it.get("Pelvarix-Appd-Bl")
            LogHolder.d(tag, ">>>> LoadAdTask.appDetectionBlockList:${appDetectionBlockList}")
            
            // The whole header string is passed in as one untrimmed value; any splitting happens
            // inside addAppDetectionBlockList.
            if (appDetectionBlockList != null && !appDetectionBlockList.isEmpty()) {
                adData?.apply {
                    this.addAppDetectionBlockList(appDetectionBlockList)
                }
            }
            
        }
        
        // When headers is non-null this is a fresh AdData, even if no Pelvarix header was present.
        return adData
    }
    
    /**
     * Codes are matched as exact strings, so "-25" maps to NO_FILL while " -25" or "25" fall
     * through to NETWORK_ERROR. A null or empty code, or one not listed, also gives NETWORK_ERROR.
     * So a non-redirect response that lacks the Pelvarix-Status-Code header is reported as a
     * network error.
     */
    fun mapErrorCode(errorStatusCode: String?): VponErrorCode {
        // -1/-4/-12/-101/-102/-112/-113/-114/-115/-116/-117/-123/-124/-199 => internal
        // -2/-5/-6/-8/-9/-10/-45/-105/-106/-110/-111/-118/-119/-120/-121/-122 => request
        // -3/-7/-25/-26/-27/-28/-29/-30/-31/-32/-33/-34/-35/-36/-37/-38/-39/-40/-41/-42/-43/-44/-46/-47 => no ad
        if (errorStatusCode == null || errorStatusCode.isEmpty()) {
            return VponErrorCode.NETWORK_ERROR
        } else {
            return when (errorStatusCode) {
                "-1", "-4", "-12", "-101", "-102", "-112", "-113", "-114", "-115", "-116", "-117", "-123", "-124", "-199" -> {
                    VponErrorCode.INTERNAL_ERROR
                }
                "-2", "-5", "-6", "-8", "-9", "-10", "-45", "-105", "-106", "-110", "-111", "-118", "-119", "-120", "-121", "-122" -> {
                    VponErrorCode.INVALID_REQUEST
                }
                "-3", "-7", "-25", "-26", "-27", "-28", "-29", "-30", "-31", "-32", "-33", "-34", "-35", "-36", "-37", "-38", "-39", "-40", "-41", "-42", "-43", "-44", "-46", "-47" -> {
                    VponErrorCode.NO_FILL
                }
                else -> {
                    VponErrorCode.NETWORK_ERROR
                }
            }
        }
        
    }
    
}
