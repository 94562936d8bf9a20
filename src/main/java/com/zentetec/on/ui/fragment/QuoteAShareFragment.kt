/*
 * Builds and shows a stock quote detail screen as one scrolling list of typed rows, using a shared
 * MultiTypeAdapter. onViewCreated reads the stock code, name, location and landing tag from the
 * arguments, then initAdapter registers one provider per row type and binds the shared items list,
 * and finally getStockDetail fetches data. Either the download callbacks or the no-data path call
 * setStockJson. That method clears items and refills them from genStockHKData and serverTime, then
 * onDataComplete refreshes the list and stops the refresh spinner. initAdapter must run before any
 * setStockJson call, because rendering needs both the adapter and the view.
 */
package com.zentetec.on.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteADRData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteAShareCurrentPrice
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteBidding
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteHoldingStock
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePriceAndChart
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUpdateTime
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUsCode
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteADRProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteAShareCurrentPriceProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteBiddingProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteHoldingStockProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteIndicatorProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuotePriceAndChartProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteUpdateTimeProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteUsCodeProvider
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.StringTokenizer
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class QuoteAShareFragment : BaseListFragment() {

    /**
     * Created per fragment instance and disposed in onDestroy.
     */
    private val apiManager = MasterApiManager.create()
    /**
     * Each of these is filled in onViewCreated with toString() on a nullable argument, so a
     * missing argument becomes the text "null" rather than staying empty.
     */
    private var stockCode: String = ""
    private var stockName: String = ""
    private var stockLocation: String = ""
    /**
     * Set only by the download's complete callback and read by the VCM date check, so it stays
     * empty when there is no download or it fails.
     */
    private var serverTime: String = ""
    /**
     * Starts as a default QuoteStockDetail and is replaced only on a successful download, so the
     * error and no-data paths render this default.
     */
    private var genStockHKData = QuoteStockDetail()
    /**
     * The same list object is handed to the adapter once in initAdapter; setStockJson mutates it
     * in place, so the adapter only shows changes after notifyDataSetChanged.
     */
    private val items = Items()


    /**
     * Only acts when hosted by QuoteActivity, asking it to reload stock info and reloading the
     * banner; getStockDetail is not called again here.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (context is QuoteActivity) {
            (context as QuoteActivity).getStockInfo(stockCode)
            loadBottomBanner()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The double-bang on arguments throws if the fragment was created without arguments;
        // landingData is later used for the analytics lookups in onResume.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        stockLocation = arguments?.getString("stockLocation").toString()
        val tabList = ArrayList<String>()
        for (i in 0 until resources.getStringArray(R.array.quoteDetailTagArray).size) {
            tabList.add(resources.getStringArray(R.array.quoteDetailTagArray)[i])
        }
        // Adapter setup has to come before the fetch, because setStockJson and onDataComplete use
        // the adapter and requireView.
        initAdapter()
        getStockDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Analytics are sent only for "sh" and "sz" locations, matched case-insensitively; the
        // double-bang throws if the site map has no urchin entry for that action.
        when (stockLocation.toLowerCase()) {
            "sh" -> {
                val urchinData = SiteMapIns.findUrchinByAction(landingData,
                        "sh_stock")
                AnalyticsHelper.sendUrchinWithStockCode(urchinData!!, stockCode, stockName)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "sh_stock", stockCode)
            }
            "sz" -> {
                val urchinData = SiteMapIns.findUrchinByAction(landingData,
                        "sz_stock")
                AnalyticsHelper.sendUrchinWithStockCode(urchinData!!, stockCode, stockName)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "sz_stock", stockCode)
            }
        }
        // Runs on every resume as well as on each refresh from QuoteActivity.
        loadBottomBanner()
    }

    /**
     * Rebinds every row so that providers re-read any language-dependent text; no data is
     * reloaded.
     */
    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    private fun initAdapter() {
        // The spinner shows from setup until onDataComplete turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView).layoutManager = LinearLayoutManager(context)
        adapter = MultiTypeAdapter()
        // Each bean class is mapped to its provider, and the row order on screen is the order
        // setStockJson adds beans to items.
        adapter?.register(QuotePriceAndChart::class.java, QuotePriceAndChartProvider(onChartClick = { }))
        adapter?.register(QuoteAShareCurrentPrice::class.java, QuoteAShareCurrentPriceProvider())
        // Tapping an ADR row opens the quote page for the tapped item.
        adapter?.register(QuoteADRData::class.java, QuoteADRProvider(onItemClick = {
            App.instance.goToQuoteActivity(context!!, it)
        }))
        adapter?.register(QuoteBidding::class.java, QuoteBiddingProvider())
        adapter?.register(QuoteHoldingStock::class.java, QuoteHoldingStockProvider())
        adapter?.register(QuoteUsCode::class.java, QuoteUsCodeProvider())
        adapter?.register(QuoteUpdateTime::class.java, QuoteUpdateTimeProvider())
        adapter?.register(QuoteIndicatorData::class.java, QuoteIndicatorProvider(onItemSelected = {
        }))
        requireView().findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView).adapter = adapter
        adapter?.items = items
    }

    private fun getStockDetail() {
        // The "stockdaily" argument is turned into text with toString and parsed as JSON into
        // GenstockHK; without it an empty GenstockHK is used.
        val genstock = when {
            arguments!!.getSerializable("stockdaily") != null -> {
                Gson().fromJson(arguments!!.getSerializable("stockdaily").toString(), GenstockHK::class.java)
            }
            else -> {
                GenstockHK()
            }
        }
        // A download is made only when hasGenstockData is true. Both callbacks check isAdded so
        // that rendering, which needs getString and requireView, is skipped after the fragment
        // detaches. On error the current genStockHKData is rendered.
        if (genstock.hasGenstockData)
            apiManager.downloadStockDetailData(stockCode, stockLocation.toLowerCase(), Gson().fromJson(arguments!!.getSerializable("stockdaily").toString(), GenstockHK::class.java),
                    complete = { serverTime, currentData ->
                        this.serverTime = serverTime
                        genStockHKData = currentData
                        if (isAdded)
                            setStockJson()
                    },
                    next = {

                    },
                    error = {
                        if (isAdded)
                            setStockJson()
                    }
            )
        else
            setStockJson()
    }

    /**
     * Rebuilds every row in a fixed order: price and chart, optional indicators, the day's price
     * block, at most one bidding row, update time, optional US and UA code rows, matching
     * holdings, and an optional related stock row. It finishes with onDataComplete.
     */
    @SuppressLint("DefaultLocale")
    private fun setStockJson() {
        items.clear()
        items.add(QuotePriceAndChart(
                currentPrice = genStockHKData.genstockHk.real.np,
                change = genStockHKData.genstockHk.calculation.change,
                pctChange = genStockHKData.genstockHk.calculation.pctChange,
                chartData = genStockHKData.chartData
        ))
        if (genStockHKData.hasIndicatorData) {
            items.add(QuoteIndicatorData(genStockHKData.indicatorListData))
        }
        // The admission fee is derived by App.calAdmissionFee from the lot size and the latest
        // price np.
        items.add(QuoteAShareCurrentPrice(
                open = genStockHKData.genstockHk.opening.openPrice,
                dyh = genStockHKData.genstockHk.real.dyh,
                dyl = genStockHKData.genstockHk.real.dyl,
                preCPrice = genStockHKData.genstockHk.daily.preCPrice,
                tvr = genStockHKData.genstockHk.real.tvr,
                vol = genStockHKData.genstockHk.real.vol,
                lotSize = genStockHKData.genstockHk.daily.lotSize,
                currCode = genStockHKData.genstockHk.daily.currCode,
                admissionFee = App.instance.calAdmissionFee(lotSize = genStockHKData.genstockHk.daily.lotSize, price = genStockHKData.genstockHk.real.np)

        ))


        // Chooses at most one bidding mode. A non-null vcmTrigger takes priority, and the iev
        // branches are never checked when it is present, even if the VCM check fails and no row is
        // added.
        if (genStockHKData.genstockHk.real != null) {
            val biddingData = genStockHKData.genstockHk.real

            val formatBidding = ArrayList<String>()

            if (biddingData!!.vcmTrigger != null) {
                val vcmDf = SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.CHINESE)
                val sdf = SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.CHINESE)
                // the formatted result is not used
                sdf.format(vcmDf.parse(App.instance.getLocalTimestamp()))
                // The row appears only when quoteCheckVcmTriggerDate accepts serverTime and the
                // cooling-off end time. Its four fields are: reference price, "lower-upper" range
                // (for example lower 9.5 and upper 10.5 give "9.5-10.5"), start time, and end
                // time.
                if (App.instance.quoteCheckVcmTriggerDate(serverTime, biddingData.vcmTrigger?.coolingOffEndTime!!)) {
                    formatBidding.add(biddingData.vcmTrigger?.vcmReferencePrice!!)
                    formatBidding.add("${biddingData.vcmTrigger?.vcmLowerPrice}-${biddingData.vcmTrigger?.vcmUpperPrice}")
                    formatBidding.add(biddingData.vcmTrigger?.coolingOffStartTime!!)
                    formatBidding.add(biddingData.vcmTrigger?.coolingOffEndTime!!)
                    QuoteBidding("marketing", formatBidding).also { items.add(it) }
                }
            } else if (biddingData.iev != "-" && biddingData.iev != null) {
                if (biddingData.iev!!.toInt() > 0) {
                    // The "closing" row needs both orderImbalance and referencePrice. Its six
                    // fields are: iep, formatted iev, reference price, price range, direction
                    // label (buy only for "B" in any case, otherwise sell), and imbalance
                    // quantity.
                    if (biddingData.orderImbalance != null && biddingData.referencePrice != null) {
                        formatBidding.add(biddingData.iep!!)
                        formatBidding.add(FormatFactory.formatPriceValue(biddingData.iev!!, 1))
                        formatBidding.add(biddingData.referencePrice?.referencePrice.toString())
                        formatBidding.add("${biddingData.referencePrice?.lowerPrice}-${biddingData.referencePrice?.upperPrice}")
                        formatBidding.add(if (biddingData.orderImbalance?.orderImbalanceDirection.equals("B", true)) getString(R.string.quote_bidding_b) else getString(R.string.quote_bidding_s))
                        formatBidding.add(biddingData.orderImbalance?.orderImbalanceQuantity!!)
                        items.add(QuoteBidding("closing", formatBidding))
                    } else {
                        // This repeats the outer checks, so an "opening" row with just iep and
                        // formatted iev appears whenever either object is missing and iev is
                        // positive.
                        if (biddingData.iev != "-" && biddingData.iev != null) {
                            if (biddingData.iev!!.toInt() > 0) {
                                formatBidding.add(biddingData.iep!!)
                                formatBidding.add(FormatFactory.formatPriceValue(biddingData.iev!!, 1))
                                items.add(QuoteBidding("opening", formatBidding))
                            }
                        }
                    }

                }
            }
        }

        // Gives "-" when ltt is null, empty or "-". Otherwise it takes the left template of footer
        // type entry 1 and replaces "(time)" with ltt, so an illustrative "Updated (time)" with
        // ltt "15:00" becomes "Updated 15:00". A missing config or a list with fewer than two
        // entries throws.
        val updateTime: String = if (genStockHKData.genstockHk.real.ltt.isNullOrEmpty()) {
            "-"
        } else {
            if (genStockHKData.genstockHk.real.ltt != "-") {
                BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].left.replace("(time)", genStockHKData.genstockHk.real.ltt!!, false)
            } else {
                "-"
            }
        }
        // The right text of the same footer entry is shown beside the time.
        items.add(QuoteUpdateTime(updateTime, BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].right))

        val quoteUsCode = QuoteUsCode()
        // Only the first usCode entry is shown. In the tag, every occurrence of "stockCode" and
        // "name" in the string resource is replaced, and the icon follows isZh.
        if (genStockHKData.genstockHk!!.daily!!.usCode.isNotEmpty()) {
            quoteUsCode.stockCode = genStockHKData.genstockHk!!.daily!!.usCode[0]
            quoteUsCode.price = genStockHKData.genstockHk.calculation.usPrice
            quoteUsCode.change = genStockHKData.genstockHk.calculation.usChange
            quoteUsCode.changePct = genStockHKData.genstockHk.calculation.usPercentage
            quoteUsCode.tag = getString(R.string.quote_uscode_tag).replace("stockCode", genStockHKData.genstockHk!!.daily!!.usCode[0]).replace("name", genStockHKData.genstockHk!!.calculation!!.usName!!)
            if (App.instance.settingHolder.isZh) {
                quoteUsCode.icon = R.drawable.notice_now_tc
            } else {
                quoteUsCode.icon = R.drawable.notice_now_sc
            }
            items.add(quoteUsCode)
        }
        // The UA row is independent of the US row, so both can appear. It is skipped when uaCode
        // is empty or "-".
        if (genStockHKData.genstockHk!!.daily!!.uaCode.isNotEmpty() && genStockHKData.genstockHk.daily.uaCode != "-") {
            val code = genStockHKData.genstockHk.daily.uaCode
            val quoteUsCode = QuoteUsCode()
            quoteUsCode.stockCode = code
            quoteUsCode.price = genStockHKData.genstockHk.calculation.uaPrice
            quoteUsCode.change = genStockHKData.genstockHk.calculation.uaChange
            quoteUsCode.changePct = genStockHKData.genstockHk.calculation.uaPercentage
            quoteUsCode.tag = getString(R.string.quote_uscode_tag).replace("stockCode", code, false).replace("name", genStockHKData.genstockHk.calculation!!.uaName!!, false)
            if (App.instance.settingHolder.isZh) {
                quoteUsCode.icon = R.drawable.notice_now_tc
            } else {
                quoteUsCode.icon = R.drawable.notice_now_sc
            }
            items.add(quoteUsCode)
        }

        //my hold stock
        var holdings = ""
        // Holdings come from the portfolio cookie's fourth "~" segment, minus everything up to its
        // first colon when that colon is past position 0. For example
        // "a~b~c~x:600000,100,12.5|000001,200,9" gives "600000,100,12.5|000001,200,9".
        val prefs = PreferenceManager.getDefaultSharedPreferences(App.instance)
        val cookie: String = Portfolio(prefs).IVT_PF_COOKIE
        if (cookie.split("~").size >= 4) {
            holdings = cookie.split("~")[3]

            val index = holdings.indexOf(":")
            if (index > 0) {
                holdings = holdings.substring(index + 1)
            }
        }
        val st2 = StringTokenizer(holdings, "|")
        val count = st2.countTokens()
        // Entries are split on "|" and then on ",". Entries with fewer than three parts are
        // skipped and extra parts are ignored. Every entry whose normalized code equals stockCode
        // adds its own row, so duplicate entries give duplicate rows.
        for (i in 0 until count) {
            val c = st2.nextToken()
            val token_c1 = StringTokenizer(c, ",")
            if (token_c1.countTokens() >= 3) {
                var code = App.instance.fullStockCode(token_c1.nextToken().trim())
                if (code == stockCode) {
                    var qty = token_c1.nextToken()
                    var cost = token_c1.nextToken()
                    if (genStockHKData != null) {
                        // getCost is applied to the quantity with the latest price and again with
                        // the recorded cost. getEarn combines the two, and the text colour comes
                        // from the profit's string form.
                        var costPrice = FormatFactory.getCost(qty, genStockHKData.genstockHk.real.np)
                        var profit = FormatFactory.getEarn(FormatFactory.getCost(qty, cost), costPrice)
                        var color = FormatFactory.getPriceTextColor(profit.toString())
                        // A row is added only when qty parses as a positive number, although the
                        // figures above are computed before this check.
                        if (qty.toDoubleOrNull() != null && qty.toDouble() > 0) {
                            items.add(QuoteHoldingStock(
                                    heldAmount = qty,
                                    averageInPrice = cost,
                                    cost = costPrice,
                                    earn = profit,
                                    textColor = color))
                        }
                    }
                }
            }
        }
        // The related stock row needs relatedStock to be non-empty and not "-", and calculation to
        // be non-null. Every "stockCode" in the tag resource is replaced with the related code.
        if (!genStockHKData.genstockHk.daily.relatedStock.isNullOrEmpty() && genStockHKData.genstockHk.daily.relatedStock != "-") {
            genStockHKData.genstockHk.calculation?.let {
                items.add(QuoteADRData(false,
                        stockTag = getString(R.string.quote_ashare_tag2).replace("stockCode", genStockHKData.genstockHk.daily.relatedStock, false),
                        stockCode = genStockHKData.genstockHk.daily.relatedStock,
                        price = it.relatedPrice,
                        change = it.relatedChange,
                        changePct = it.relatedPercentage,
                        different = it.relatedDiff).apply {
                    icon = if (App.instance.settingHolder.isZh)
                        R.drawable.notice_now_tc
                    else
                        R.drawable.notice_now_sc
                })
            }
        }
        onDataComplete()
    }

    /**
     * Uses requireView, which throws if called after the view is destroyed; the isAdded checks in
     * the download callbacks keep rendering from starting after the fragment detaches.
     */
    private fun onDataComplete() {
        adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
    }

    /**
     * Gives the base class the current stock code, which is empty until onViewCreated reads the
     * arguments.
     */
    override val adStockCode: String get() {
        return stockCode
    }
}
