/*
 * Holds one ad response: tracking URLs, refresh and close flags, app detection settings and OM
 * verification data. Assigning bannerUrl parses its "om" query parameter through
 * parseOpenMeasurement, which is the only way openMeasurement is set. The exposure setters write
 * measured values into bracketed placeholders in impressionUrl and exposureUrl. Because replace
 * removes each placeholder, each one is filled only by the first call. setResponseTime must run
 * before setVisibleExposure for the response time to be included.
 */
package pelvarix

import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

internal class AdConfig {
    // bannerUrl
    var bannerUrl: String? = null
        set(value) {
            field = value
            parseOmQuery()
        }
    // impressionUrl
    var impressionUrl: String? = null

    // clickUrl
    var clickUrl: String? = null

    // exposureUrl
    var exposureUrl: String? = null
    var landingUrl: String? = null

    // refreshInterval
    var refreshInterval = 0

    // useCustomClose
    var useCustomClose = false

    // openmeasure
    var openMeasurement: OmidVerificationParams? = null
        private set

    // appDetectionSwitch
    var isAppDetectionSwitch = false

    // appDetectionUrl
    var appDetectionUrl: String? = null

    // appDetectionMethod
    private var appDetectionMethod: String? = null

    // appDetectionBlockList
    val appDetectionBlockList: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

    var measureType: AdController.Orientation = AdController.Orientation.NONE
    private var maxExposure = 0
    private var impressionExposure = 0
    private var visibleExposure = 0
    private var responseTime: Long = 0
    var isEnabled = true

    fun setImpressionExposure(impressionExposure: Int) {
        this.impressionExposure = impressionExposure
        // Example: "...&cur=[current_exposure_percent]" with 80 becomes "...&cur=80"; a null URL
        // stays null.
        impressionUrl =
            impressionUrl?.replace("[current_exposure_percent]", impressionExposure.toString())
    }

    fun setMaxExposure(maxExposure: Int) {
        this.maxExposure = maxExposure
        impressionUrl =
            impressionUrl?.replace("[max_exposure_percent]", maxExposure.toString())
    }

    fun setVisibleExposure(visibleExposure: Int) {
        this.visibleExposure = visibleExposure
        // Fills both placeholders in one pass, using responseTime as it is at this moment, which
        // is 0 if it was never set.
        exposureUrl = exposureUrl?.replace("[current_exposure_percent]", visibleExposure.toString())?.replace("[get_resp_time]", responseTime.toString())
    }

    fun setResponseTime(responseTime: Long) {
        this.responseTime = responseTime
    }

    fun setAppDetectionMethod(appDetectionMethod: String?) {
        this.appDetectionMethod = appDetectionMethod
    }

    /**
     * Adds the ";"-separated entries of [appDetectionBlockList] to the block list.
     */
    fun setAppDetectionBlockList(appDetectionBlockList: String?) {
        if (!appDetectionBlockList.isNullOrEmpty()) {
            // dropLastWhile removes only trailing empty entries. Example: "a;b;;" adds a and b,
            // and "a;;b" adds a, "" and b. Duplicates and earlier entries are kept.
            val entries = appDetectionBlockList.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Collections.addAll(this.appDetectionBlockList, *entries)
        }
    }

    fun hasViewableOmData(): Boolean {
        var hasViewableOMData = false
        if (openMeasurement == null) return hasViewableOMData
        if (openMeasurement!!.verifications.isEmpty()) return hasViewableOMData
        val adType = openMeasurement!!.adType
        // For these four types, it needs a verification with a non-empty vendorKey, non-empty
        // params and at least one non-empty resource.
        if (adType == OmidVerificationParams.deviceVersionKey || adType == OmidVerificationParams.nameKey ||
            adType == OmidVerificationParams.nameVersionKey || adType == OmidVerificationParams.versionParamKey
        ) {
            for (v in openMeasurement!!.verifications) {
                val resources = v.verificationResources
                if (!v.vendorKey.isNullOrEmpty() && !v.verificationParams.isNullOrEmpty() && resources?.isNotEmpty() == true) {
                    for (r in resources) {
                        if (!r.isNullOrEmpty()) {
                            hasViewableOMData = true
                            // Leaves only the resource loop; the outer loop continues, but the
                            // result is already true.
                            break
                        }
                    }
                }
            }
        } else if (adType == OmidVerificationParams.deviceKey) {
            // For this type only resources matter, and scanning stops at the first verification
            // with missing or empty resources.
            for (v in openMeasurement!!.verifications) {
                val resources = v.verificationResources
                if (resources.isNullOrEmpty()) {
                    break
                }
                for (r in resources) {
                    if (!r.isNullOrEmpty()) {
                        hasViewableOMData = true
                        break
                    }
                }
            }
        }
        return hasViewableOMData
    }

