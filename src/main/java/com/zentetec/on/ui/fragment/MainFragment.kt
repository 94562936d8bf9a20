/*
 * Drives the home screen: a swipe-to-refresh list of main-page sections plus a top bar of index
 * quotes that refreshes itself on a timer. onViewCreated reads the landing tag and refresh
 * interval, then initView builds the adapter and maps each section bean class to its provider, and
 * initMainPageList fills the adapter with nine empty section items once the server timestamp call
 * returns. The top bar is polled through one shared Handler and Runnable: onResume posts it,
 * updateTopMobileBar reposts it after the configured interval, and onPause removes it. Taps on the
 * bar's index buttons open QuoteActivity for that index.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.StockSearchBarResultView
import com.zentetec.on.customComponent.TopMobileBarV2
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageCommentaryProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageDividendMemoProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageHotStockProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageNewsProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageOverallProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageRadarProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageRecordViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageReminderProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.ContentMainPageTop5Provider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageCommentary
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageDividendMemo
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageHotStock
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNews
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageOverall
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadar
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRecord
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageReminder
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageTop5
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class MainFragment : BaseListFragment(), TopMobileBarV2.TopMobileObserver {

    /**
     * Both are created lazily in autoUpdateMobileBar and then reused, so removeCallbacks in
     * onPause matches the same Runnable instance that updateTopMobileBar reposts.
     */
    private var autoUpdateHandler: Handler? = null
    private var autoUpdateRunnable: Runnable? = null

    /**
     * Kept so onRefresh can reach it; assigned in initView, so before that the ?. calls in
     * onRefresh do nothing.
     */
    private var contentMainPageRecordViewProvider: ContentMainPageRecordViewProvider? = null
    /**
     * Holds the first 8 characters of the server time, set by getServerTimeStamp's second
     * callback; it stays empty until a value of at least 14 characters arrives, and it is passed
     * to the News and Commentary items.
     */
    private var crtServerTime = ""

    private val apiManager = MasterApiManager.create()
    /**
     * Seconds between top-bar refreshes, kept as text; updateTopMobileBar multiplies it by 1000,
     * so "15" gives a 15000 ms delay. toLong throws NumberFormatException on a non-numeric value.
     */
    private var autoRefreshIndexInterval = "15"


    /**
     * Swipe-to-refresh reloads the banner, re-reads the user-guide flag from the default
     * preferences, rebuilds the list and fetches the top bar once more.
     */
    override fun onRefresh() {
        super.onRefresh()

        contentMainPageRecordViewProvider?.loadGsBanner()
        contentMainPageRecordViewProvider?.apply {
            this.isShowUserGuide =
                SettingHolder(
                    PreferenceManager.getDefaultSharedPreferences(
                        context
                    )
                ).isShowHomeRecordUserGuide
        }

        initMainPageList()
        updateTopMobileBar()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If tag 101 is not found, landingData keeps the value it already had; its adZone gsBanner
        // is handed to the record provider in initView.
        SiteMapIns.findTagByID(101)?.let { landingData = it }

        // The !! throws if the config, its remoteSetting or the interval is null.
        autoRefreshIndexInterval = BasicConfigIns.getConfig()?.remoteSetting?.autoRefreshIndexInterval!!

        // initView must run before initMainPageList: the adapter is created there, and with a null
        // adapter the list callback's setItems would be skipped.
        loadTranspage()
        initView()
        initMainPageList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the manager's requests for this fragment.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()

        // Redraws the bar text and rebinds every row in the current language, then starts polling
        // at once.
        updateLanguage()
        autoUpdateMobileBar()

        // The same screen id, 101, is logged under one of two action names, chosen by
        // isMainPageReverse.
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isMainPageReverse) {
            AnalyticsHelper.logAction(
                context!!,
                101,
                "open_main"
            )
        } else {
            AnalyticsHelper.logAction(
                context!!,
                101,
                "open_main__HOME"
            )
        }

        // Reset the search result bar's top margin
        if (activity?.findViewById<StockSearchBarResultView>(R.id.stock_search_bar_result_view) != null) {
            (activity?.findViewById<StockSearchBarResultView>(R.id.stock_search_bar_result_view)?.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                0
        }

    }

    override fun onPause() {
        super.onPause()

        // Stops polling while paused; the next onResume posts the Runnable again.
        if (autoUpdateHandler != null && autoUpdateRunnable != null) {
            autoUpdateHandler?.removeCallbacks(autoUpdateRunnable!!)
        }
    }

    private fun updateLanguage() {
        CLog.d("BaseListFragment", "ContentMainPageRadarProvider updateLanguage")
        requireView().findViewById<TopMobileBarV2>(R.id.topMobileBar).updateLanguage()

        adapter?.notifyDataSetChanged()
    }

    private fun initView() {
        // Shows the spinner straight away; it is cleared by onDataComplete or by the third
        // callback of getServerTimeStamp.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
            .setOnRefreshListener(this@MainFragment)
        requireView().findViewById<TopMobileBarV2>(R.id.topMobileBar).setObserver(this)

        // activity!! throws if the fragment is not attached.
        adapter = OpxAdMultiTypeAdapter(activity!!)

        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fragmentMainRecyclerView).layoutManager =
            manager
        requireView().findViewById<RecyclerView>(R.id.fragmentMainRecyclerView).adapter = adapter

        // Each bean class added in initMainPageList needs a provider registered here for the
        // adapter to bind it.
        adapter?.register(ContentMainPageNews::class.java, ContentMainPageNewsProvider())

        contentMainPageRecordViewProvider =
            ContentMainPageRecordViewProvider(
                activity!!,
                landingData.adZone?.gsBanner
            )
        adapter?.apply { register(ContentMainPageRecord::class.java, contentMainPageRecordViewProvider!!) }
        adapter?.apply {
            register(
                ContentMainPageRadar::class.java,
                ContentMainPageRadarProvider({
                }, {
                    // The radar provider's first callback is empty; the second opens the quote
                    // screen for the value it is given.
                    App.getInstance().goToQuoteActivity(context!!, it)
                })
            )
        }
        adapter?.register(
            ContentMainPageCommentary::class.java,
            ContentMainPageCommentaryProvider()
        )
        adapter?.apply {
            register(
                ContentMainPageTop5::class.java,
                ContentMainPageTop5Provider {
                    App.getInstance().goToQuoteActivity(context!!, it)
                })
        }
        adapter?.apply {
            register(
                ContentMainPageHotStock::class.java,
                ContentMainPageHotStockProvider {
                    App.getInstance().goToQuoteActivity(context!!, it)
                })
        }
        adapter?.apply {
            register(
                ContentMainPageOverall::class.java,
                ContentMainPageOverallProvider {
                    App.getInstance().goToQuoteActivity(context!!, it)
                })
        }
        adapter?.register(
            ContentMainPageDividendMemo::class.java,
            ContentMainPageDividendMemoProvider()
        )
        adapter?.register(ContentMainPageReminder::class.java, ContentMainPageReminderProvider())
    }

    private fun initMainPageList() {
        // The second callback stores the date part of the response and the first builds the list,
        // so the items carry the new crtServerTime only if the second callback ran before the
        // first.
        apiManager.getServerTimeStamp({
            val items = Items()

            // Items are shown in the order they are added, each section starting from empty lists.
            // The trailing arguments are constant sums: 1 + 1 is 2, 4 + 1 is 5, 2 + 1 is 3.
            items.add(ContentMainPageNews(ArrayList(), crtServerTime, 1 + 1))
            items.add(ContentMainPageRecord(ArrayList(), ArrayList()))
            items.add(ContentMainPageRadar(ArrayList(), ArrayList(), ArrayList(), ArrayList()))
            items.add(ContentMainPageCommentary(ArrayList(), crtServerTime, 3 + 1))
            items.add(ContentMainPageTop5(ArrayList(), ArrayList(), ArrayList(), ArrayList(), 4 + 1))
            items.add(ContentMainPageHotStock(ArrayList(), ArrayList(), 4 + 1))
            items.add(ContentMainPageOverall(ArrayList(), ArrayList(), ArrayList()))
            items.add(ContentMainPageDividendMemo(ArrayList(), 2 + 1))
            items.add(ContentMainPageReminder(ArrayList(), 2 + 1))

            adapter?.apply {
                setItems(items)
            }
            onDataComplete()
        }, {
            // A 14-character value keeps its first 8 characters; an empty or shorter value leaves
            // the previous crtServerTime in place.
            if (it.serverTime != "" && it.serverTime.length >= 14) {
                crtServerTime = it.serverTime.substring(0, 8)
            }
        }, {
            // view?. skips this step if the view is already gone.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        })
    }

    /**
     * The null checks create the Handler and Runnable once per fragment; posting without delay
     * makes the first top-bar fetch happen right after resume.
     */
    private fun autoUpdateMobileBar() {
        if (autoUpdateHandler == null) {
            // Handler() with no argument uses the current thread's Looper, here the main thread
            // because onResume calls this method.
            autoUpdateHandler = Handler()
        }

        if (autoUpdateRunnable == null) {
            autoUpdateRunnable = Runnable { updateTopMobileBar() }
        }

        autoUpdateHandler?.post(autoUpdateRunnable!!)
    }

    private fun updateTopMobileBar() {
        apiManager.getAllMobile({
        }, {
            // The second callback refreshes the bar with the fetched result; view?. skips it if
            // the view has been destroyed.
            view?.findViewById<TopMobileBarV2>(R.id.topMobileBar)?.refresh(it)
        }, {
        })

        // The Runnable calls this method, so with auto update on it reschedules itself every
        // interval; with the setting off, polling stops after this fetch.
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isAutoUpdate) {
            if (autoUpdateHandler != null) {
                autoUpdateHandler?.postDelayed(
                    autoUpdateRunnable!!,
                    autoRefreshIndexInterval.toLong() * 1000
                )
            }
        }
    }

    /**
     * Ads load only on the first completion; adsIsLoaded stays true after that, so later refreshes
     * only rebind rows and stop the spinner.
     */
    private fun onDataComplete() {
        CLog.d("BaseListFragment", "ContentMainPageRadarProvider onDataComplete")
        adapter?.notifyDataSetChanged()
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        if (!adsIsLoaded) {
            adsIsLoaded = true
            loadMobileLrec()
            loadBottomBanner()
        }
    }

    override fun loadTranspage() {
        // A successful launch elsewhere sets this flag; it is consumed once here, and the base
        // transpage load is skipped for that run.
        if (OpxTranspageController.launchTranspageSuccess) {
            OpxTranspageController.launchTranspageSuccess = false
        } else {
            super.loadTranspage()
        }
    }

    /**
     * Top-bar observer callback: logs the tap, then opens QuoteActivity with stockCode "HSI" as an
     * index quote; openHSCEI and openHSTECH do the same for their codes.
     */
    override fun openHSI() {
        AnalyticsHelper.logUrchinFirebase_3TopIndex(context!!, "HSI", "恒指")

        val intent = Intent(context, QuoteActivity::class.java)
        intent.putExtra("stockCode", "HSI")
        intent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
        startActivity(intent)
    }

    override fun openHSCEI() {
        AnalyticsHelper.logUrchinFirebase_3TopIndex(context!!, "HSCEI", "國指")

        val intent = Intent(context, QuoteActivity::class.java)
        intent.putExtra("stockCode", "HSCEI")
        intent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
        startActivity(intent)
    }

    override fun openHSTECH() {
        AnalyticsHelper.logUrchinFirebase_3TopIndex(context!!, "HSTECH", "科技指")

        val intent = Intent(context, QuoteActivity::class.java)
        intent.putExtra("stockCode", "HSTECH")
        intent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
        startActivity(intent)
    }
}
