/*
 * Base list fragment that adds ads around a swipe-to-refresh list: top and bottom banners, a
 * transpage, and named custom banners in activity layouts, plus LREC and middle-bar ads placed in
 * the list by the adapter. Zone ids come from landingData.adZone, so landingData must be assigned
 * before any load method or zone getter runs. loadAllAds loads the fixed slots once and is skipped
 * until onRefresh clears adsIsLoaded or force is passed. Controllers are created on first use and
 * then reused, reloaded by refreshAds, and released in onDestroyView.
 */
package com.zentetec.on.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.adControllerWithKotlin.NativeAdController
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.adControllerWithKotlin.banner.OpxBannerController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import me.drakeet.multitype.MultiTypeAdapter

open class BaseListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException; every
     * zone getter and load method reads it.
     */
    lateinit var landingData: SiteMapConfig.Overview.Tag
    var adapter: MultiTypeAdapter? = null

    var topBannerController: OpxBannerController? = null
    /**
     * One controller per name passed to loadCustomAdBanner; loading the same name again replaces
     * and releases the old one.
     */
    var customBannerControllerMap: HashMap<String, OpxBannerController> = HashMap()
    var botmBannerController: OpxBannerController? = null
    var transpageController: OpxTranspageController? = null

    open val topBannerZoneId: String
        get() {
            // Takes the first topBanner entry, or an empty string when adZone is null or the list
            // is empty; loadTopBanner treats a blank id as "no top banner" and hides the layout.
            return if (landingData.adZone != null && landingData.adZone?.topBanner!!.isNotEmpty()) {
                landingData.adZone?.topBanner!![0]
            } else ""
        }

    open val bottomBannerZoneId: String
        get() {
            return if (landingData.adZone != null && landingData.adZone?.botmBanner!!.isNotEmpty()) {
                landingData.adZone?.botmBanner!![0]
            } else ""
        }

    /**
     * Subclasses override these three hooks: the divider is passed to the LREC loaders,
     * adStockCode to every fixed banner load, and middleBannerIndex to loadMiddleBar.
     */
    open val lrecNativeAdDivider: NativeAdController.Divider
        get() {
            return NativeAdController.Divider.ShowNormal
        }
    open val adStockCode: String?
        get() {
            return null
        }
    open val middleBannerIndex: String
        get() {
            return ""
        }

    var topBannerLayout: FrameLayout? = null
    /**
     * Looked up in the activity, not in this fragment's view, so the banner slot can live outside
     * the fragment's layout.
     */
    open var topBannerLayoutId = R.id.transpage_layout
    open var topBannerType = OpxAdController.AdType.TOP_BANNER

    var bottomBannerLayout: FrameLayout? = null
    open var bottomBannerLayoutId = R.id.bottom_banner_ad
    open var bottomBannerType = OpxAdController.AdType.BOTTOM_BANNER

    /**
     * Set by loadAllAds and cleared by onRefresh; it keeps repeated loadAllAds calls from
     * reloading ads.
     */
    var adsIsLoaded = false

    override fun onRefresh() {
        adsIsLoaded = false
        // Only resets the flag and shows the spinner; ads load again on the next loadAllAds call.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.run {
            isRefreshing = true
            isEnabled = true
            setOnRefreshListener(this@BaseListFragment)
            // IntArray(1) spread as varargs gives the refresh spinner a single color.
            setColorSchemeColors(*IntArray(1) { this@BaseListFragment.context!!.resources.getColor(R.color.bg_m18) })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        topBannerController?.release()
        transpageController?.release()
        botmBannerController?.release()
        for (controller in customBannerControllerMap.values) controller.release()
        customBannerControllerMap.clear()
        // Adapter-owned ads (LREC, middle bar) are released here alongside the fragment's own
        // controllers.
        if (adapter is OpxAdMultiTypeAdapter) (adapter as OpxAdMultiTypeAdapter).releaseAds()
    }

    override fun onResume() {
        super.onResume()
        if (App.instance.shouldRefreshAdverts) {
            // Cleared before refreshAds, so one resume consumes the app-wide request.
            App.instance.shouldRefreshAdverts = false
            refreshAds()
        }
    }

    open fun loadAllAds(force: Boolean = false, loadTranspage: Boolean = true) {
        // The spinner is stopped even when the load below is skipped.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        // Example: the first call loads and sets the flag; a second call with force false does
        // nothing; after onRefresh the flag is false, so the next call loads again.
        if (!adsIsLoaded || force) {
            adsIsLoaded = true
            loadMobileLrec()
            loadTopBanner()
            loadBottomBanner()
            if (loadTranspage) loadTranspage()
        }
    }

    open fun loadTranspage() {
        if (AppConstant.AdValues.tpShouldShow) {
            if (landingData.adZone?.transPage?.isNotBlank() == true) {
                if (transpageController == null) {
                    transpageController =
                            OpxTranspageController(
                                    activity!!,
                                    null
                            )
                }
                transpageController?.startLoadOpxData(
                        landingData.adZone?.transPage!!,
                        OpxAdController.AdType.TRANSPAGE
                )
            }
        }
        // Cleared whether or not a transpage was requested, so another transpage load needs
        // tpShouldShow set true again.
        AppConstant.AdValues.tpShouldShow = false
    }

    open fun loadTopBanner() {
        initTopBannerLayout()
        topBannerLayout?.apply {
            // A blank zone id hides the slot and releases any earlier controller, which stays
            // assigned and is reused if a zone appears later.
            if (topBannerZoneId.isNotBlank()) {
                loadTopBanner(topBannerZoneId)
            } else {
                visibility = View.GONE
                topBannerController?.release()
            }
        }
    }

    open fun loadTopBanner(zoneId: String) {
        initTopBannerLayout()
        loadTopBanner(zoneId, topBannerLayout)
    }

    /**
     * Does nothing if the cached top layout was never found; the layout argument is what gets
     * shown and bound.
     */
    private fun loadTopBanner(zoneId: String, layout: FrameLayout?) {
        topBannerLayout?.run {
            layout!!.visibility = View.VISIBLE
            // The controller keeps the layout it was created with; later calls only start a new
            // load on it.
            if (topBannerController == null) topBannerController =
                    OpxBannerController(
                            activity!!,
                            layout
                    )
            topBannerController?.startLoadOpxData(zoneId, topBannerType, adStockCode)
        }

    }

    fun initTopBannerLayout() {
        // Cached after the first successful lookup; a failed lookup leaves null and is retried on
        // the next call.
        if (topBannerLayout == null) topBannerLayout = activity?.findViewById(topBannerLayoutId)
    }

    open fun loadBottomBanner() {
        initBottomBannerLayout()
        bottomBannerLayout?.apply {
            if (bottomBannerZoneId.isNotBlank()) {
                loadBottomBanner(bottomBannerZoneId)
            } else {
                visibility = View.GONE
                botmBannerController?.release()
            }
        }
    }

    open fun loadBottomBanner(zoneId: String) {
        initBottomBannerLayout()
        bottomBannerLayout?.run {
            visibility = View.VISIBLE
            if (botmBannerController == null) {
                botmBannerController =
                        OpxBannerController(
                                activity!!,
                                bottomBannerLayout!!
                        )
            }
            botmBannerController?.startLoadOpxData(zoneId, bottomBannerType, adStockCode)
        }
    }

    fun initBottomBannerLayout() {
        if (bottomBannerLayout == null) bottomBannerLayout =
                activity?.findViewById(bottomBannerLayoutId)
    }

    open fun loadMobileLrec() {
        if (landingData.adZone?.mobileLrec?.indices?.isNotBlank() == true) {
            if (landingData.adZone?.mobileLrec?.indices?.isNotBlank() == true) {
                if (adapter is OpxAdMultiTypeAdapter) {
                    val recyclerView: RecyclerView? = activity?.findViewById(R.id.recyclerview)
                    // A grid list uses the double-column LREC loader and gets the grid manager
                    // itself; any other layout manager uses the single-column loader.
                    if (recyclerView?.layoutManager is GridLayoutManager) {
                        (adapter as OpxAdMultiTypeAdapter).loadDoublueColumnLrecAdvert(
                                landingData.adZone?.mobileLrec!!.zones,
                                landingData.adZone?.mobileLrec!!.indices,
                                recyclerView!!.layoutManager as GridLayoutManager, lrecNativeAdDivider
                        )
                    } else {
                        (adapter as OpxAdMultiTypeAdapter).loadLrecAdvert(
                                landingData.adZone?.mobileLrec!!.zones,
                                landingData.adZone?.mobileLrec!!.indices,
                                lrecNativeAdDivider
                        )
                    }

                }
            }
        }
    }

    open fun loadMiddleBanner(stockCode: String) {
        if (landingData.adZone != null && landingData.adZone?.middleBar!!.isNotEmpty()) {
            if (adapter is OpxAdMultiTypeAdapter) {
                // The middle bar zone is picked by the stock's market
                val idx = when (App.instance.getStockLocation(stockCode)) {
                    "HK" -> 0
                    "SH" -> 1
                    "SZ" -> 2
                    else -> 0
                }
                // Example: "SZ" gives idx 2; with only two middleBar entries, 2 is not below size
                // 2, so an empty zone id is passed to the adapter.
                val middleBannerZoneId =
                        if (landingData.adZone!!.middleBar!!.isNotEmpty() && idx < landingData.adZone!!.middleBar!!.size
                        ) landingData.adZone!!.middleBar!![idx] else ""
                (adapter as OpxAdMultiTypeAdapter).loadMiddleBar(
                        middleBannerZoneId,
                        middleBannerIndex,
                        stockCode
                )
            }
        }
    }

    open fun loadCustomAdBanner(name: String, layout: FrameLayout, zoneId: String, stockCode: String) {
        CLog.d(TAG, "loadCustomAdBanner: name: $name, zoneId: $zoneId, stockCode: $stockCode")
        // The old controller for this name is released first, since the map entry is overwritten
        // below.
        customBannerControllerMap[name]?.release()
        val controller =
                OpxBannerController(
                        activity!!,
                        layout
                )
        // Custom banners always load with the TOP_BANNER ad type, using the given stock code.
        controller.startLoadOpxData(zoneId, OpxAdController.AdType.TOP_BANNER, stockCode)
        customBannerControllerMap[name] = controller
        layout.visibility = View.VISIBLE
    }

    open fun refreshAds() {
        // Only reloads controllers that already exist; the transpage is not reloaded and no new
        // controllers are created here.
        topBannerController?.reload()
        botmBannerController?.reload()
        for (controller in customBannerControllerMap.values) {
            controller.reload()
        }
        if (adapter is OpxAdMultiTypeAdapter) (adapter as OpxAdMultiTypeAdapter).reloadAd()
    }

    companion object {
        const val TAG = "BaseListFragment"
    }
}
