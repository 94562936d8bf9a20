/*
 * Builds a Google Ad Manager ad view for one ad slot type and shows it inside the host FrameLayout
 * once an ad has loaded. The constructor picks the ad unit path and size from the slot type and
 * the OpenXAD url. It then inflates a container with divider views, applies remote-config padding
 * for bottom banners, and places an AdManagerAdView in the container, which stays hidden. loadAd()
 * attaches the container to rootView, installs a listener and sends the request. Only a successful
 * load makes the container visible, sets the dividers for the type and reports true through
 * onAdLoaded; a failure reports false. BasicConfigIns remote settings are read twice: for padding
 * during construction and for the bottom-banner background on load.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController.AdType
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.data.gson.config.BasicConfig
import com.zentetec.on.log.CLog

/**
 * onAdLoaded is optional; when it is null, load results are only logged.
 */
class AdmobXController(
    context: Context,
    rootView: FrameLayout,
    adType: AdType,
    adObj: OpenXAD,
    val onAdLoaded: ((isSuccess: Boolean) -> (Unit))?
) : AdViewController(context, rootView, adType) {
    private lateinit var contentAdContainer: LinearLayout

    private lateinit var unitId: String
    private lateinit var adSize: AdSize

    private lateinit var adManagerAdView: AdManagerAdView

    private lateinit var contentAdTopDivider: ConstraintLayout
    private lateinit var contentAdBotmDivider: ConstraintLayout
    private lateinit var lrecAdBotmDivider: View
    private lateinit var adContainer: FrameLayout

    init {
        CLog.d("new_ad_test", "AdmobXController init: adType > $adType")
        AdLogHelper.getInstance().log(adObj.ad?.logUrl)
        // These are the defaults that the unkown and unmatched branches below keep; the url is
        // appended to the fixed prefix as given.
        unitId =
            if (adObj.ad?.url != null) "/00000000/ca-mb-app-pub-0000000000000000-tag/" + adObj.ad!!.url!! else "ca-app-pub-0000000000000000/0000000000"
        adSize = AdSize.BANNER

        // Each matched branch overwrites both defaults, so the unit and size come from the slot
        // type.
        when (adType) {
            AdType.TOP_BANNER, AdType.BOTTOM_BANNER -> {
                unitId =
                    if (adObj.ad?.url != null) "/00000000/ca-mb-app-pub-0000000000000000-tag/" + adObj.ad!!.url!! else "ca-app-pub-0000000000000000/0000000000"
                adSize = AdSize.BANNER
            }
            AdType.MIDDLE_BAR, AdType.ADVERT, AdType.LREC_ADVERT -> {
                unitId =
                    if (adObj.ad?.url != null) "/00000000/ca-mb-app-pub-0000000000000000-tag/" + adObj.ad!!.url!! else "/00000000/ca-mb-app-pub-0000000000000000-tag/0000000000"
                adSize = AdSize.MEDIUM_RECTANGLE
            }
            AdType.CONTENT_LREC -> {
                unitId =
                    if (adObj.ad?.url != null) getAdUnit("/00000000/ca-mb-app-pub-0000000000000000-tag/", adObj)!! else "/00000000/ca-mb-app-pub-0000000000000000-tag/0000000000"
                // With target "admobXA" the size is an inline adaptive banner sized to the screen
                // width in dp; otherwise it is the fixed medium rectangle.
                adSize = if (isAdmobXAdaptive(adObj)) getAdSize(AdSize.MEDIUM_RECTANGLE)
                else AdSize.MEDIUM_RECTANGLE
            }
            AdType.unkown -> CLog.d("new_ad_test", "AdmobXController init || adType > AdType.unkown")
            AdType.FLIP_AD -> {
                unitId = ""
                adSize = AdSize.MEDIUM_RECTANGLE
            }
            else -> CLog.d("new_ad_test", "AdmobXController init || adType > else")
        }

        // The container is inflated without a parent and is attached to rootView only in loadAd.
        contentAdContainer =
            LayoutInflater.from(context).inflate(R.layout.layout_content_ad_container, null) as LinearLayout
        contentAdTopDivider = contentAdContainer.findViewById(R.id.contentAdTopDivider)
        contentAdBotmDivider = contentAdContainer.findViewById(R.id.contentAdBotmDivider)
        lrecAdBotmDivider = contentAdContainer.findViewById(R.id.lrecAdBottomDivider)
        adContainer = contentAdContainer.findViewById(R.id.adContainer)

        // It stays hidden until onAdLoaded, so a failed or pending slot takes no space in
        // rootView.
        contentAdContainer.visibility = View.GONE

        // setPadding writes to contentAdContainer, so it has to run after the inflation above.
        setPadding()

        // The unit id and size are set once per controller, so every later loadAd call requests
        // the same unit and size.
        adManagerAdView = AdManagerAdView(context)
        adManagerAdView.adUnitId = unitId
        adManagerAdView.setAdSizes(adSize)

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.gravity = Gravity.CENTER
            // The ad view sits 40dp below the top and 40dp above the bottom of adContainer.
            this.topMargin = App.getInstance().dpToPx(40f)
            this.bottomMargin = this.topMargin
        }

        adContainer.addView(adManagerAdView, layoutParams)
    }

    override fun release() {
        super.release()
    }

    /**
     * Public functions
     */
    override fun loadAd() {
        CLog.d("new_ad_test", "AdmobXController loadAd()")
        release()

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.gravity = Gravity.CENTER
        }

        rootView.addView(contentAdContainer, layoutParams)
        rootView.setBackgroundColor(Color.WHITE)

        // The listener set here receives the callbacks for the request issued at the end of this
        // method.
        adManagerAdView.adListener = object : AdListener() {
            override fun onAdImpression() {
                super.onAdImpression()
                CLog.d("new_ad_test", "AdmobXController AdListener || onAdImpression()")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                CLog.d("new_ad_test", "AdmobXController AdListener || onAdClicked()")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                CLog.d(
                    "new_ad_test",
                    "AdmobXController AdListener || onAdFailedToLoad() LoadAdError:$loadAdError"
                )

                // On failure the container stays GONE and the caller gets false.
                onAdLoaded?.invoke(false)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                CLog.d("new_ad_test", "AdmobXController AdListener || onAdClosed()")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                CLog.d("new_ad_test", "AdmobXController loadAd() || onAdOpened()")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                CLog.d("new_ad_test", "AdmobXController AdListener || onAdLoaded() height >> ${adManagerAdView.adSize?.height}")
                // For bottom banners the background is set before the container becomes visible.
                setBottomBannerBackground()
                contentAdContainer.visibility = View.VISIBLE

                // CONTENT_LREC shows the top and bottom content dividers, and every other type
                // shows only the LREC bottom divider.
                when (adType) {
                    AdType.CONTENT_LREC -> {
                        contentAdTopDivider.visibility = View.VISIBLE
                        contentAdBotmDivider.visibility = View.VISIBLE
                        lrecAdBotmDivider.visibility = View.GONE
                    }
                    else -> {
                        contentAdTopDivider.visibility = View.GONE
                        contentAdBotmDivider.visibility = View.GONE
                        lrecAdBotmDivider.visibility = View.VISIBLE
                    }
                }

                // The callback runs after the views are updated, so the caller sees the visible
                // container.
                onAdLoaded?.invoke(true)
            }
        }

        // This is a plain request with no targeting or custom keys.
        val adRequest = AdManagerAdRequest.Builder().build()
        adManagerAdView.loadAd(adRequest)
    }

    /**
     * Padding changes only for BOTTOM_BANNER and only when every link of the config chain is
     * non-null; otherwise the inflated layout keeps its own padding.
     */
    fun setPadding() {
        if (adType != null && adType == AdType.BOTTOM_BANNER) {
            if (BasicConfigIns != null) {
                val config: BasicConfig? = BasicConfigIns.config
                if (config != null) {
                    val remoteSetting: BasicConfig.RemoteSetting? =
                        config.remoteSetting
                    if (remoteSetting != null) {
                        val adConfig: BasicConfig.RemoteSetting.AdConfig? = remoteSetting.adConfig
                        if (adConfig != null) {
                            val bannerConfig: BasicConfig.RemoteSetting.AdConfig.BottomBannerConfig? = adConfig.bottomBannerConfig
                            if (bannerConfig != null) {
                                // Any exception in this block is swallowed, which leaves the
                                // padding as it was.
                                try {
                                    val defWidth: Int =
                                        App.getInstance().dpToPx(320f)
                                    val mWidth: Int =
                                        App.getInstance().getScreenWidth()

                                    // For example, with a 1080px screen at 3x density, defWidth is
                                    // 960 and adW is 120. With configured sides of 20 and 20,
                                    // 1080-40=1040 is at least 960, so both are kept. With 80 and
                                    // 80, 920 is less than 960, so each side becomes 60.
                                    val adW: Int = mWidth - defWidth
                                    var paddR: Int = bannerConfig.paddingRightDp
                                    var paddL: Int = bannerConfig.paddingLeftDp

                                    // Too narrow for the 320dp banner with the configured padding: split the spare width evenly
                                    if (mWidth - paddL - paddR < defWidth) {
                                        paddL = adW.div(2)
                                        paddR = adW.div(2)
                                    }
                                    if (contentAdContainer != null) contentAdContainer.setPadding(
                                        paddL,
                                        bannerConfig.paddingTopDp,
                                        paddR,
                                        bannerConfig.paddingBottomDp
                                    )
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The background applies only to BOTTOM_BANNER. It is skipped when a banner config exists with
     * all four paddings at zero; a missing config at any level still applies it.
     */
    fun setBottomBannerBackground() {
        if (adType != null && adType == AdType.BOTTOM_BANNER) {
            if (BasicConfigIns != null) {
                val config: BasicConfig? = BasicConfigIns.config
                if (config != null) {
                    val remoteSetting: BasicConfig.RemoteSetting? = config.remoteSetting
                    if (remoteSetting != null) {
                        val adConfig: BasicConfig.RemoteSetting.AdConfig? = remoteSetting.adConfig
                        if (adConfig != null) {
                            val bannerConfig: BasicConfig.RemoteSetting.AdConfig.BottomBannerConfig? = adConfig.bottomBannerConfig
                            if (bannerConfig != null) {
                                // A config with all paddings at zero means a flush banner, so the
                                // method returns before the background is set.
                                if (bannerConfig.paddingBottomDp == 0 && bannerConfig.paddingLeftDp == 0 && bannerConfig.paddingRightDp == 0 && bannerConfig.paddingTopDp == 0) {
                                    return
                                }
                            }
                        }
                    }
                }
            }
            try {
                if (contentAdContainer != null) contentAdContainer.setBackgroundResource(R.drawable.admob_banner_background)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The method returns "" when the url is empty. A url containing "/" is used as the full path:
     * "/1/x" stays "/1/x", while "abc" becomes unitIdPerfix+"abc".
     */
    fun getAdUnit(unitIdPerfix: String, adObj: OpenXAD?): String? {
        var unitId: String? = ""
        if (adObj != null && adObj.getAd() != null && !TextUtils.isEmpty(adObj.getAd().getUrl())) {
            unitId =
                if (adObj.getAd().getUrl().contains("/")) adObj.getAd().getUrl() else unitIdPerfix + adObj.getAd()
                    .getUrl()
        }
        return unitId
    }

    /**
     * The result is true only when the target, trimmed, equals "admobXA" ignoring case, so "
     * ADMOBXA " also counts.
     */
    fun isAdmobXAdaptive(adObj: OpenXAD?): Boolean {
        if (adObj != null && !TextUtils.isEmpty(adObj.getAd()?.getTarget())) {
            if (adObj.getAd().getTarget().trim()
                    .equals("admobXA", ignoreCase = true)) return true
        }
        return false
    }

    /**
     * If the screen width lookup or the adaptive size call throws, the given default size is
     * returned.
     */
    fun getAdSize(defaultAdSizes: AdSize): AdSize {
        var adSize = defaultAdSizes
        try {
            val screenWidthPixels: Int = App.getInstance().getScreenWidth()
            val adWidth =
                convertPixelToDp(screenWidthPixels.toFloat(), context).toInt()
            adSize =
                AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, adWidth)
        } catch (e: java.lang.Exception) {
        }
        return adSize
    }

    fun convertPixelToDp(px: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // 160 dpi is Android's baseline density, so 1080px at densityDpi 480 gives 1080/3 = 360dp.
        return px / (metrics.densityDpi / 160f)
    }
}
