/*
 * Shows a sortable list of warrants or, for the "bull" and "bear" sub types, CBBC rows related to
 * one stock, with a bottom banner and analytics sent on each resume. onViewCreated reads the stock
 * code, sub type and ad slot from the arguments, then initView picks the columns and default sort
 * and getRelWarrantList fetches the rows. Fetched rows are converted into resultList, the full
 * copy of the data, and then copied into items, which the adapter displays. orderingAction sorts
 * resultList and refills items, and onRefresh empties both before fetching again.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.adControllerWithKotlin.banner.OpxBannerController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusOrderingMenu
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.quote.QuoteRelWarrant
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteWarrantBean
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteRelWarrantProvider
import com.zentetec.on.utilities.StringManager

import kotlinx.android.synthetic.main.fragment_quote_warrant_sub.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Acts as its own ordering-bar listener and, through setOnRefreshListener(this), as the
 * swipe-to-refresh listener.
 */
class QuoteRelWarrantSubFragment: BaseListFragment(), CusOrderingMenu.OrderingListener {
    private var subType: String = ""
    private var stockCode: String = ""
    private var stockName: String = ""
    private var adZoneIndex: Int = 0
    private var currentStockType = QuoteActivity.QuoteStockType.QUOTE_HK_STOCK
    /**
     * True only when subType is "bull" or "bear"; it selects the CBBC column set in both initView
     * and formatResultData.
     */
    private var isWarrant: Boolean = false

