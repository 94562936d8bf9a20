/*
 * Requests an ad description for a zone, works out which ad engine its target belongs to, and
 * falls back to a backup zone when the request fails. startLoadOpxData stores the zone, type and
 * stock code, then asks AdApiManager for the ad. A result is kept in opxAd and handed to the
 * subclass through onAdDataComplete, while an error goes to loadBackfill. reload repeats the last
 * request, and release clears the state.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import android.os.Build
import android.provider.Settings

import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog

abstract class OpxAdController {

    companion object {
        const val TAG = "OpxAdController"
    }

    private val source: String = "_an_m18_1_"
    private val adVer: String = "9"
    private val api: String = Build.VERSION.SDK_INT.toString()
    private val adPosition: String = ""
    /**
     * Read once when the controller is built, so every request from this instance, including
     * reloads and backfills, sends the same timestamp, language and font scale.
     */
    private val localTimestamp: String = App.instance.getLocalTimestamp()
    private val lang: String = if (App.instance.settingHolder.isZh) "tc" else "sc"
    private val font: Float = Settings.System.getFloat(App.instance.contentResolver, Settings.System.FONT_SCALE, 1.0f)
    protected var adZone: String? = null
    protected var adStockCode: String? = null
    protected var adType: AdType = AdType.unkown
    protected var adEngine: AdEngine = AdEngine.unkown
    protected var opxAd: OpenXAD? = null

    enum class AdType {
        TOP_BANNER, BOTTOM_BANNER, MIDDLE_BAR, ADVERT, LREC_ADVERT, CONTENT_LREC, FLIP_AD, TRANSPAGE, GS_BANNER, unkown
    }

    enum class AdEngine {
        ADMOB, SMAATO, LORVERA, VPON, VPON_NATIVE, HOUSEAD, NATIVE, VIDEO_AD, MINI_SITE, unkown, ADMOBX, TEXT_LINK
    }

    protected abstract fun onAdDataComplete()

    protected open fun onLoadBackfillAgain() {}

    /**
     * Tests the trimmed target against the patterns in order, so the first match wins: admob and
     * advert:vpon are caught before the broader contains and regex rules. matches must cover the
     * whole target, so vi:12abc gives VIDEO_AD, msC gives MINI_SITE, and advert:34 or tp:x give
     * HOUSEAD. The contains checks for va and native are case-sensitive. A blank target gives
     * unkown.
     */
    protected fun getAdEngine(adTarget: String): AdEngine =
        if (adTarget.isNotBlank()) {
            // opxAd must already be set, because this log line dereferences it for any non-blank
            // target.
            CLog.d("yyr_debug", "getAdEngine(.) adTarget >>" + adTarget + ", adzone >>" + adZone + ", adType >> " + adType.toString() + ", adId = " + opxAd!!.ad.ad_id)
            when {
                adTarget.trim().equals("admob", true) -> AdEngine.ADMOB
                adTarget.trim().contains("admobX", true) -> AdEngine.ADMOBX
                adTarget.trim().equals("smaato", true) -> AdEngine.SMAATO
                adTarget.trim().equals("lorvera_network", true) || adTarget.trim().startsWith("lorvera_") -> AdEngine.LORVERA
                adTarget.trim().equals("vpon", true) -> AdEngine.VPON
                adTarget.trim().equals("advert:vpon", true) -> AdEngine.VPON_NATIVE
                adTarget.trim().matches(Regex("vi\\:\\d+(.*?)")) || adTarget.trim().contains("va") -> AdEngine.VIDEO_AD
                adTarget.trim().matches(Regex("ms[A-J]")) -> AdEngine.MINI_SITE
                adTarget.trim().contains("native") -> AdEngine.NATIVE
                adTarget.trim().matches(Regex("tp:(.+)")) -> AdEngine.HOUSEAD
                adTarget.trim().matches(Regex("advert\\:\\d+(.*?)")) -> AdEngine.HOUSEAD
                adTarget.trim().matches(Regex("eb\\:\\d+(.*?)")) || adTarget.trim().equals("_blank", true) || adTarget.trim().startsWith("s:") || adTarget.trim().startsWith("db:") -> AdEngine.HOUSEAD
                adTarget.trim().contains("advert:tl") -> AdEngine.TEXT_LINK
                else -> AdEngine.unkown
            }
        } else
            AdEngine.unkown

    /**
     * The fields are stored before the blank check, so reload and loadBackfill still see them when
     * no request is made. A blank zone returns without running any callback.
     */
    fun startLoadOpxData(_adZone: String, _adType: AdType, _adStockCode: String? = null) {
        adZone = _adZone
        adType = _adType
        adStockCode = _adStockCode
        CLog.d(TAG, "startLoadOpxData: ($_adZone, $_adType, $_adStockCode)")
        if (adZone.isNullOrBlank()) {
            return
        }

        // next stores the ad before calling onAdDataComplete, so the subclass can read opxAd
        // there. complete and error both call dispose, and error then tries the backup zone.
        AdApiManager.Factory.create().apply {
            requestOpxAd(
                zoneId = adZone!!,
                source = source,
                adVer = adVer,
                api = api,
                adPosition = adPosition,
                timestamp = localTimestamp,
                lang = lang,
                font = font,
                complete = {
                    dispose()
                    CLog.d(TAG, "startLoadOpxData: ($_adZone, $_adType, $_adStockCode) Completed")
                },
                next = {
                    opxAd = it
                    onAdDataComplete()
                    CLog.d(TAG, "startLoadOpxData: ($_adZone, $_adType, $_adStockCode) Next")
                },
                error = {
                    dispose()
                    loadBackfill()
                    CLog.d(TAG, "startLoadOpxData: ($_adZone, $_adType, $_adStockCode) Error")
                }
            )
        }
    }

    /**
     * Comparing with the backup zone, ignoring case, stops a loop: when the backup zone itself
     * fails, onLoadBackfillAgain runs instead of another request. A null zone and a null backup
     * count as equal. A type with no backup does nothing.
     */
    protected fun loadBackfill() {
        //does not load backfill when current ad zone is already the backup one
        if (adZone.equals(getBackupAdZone(), true)) {
            onLoadBackfillAgain()
            return
        }
        val backfillAdZone = getBackupAdZone()
        if (!backfillAdZone.isNullOrBlank()) {
            CLog.d("yyr_debug", "loadBackfill() backfill_adZone >> $backfillAdZone, origin adZone >> $adZone")
            // No stock code is passed, so the backfill load resets adStockCode to null.
            startLoadOpxData(backfillAdZone, adType)
        }
    }

    fun reload() {
        if (adZone != null && adType != AdType.unkown) {
            startLoadOpxData(adZone!!, adType, adStockCode)
        }
    }

    /**
     * Needs the remote config to be loaded, since getConfig is asserted non-null. CONTENT_LREC,
     * LREC_ADVERT and ADVERT share the LREC backup, and every other unlisted type has none.
     */
    fun getBackupAdZone(): String? {
        return when (adType) {
            AdType.BOTTOM_BANNER -> BasicConfigIns.getConfig()!!.remoteSetting.adConfig.adZone.backupBottomBanner
            AdType.CONTENT_LREC, AdType.LREC_ADVERT, AdType.ADVERT -> BasicConfigIns.getConfig()!!.remoteSetting.adConfig.adZone.backupLrec
            AdType.TRANSPAGE -> BasicConfigIns.getConfig()!!.remoteSetting.adConfig.adZone.backupInterstitial
            else -> null
        }
    }


    interface OpxAdListener {
        fun onOpxLoaded()
        fun onOpxFail()
        fun onAdLoaded()
        fun onAdOpened()
        fun onAdClosed()
        fun onAdFailToLoad()
    }

    /**
     * After this, reload does nothing because adZone is null. adStockCode is kept until the next
     * load overwrites it.
     */
    open fun release(){
        adZone = null
        adType = AdType.unkown
        adEngine = AdEngine.unkown
        opxAd = null
    }
}