    val isImpressionUrlEmpty: Boolean
        get() = impressionUrl.isNullOrEmpty()

    fun hasClickUrl() = !clickUrl.isNullOrEmpty()

    /**
     * Parses the "om" query parameter of [bannerUrl] into [openMeasurement].
     */
    fun parseOmQuery() {
        if (bannerUrl != null && bannerUrl!!.isNotEmpty()) {
            val omStr = Uri.parse(bannerUrl!!).getQueryParameter("om")
            if (omStr != null && omStr.isNotEmpty()) {
                openMeasurement = parseOpenMeasurement(omStr)
            }
        }
    }

    override fun toString(): String {
        return ("refreshInterval : " + refreshInterval
                + "|bannerUrl : " + bannerUrl
                + "|impressionUrl : " + impressionUrl
                + "|clickUrl : " + clickUrl
                + "|appDetectionSwitch : " + isAppDetectionSwitch
                + "|appDetectionUrl : " + appDetectionUrl
                + "|appDetectionMeth : " + appDetectionMethod
                + "|appDetectionBlockList : " + appDetectionBlockList)
    }

    /**
     * True only for two of the adType keys; a null openMeasurement gives false.
     */
    fun isOmVendorValid() =
        openMeasurement?.adType == OmidVerificationParams.deviceVersionKey ||
        openMeasurement?.adType == OmidVerificationParams.versionParamKey

    /**
     * Parses the OM query value into verification params.
     *
     * @param omString Raw string OM value from OM query.
     * @return OmidVerificationParams object that consists OM params, or null if no valid verification was found.
     *
     */
    fun parseOpenMeasurement(omString: String): OmidVerificationParams? {
        // Invalid JSON, or a missing type or verification array, throws JSONException and ends in
        // null.
        try {
            val root = JSONObject(omString)
            val adType = root.getString(OmidVerificationParams.typeKey)
            val ve = root.getJSONArray(OmidVerificationParams.versionKey)
            val oi = ve.length()
            val verifications: MutableList<Verification> = mutableListOf()
            for (i in 0 until oi) {
                val verification = ve.getJSONObject(i)
                val ali = mutableListOf<String>()
                // Entries without the URL key are skipped.
                if (verification.has(OmidVerificationParams.urlKey)) {
                    try {
                        val arrurl = verification.getJSONArray(OmidVerificationParams.urlKey)
                        val arrurlsize = arrurl.length()
                        for (ii in 0 until arrurlsize) {
                            val strurl = arrurl.getString(ii)
                            if (strurl.isNotEmpty()) {
                                ali.add(arrurl.getString(ii))
                            }
                        }
                    } catch (exstrurl: JSONException) {
                        // An unreadable URL array skips the whole entry; empty URL strings are
                        // dropped one by one.
                        continue
                    }
                    var verificationParams = ""
                    var vendorKey = ""
                    // For this type, vendorKey and verificationParams stay empty strings.
                    if (adType == OmidVerificationParams.deviceKey) {
                        // this type needs no vendor key or verification params
                    } else {
                        // Every other type needs both keys, or the entry is skipped.
                        if (verification.has(OmidVerificationParams.partnerKey)
                            && verification.has(OmidVerificationParams.platformKey)
                        ) {
                            vendorKey = verification.getString(OmidVerificationParams.partnerKey)
                            verificationParams = verification.getString(OmidVerificationParams.platformKey)
                        } else {
                            continue
                        }
                    }
                    // An entry with no non-empty URLs is dropped.
                    if (ali.isNotEmpty()) {
                        val newVerification = Verification(vendorKey, verificationParams, ali)
                        verifications.add(newVerification)
                    }
                } else {
                    continue
                }
            }
            // Returns null when no entry survived, even if the JSON itself was valid.
            if (verifications.isNotEmpty()) {
                return OmidVerificationParams(adType, verifications)
            }
        } catch (e: JSONException) {
        }
        return null
    }
}