    /**
     * Holds only what the adapter displays; it is always refilled from resultList, never edited
     * row by row.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.create()
    /**
     * Holds every converted row; formatResultData only appends to it, so it must be cleared before
     * a new fetch.
     */
    private var resultList = arrayListOf<QuoteWarrantBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quote_warrant_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // landingData is later needed by onResume's analytics and by loadBottomBanner, so it must
        // be set before either runs.
        landingData = arguments?.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // toString() on a missing argument gives the text "null", not an empty string.
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        subType = arguments?.getString("sub_type").toString()
        adZoneIndex = arguments?.getInt("adZoneIndex")!!
        // stock_type is optional, and currentStockType keeps QUOTE_HK_STOCK when it is absent.
        if (arguments?.getSerializable("stock_type") != null) {
            currentStockType = arguments?.getSerializable("stock_type") as QuoteActivity.QuoteStockType
        }
        // initView must run before the fetch because the fetch callbacks use adapter, ordering_bar
        // and swipeLayout.
        initView()
        getRelWarrantList()
    }


    /**
     * The fetch callbacks touch swipeLayout, ordering_bar and errorMessagecontainer, which belong
     * to the view being destroyed here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Each stock type maps to one action key ("derivatives", "warrant_derivatives",
        // "cbbc_derivatives") for both trackers; any other type sends nothing.
        when (currentStockType) {
            QuoteActivity.QuoteStockType.QUOTE_HK_STOCK, QuoteActivity.QuoteStockType.QUOTE_INDEX -> {
                AnalyticsHelper.sendUrchinWithStockCode(
                    SiteMapIns.findUrchinByAction(
                        landingData,
                        "derivatives"
                    )!!, stockCode, stockName
                )
                AnalyticsHelper.sendFirebaseLogEvent(
                    context!!,
                    landingData,
                    "derivatives",
                    stockCode
                )
            }
            QuoteActivity.QuoteStockType.QUOTE_WARRANT -> {
                AnalyticsHelper.sendUrchinWithStockCode(
                    SiteMapIns.findUrchinByAction(
                        landingData,
                        "warrant_derivatives"
                    )!!, stockCode, stockName
                )
                AnalyticsHelper.sendFirebaseLogEvent(
                    context!!,
                    landingData,
                    "warrant_derivatives",
                    stockCode
                )
            }
            QuoteActivity.QuoteStockType.QUOTE_CBBC -> {
                AnalyticsHelper.sendUrchinWithStockCode(
                    SiteMapIns.findUrchinByAction(
                        landingData,
                        "cbbc_derivatives"
                    )!!, stockCode, stockName
                )
                AnalyticsHelper.sendFirebaseLogEvent(
                    context!!,
                    landingData,
                    "cbbc_derivatives",
                    stockCode
                )
            }
            else -> {}
        }
        loadBottomBanner()
    }

    /**
     * Rebinds every row and refreshes the ordering bar's buttons on each resume.
     */
    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        ordering_bar.updateButton()
    }

    private fun initView() {
        // The spinner starts at once because the fetch begins right after initView returns.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        //init ordering with string res
        val warrantOrderingList = listOf(
            R.string.quote_ordering_code,
            R.string.quote_ordering_publisher,
            R.string.quote_ordering_exericse_price,
            R.string.quote_ordering_premium,
            R.string.quote_ordering_days

        )
        val cbbcOrderingList = listOf(
            R.string.quote_ordering_code,
            R.string.quote_ordering_publisher,
            R.string.quote_ordering_recovery_price,
            R.string.quote_ordering_ratio,
            R.string.quote_ordering_conversion_ration

        )
        // For example, subType "bull" gives the CBBC labels with cbbcOrderingList[3] (ratio)
        // preselected. Any other value, including "null" from a missing argument, gives the
        // warrant labels with premium preselected.
        if (subType == "bull" || subType == "bear") {
            isWarrant = true
            ordering_bar.setOrderingItem(cbbcOrderingList, cbbcOrderingList[3])
        } else {
            isWarrant = false
            ordering_bar.setOrderingItem(warrantOrderingList, warrantOrderingList[3])
        }
        ordering_bar.setListener(this)
        // Tapping a row opens a new quote screen for the tapped item.
        adapter = MultiTypeAdapter()
        adapter?.register(
            QuoteWarrantBean::class.java,
            QuoteRelWarrantProvider {
                App.instance.openNewQuoteActivity(context!!, it)
            }
        )
        rList.layoutManager = LinearLayoutManager(context)
        adapter?.items = items
        rList.adapter = adapter
    }

    private fun getRelWarrantList() {
        // The first callback displays whatever is already in resultList and stops the spinner. The
        // second fills resultList from a non-empty response, and the third hides the list and
        // shows the error view. An empty response therefore leaves the list blank but still ends
        // loading.
        apiManager.getRelWarrantList(stockCode, subType, {
            items.addAll(resultList)
            adapter?.notifyDataSetChanged()
            ordering_bar.getDefaultSortingAction()
            swipeLayout.isRefreshing = false
            onDataComplete()
        }, {
            if (it.isNotEmpty()) {
                formatResultData(it)
            }
        }, {
            swipeLayout.visibility = View.GONE
            errorMessagecontainer.visibility = View.VISIBLE
            swipeLayout.isRefreshing = false
            onDataComplete()
        })
    }

    /**
     * The three numeric columns depend on isWarrant. If it is true, text3 to text5 take the call
     * price, gearing ratio and conversion ratio. If it is false, they take the strike price,
     * premium and day difference. These columns match label positions 2 to 4 in initView. Each
     * value goes through optDouble with 0.0 as the fallback.
     */
    private fun formatResultData(data: ArrayList<QuoteRelWarrant>) {
        for (i in 0 until data.size) {
            val item = data[i]
            val code = item.sECURITYCODE
            val pub = item.iSSUER
            val text3 = if (isWarrant) item.cBBCCALLPRICE else item.sTRIKEPRICE
            val text4 = if (isWarrant) item.gEARINGRATIO else item.pREMIUM
            val text5 = if (isWarrant) item.cONVERSIONRATIO else item.dIFFDAY
            resultList.add(
                QuoteWarrantBean(
                    code,
                    pub,
                    StringManager.optDouble(text3, 0.0),
                    StringManager.optDouble(text4, 0.0),
                    StringManager.optDouble(text5, 0.0),
                    isWarrant
                )
            )
        }
    }

    //ordering overwrite:
    override fun orderingAction(item: OrderingItemData) {
        // items is cleared first and always refilled below, so a selectedId outside 0 to 4 just
        // redisplays resultList in its current order.
        items.clear()
        // Ids 0 and 1 sort by code and publisher, and ids 2 to 4 sort by text3 to text5, following
        // the order of the labels in initView; isDecs picks descending.
        when (item.selectedId) {
            0 -> {
                if (item.isDecs) {
                    // A list of zero or one row is left as it is, since sorting it would change
                    // nothing.
                    if (resultList.size > 1) {
                        resultList.sortByDescending { it.code }
                    }
                } else {
                    if (resultList.size > 1) {
                        resultList.sortBy { it.code }
                    }
                }
            }
            1 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) {
                        resultList.sortByDescending { it.publisher }
                    }
                } else {
                    if (resultList.size > 1) {
                        resultList.sortBy { it.publisher }
                    }
                }
            }
            2 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) {
                        resultList.sortByDescending { it.text3 }
                    }
                } else {
                    if (resultList.size > 1) {
                        resultList.sortBy { it.text3 }
                    }
                }
            }
            3 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) {
                        resultList.sortByDescending { it.text4 }
                    }
                } else {
                    if (resultList.size > 1) {
                        resultList.sortBy { it.text4 }
                    }
                }
            }
            4 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) {
                        resultList.sortByDescending { it.text5 }
                    }
                } else {
                    if (resultList.size > 1) {
                        resultList.sortBy { it.text5 }
                    }
                }
            }
        }
        // Sorting works on resultList, so items only shows the new order after this copy and the
        // notify that follows.
        items.addAll(resultList)
        adapter?.notifyDataSetChanged()
        ordering_bar.updateButton()
    }

    override fun onRefresh() {
        super.onRefresh()
        swipeLayout.visibility = View.VISIBLE
        errorMessagecontainer.visibility = View.GONE
        // Without this clear, formatResultData would append the new response after the old rows
        // and show each row twice.
        resultList.clear()
        items.clear()
        adapter?.notifyDataSetChanged()
        getRelWarrantList()
        loadBottomBanner()
    }

    /**
     * The container is looked up in the activity, not in this fragment's layout, and is hidden
     * whenever this fragment has no banner for its slot.
     */
    override fun loadBottomBanner() {
        val bannerContainer = activity!!.findViewById<FrameLayout>(R.id.bannerContainer)
        // adZoneIndex must be a valid index. For example, with two bottom banners an index of 2
        // hides the container, while 0 or 1 loads that entry.
        if (landingData.adZone?.botmBanner == null || (landingData.adZone?.botmBanner!!.isEmpty() || adZoneIndex >= landingData.adZone?.botmBanner!!.size)) {
            bannerContainer.visibility = View.GONE
            return
        }
        bannerContainer.visibility = View.VISIBLE
        // The controller is created once and reused, so onResume and onRefresh both reload into
        // the same container.
        if (botmBannerController == null) {
            botmBannerController =
                OpxBannerController(
                    activity!!,
                    bannerContainer
                )
        }
        botmBannerController?.startLoadOpxData(
            landingData.adZone?.botmBanner!![adZoneIndex],
            OpxAdController.AdType.BOTTOM_BANNER,adStockCode
        )
    }

    /**
     * Passes this fragment's stock code to the banner load in loadBottomBanner.
     */
    override val adStockCode: String get() {
        return stockCode
    }

    // Called once loading ends, successfully or not; nothing extra to do here.
    private fun onDataComplete() {}
}
