/*
 * Shows the quote page for one warrant or CBBC as a RecyclerView of typed rows. onViewCreated
 * reads the fragment arguments, builds the detail label pairs and registers one or two row
 * providers per row class, then getStockDetail either downloads the stock detail or formats the
 * defaults straight away. formatAllQuoteData clears and refills the shared items list from
 * genStockHKData and serverTime, both set by the download callback, and ends in onDataComplete,
 * which redraws the list and loads the ad banners. The display setting read from SettingHolder
 * picks between normal and big-font providers and between two detail-grid layouts.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.FullChartActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteADRData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteBidding
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteClickActionData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteCurrentPrice
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteDetail
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteFooter
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteHoldingStock
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePrediction18
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePriceAndChart
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUpdateTime
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUsCode
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteADRProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteBiddingBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteBiddingProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteClickActionItemProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteCurrentPriceBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteCurrentPriceProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteDetailBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteDetailProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteFooterProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteHoldingStockBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteHoldingStockProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteIndicatorProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuotePrediction18Provider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuotePriceAndChartProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteUpdateTimeProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteUsCodeBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteUsCodeProvider
import com.zentetec.on.utilities.StringManager

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.StringTokenizer

import kotlin.Pair

import kotlinx.android.synthetic.main.fragment_quote.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Quote screen built on BaseListFragment. adapter, landingData, adsIsLoaded and the banner loaders
 * are not declared in this class, and swipeLayout and fragmentQuoteRecyclerView come from the
 * synthetic fragment_quote view import.
 */
class QuoteWarrantFragment : BaseListFragment() {
    /**
     * Created with the fragment and disposed in onDestroy. Every download in this class goes
     * through it.
     */
    private val apiManager = MasterApiManager.create()
    private var stockCode: String = ""
    private var stockName: String = ""
    private var stockLocation: String = ""
    /**
     * Stays undefined unless the "stock_type" argument is present. For undefined, onResume sends
     * no analytics.
     */
    private var currentStockType = QuoteActivity.QuoteStockType.undefined
    /**
     * The one list instance handed to the adapter in initAdapter. formatAllQuoteData clears and
     * refills it in place, so the adapter only shows new rows after notifyDataSetChanged.
     */
    private val items = Items()
    /**
     * Starts as an empty QuoteStockDetail and is replaced only by the download success callback.
     * Until then every row is built from its default fields.
     */
    private var genStockHKData = QuoteStockDetail()
    private var hasGenData = true
    private var isWarrant = true
    /**
     * The server time string delivered with the download, read as yyyyMMddHHmmss by getLastDay and
     * passed to quoteCheckVcmTriggerDate. It stays empty when no download is made.
     */
    private var serverTime = ""
    /**
     * Label pairs for the normal layout, filled from the string arrays chosen in
     * initQuoteDetailTagList. Each pair is the left and right label of one QuoteDetail row.
     */
    private lateinit var quoteDetailTagList: ArrayList<Pair<String, String>>
    /**
     * Label pairs for the big-font layout, built the same way from the BigFont string arrays.
     */
    private lateinit var quoteDetailBigFontTagList: ArrayList<Pair<String, String>>
    /**
     * Value pairs, rebuilt on each format pass and matched to the label pairs by index.
     */
    private lateinit var quoteDetailDataList: ArrayList<Pair<String, String>>
    /**
     * Snapshot of the display setting taken in onViewCreated. onResume compares it with the
     * current preference to detect a change made while the page was hidden.
     */
    private var layoutDisplay: String = ""

    /**
     * Pull-to-refresh does not download anything here. It asks the hosting QuoteActivity to reload
     * the stock, and does nothing more when the context is another activity.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (context is QuoteActivity)
            (context as QuoteActivity).getStockInfo(stockCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_quote, container, false)
    }


    /**
     * The steps must run in this order. The lateinit label lists are created before
     * initQuoteDetailTagList fills them, and initAdapter attaches items before getStockDetail may
     * call formatAllQuoteData, which posts rows into that list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment has no arguments. The
        // cast fails when the landingParm entry is not a SiteMapConfig.Overview.Tag.
        landingData = requireArguments().getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // A missing argument becomes the text "null", because toString on a null String? returns
        // "null". The same holds for the name and location below.
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        stockLocation = arguments?.getString("stockLocation").toString()
        arguments?.getSerializable("stock_type")?.let { currentStockType = it as QuoteActivity.QuoteStockType }
        // getBoolean returns false when the key is absent, so a missing flag selects the CBBC
        // label arrays and CBBC value layout.
        isWarrant = requireArguments().getBoolean("isWarrant")

        quoteDetailTagList = ArrayList()
        quoteDetailBigFontTagList = ArrayList()

        // Stored so that onResume can tell whether the user switched between normal and big-font
        // display.
        layoutDisplay = SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay

        initQuoteDetailTagList()
        initAdapter()
        getStockDetail()

    }

    /**
     * Picks one of three label arrays: inline warrant, plain warrant, or CBBC. A CBBC never uses
     * an inline array. The first call, from onViewCreated, sees the empty default data.
     * formatAllQuoteData calls it again after the download, so the inline choice then follows the
     * loaded daily data.
     */
    private fun initQuoteDetailTagList() {
        val quoteDetailTagArrayList = ArrayList<String>()
        var quoteDetailTagArray = if (isWarrant) if (genStockHKData.genstockHk.daily.isInline()) resources.getStringArray(R.array.quoteInlineWarrantDetailTagArray) else resources.getStringArray(R.array.quoteWarrantDetailTagArray) else resources.getStringArray(R.array.quoteCBBCDetailTagArray)
        for (tagString in quoteDetailTagArray) {
            quoteDetailTagArrayList.add(tagString)
        }
        // Turns the flat label array into at most 13 left/right pairs. A trailing unpaired label
        // is dropped.
        initQuoteDetailTag(quoteDetailTagArrayList, quoteDetailTagList)

        val quoteDetailBigFontTagArrayList = ArrayList<String>()
        var quoteDetailBigFontTagArray = if (isWarrant) if (genStockHKData.genstockHk.daily.isInline()) resources.getStringArray(R.array.quoteInlineWarrantDetailBigFontTagArray) else resources.getStringArray(R.array.quoteWarrantDetailBigFontTagArray) else resources.getStringArray(R.array.quoteCBBCDetailBigFontTagArray)
        for (tagString in quoteDetailBigFontTagArray) {
            quoteDetailBigFontTagArrayList.add(tagString)
        }
        // The big-font arrays go through the same pairing into quoteDetailBigFontTagList.
        initQuoteDetailTag(quoteDetailBigFontTagArrayList, quoteDetailBigFontTagList)
    }

    override fun onDestroy() {
        super.onDestroy()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // When the setting changed while the page was away, the new value is stored first and
        // onRefresh then asks the activity to reload. The providers' linkers read the preference
        // again on the next bind.
        if (layoutDisplay != SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay) {
            layoutDisplay = SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay
            onRefresh()
        }
        // Rebinds every row through notifyDataSetChanged.
        updateLanguage()

        // Analytics action names by stock type: "quote" for HK stocks and indexes, "warrant_quote"
        // for warrants, "cbbc_quote" for CBBCs. Any other type sends nothing.
        when (currentStockType) {
            QuoteActivity.QuoteStockType.QUOTE_HK_STOCK, QuoteActivity.QuoteStockType.QUOTE_INDEX -> {
                // The !! throws a NullPointerException when the site map has no urchin entry for
                // this landingData and action. The same applies to the two branches below.
                val urchinData = SiteMapIns.findUrchinByAction(landingData, "quote")!!
                AnalyticsHelper.sendUrchinWithStockCode(urchinData, stockCode, stockName)
                AnalyticsHelper.sendFirebaseLogEvent(requireContext(), landingData, "quote", stockCode)
            }
            QuoteActivity.QuoteStockType.QUOTE_WARRANT -> {
                val urchinData = SiteMapIns.findUrchinByAction(landingData, "warrant_quote")!!
                AnalyticsHelper.sendUrchinWithStockCode(urchinData, stockCode, stockName)
                AnalyticsHelper.sendFirebaseLogEvent(requireContext(), landingData, "warrant_quote", stockCode)
            }
            QuoteActivity.QuoteStockType.QUOTE_CBBC -> {
                val urchinData = SiteMapIns.findUrchinByAction(landingData, "cbbc_quote")!!
                AnalyticsHelper.sendUrchinWithStockCode(urchinData, stockCode, stockName)
                AnalyticsHelper.sendFirebaseLogEvent(requireContext(), landingData, "cbbc_quote", stockCode)
            }
            else -> {
            }
        }
        // Ads are refreshed on every resume, after the analytics calls.
        refreshAds()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The "stockdaily" argument is turned to text and parsed as JSON into a GenstockHK. With no
     * argument an empty GenstockHK is used. Only when it reports hasGenstockData is a detail
     * download started. Otherwise the page is formatted at once from the empty default
     * QuoteStockDetail.
     */
    private fun getStockDetail() {
        val isHasData = requireArguments().getSerializable("stockdaily") != null
        val genData = if (isHasData) Gson().fromJson(requireArguments().getSerializable("stockdaily").toString(), GenstockHK::class.java) else GenstockHK()
        if (genData.hasGenstockData) {
            // The success callback stores serverTime and the detail before formatting. The third
            // callback formats with whatever genStockHKData holds at that point. The isAdded
            // checks keep requireContext and getString from running on a detached fragment.
            apiManager.downloadStockDetailData(stockCode, "", Gson().fromJson(requireArguments().getSerializable("stockdaily").toString(), GenstockHK::class.java), { serverTime, detail ->
                this.serverTime = serverTime
                genStockHKData = detail
                if (this.isAdded) formatAllQuoteData()
            }, {
            }, { if (this.isAdded) formatAllQuoteData() })
        } else {
            // Without source data the rows come from default values, and the detail grid takes its
            // "-" placeholder branch whenever daily or calculation is null.
            formatAllQuoteData()
        }

    }

    /**
     * Also sets the list's refresh spinner running. onDataComplete turns it off once rows are
     * posted.
     */
    private fun initAdapter() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true;
        swipeLayout.setOnRefreshListener(this)
        fragmentQuoteRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        adapter = OpxAdMultiTypeAdapter(requireContext())
        adapter?.apply {
            // Tapping the price/chart row opens FullChartActivity with the same type, name and
            // code extras this fragment received, plus is_from_quote_tab.
            register(QuotePriceAndChart::class.java,
                    QuotePriceAndChartProvider {
                        val intent = Intent(App.instance, FullChartActivity::class.java)
                        intent.putExtra("stock_type", currentStockType)
                        intent.putExtra("is_from_quote_tab", true)
                        intent.putExtra("stock_name", stockName)
                        intent.putExtra("stockCode", stockCode)
                        startActivity(intent)
                    })
        }

        // One row class, two providers. MultiType calls the linker as the adapter resolves each
        // row's view type. It returns an index into the to(...) list: 1 picks the big-font
        // provider when the preference is "big_font", and 0 picks the normal one for any other
        // value. The same pattern is used for bidding, detail, US code and holding rows.
        adapter!!
                .register(QuoteCurrentPrice::class.java)
                .to(QuoteCurrentPriceProvider(), QuoteCurrentPriceBigFontProvider())
                .withLinker { _, _ ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") 1 else 0
                }
        adapter?.apply {
            register(QuotePrediction18::class.java, QuotePrediction18Provider())
        }
        adapter?.apply {
            // Tapping a related-stock or ADR row opens its quote through
            // App.instance.goToQuoteActivity with the tapped item.
            register(QuoteADRData::class.java, QuoteADRProvider {
                App.instance.goToQuoteActivity(requireContext(), it)
            })
        }

        adapter!!
                .register(QuoteBidding::class.java)
                .to(QuoteBiddingProvider(), QuoteBiddingBigFontProvider())
                .withLinker { _, _ ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") 1 else 0
                }

        adapter!!
                .register(QuoteDetail::class.java)
                .to(QuoteDetailProvider(), QuoteDetailBigFontProvider())
                .withLinker { _, _ ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") 1 else 0
                }

        adapter!!
                .register(QuoteUsCode::class.java)
                .to(QuoteUsCodeProvider(), QuoteUsCodeBigFontProvider())
                .withLinker { _, _ ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") 1 else 0
                }

        adapter!!
                .register(QuoteHoldingStock::class.java)
                .to(QuoteHoldingStockProvider(), QuoteHoldingStockBigFontProvider())
                .withLinker { _, _ ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") 1 else 0
                }

        adapter?.apply {
            register(QuoteUpdateTime::class.java, QuoteUpdateTimeProvider())
        }

        adapter?.apply {
            register(QuoteFooter::class.java, QuoteFooterProvider())
        }

        adapter?.apply {
            // Indicator taps are handled only when the tapped item carries an indicatorType.
            register(QuoteIndicatorData::class.java, QuoteIndicatorProvider {
                val indicatorIntentType = it.indicatorType
                if (indicatorIntentType != null) {
                    App.instance.getIndicatorIconIntentType(requireContext(), indicatorIntentType)
                }
            })
        }

        adapter?.apply {
            register(QuoteClickActionData::class.java, QuoteClickActionItemProvider {
            })
        }

        fragmentQuoteRecyclerView.adapter = adapter
        // Attaching the fragment's own list means later changes to items reach the adapter without
        // assigning it again.
        adapter?.items = items
    }

    /**
     * Returns "-" unless the warrant name contains "@". For those, a call ("C") gives strike +
     * price × ratio and a put ("P") gives strike − price × ratio. Any other cpType also gives "-".
     * Example: strike 100, price 0.5, ratio 10 gives 105 for a call and 95 for a put, then
     * formatted by FormatFactory.getValueFormat.
     */
    private fun calBreakevenPoint(stockName: String, cpType: String, stkPrice: Double, currentPrice: Double, cnvRatio: Double): String {
        var breakevenPoint = "-"
        if (stockName.contains("@")) {
            breakevenPoint = if (cpType == "C") FormatFactory.getValueFormat((stkPrice + currentPrice * cnvRatio).toString()) else if (cpType == "P") FormatFactory.getValueFormat((stkPrice - currentPrice * cnvRatio).toString()) else "-"
        }
        return breakevenPoint
    }

    /**
     * Returns "-" unless the name contains "#". A "C" gives relatedPrice − cbbcCPrice and a "P"
     * gives cbbcCPrice − relatedPrice. Example: related 250, call price 240 gives 10 for "C" and
     * −10 for "P".
     */
    private fun calUsCodePrice(stockName: String, cpType: String, cbbcCPrice: Double, relatedPrice: Double): String {
        var breakevenPoint = "-"
        if (stockName.contains("#")) {
            breakevenPoint = if (cpType == "C") FormatFactory.getValueFormat((relatedPrice - cbbcCPrice).toString()) else if (cpType == "P") FormatFactory.getValueFormat((cbbcCPrice - relatedPrice).toString()) else "-"
        }
        return breakevenPoint
    }

    /**
     * Rebuilds every row from scratch in display order: price/chart, optional indicators, current
     * price, optional bidding, optional prediction, update time, US/UA code rows, holdings,
     * related-stock and ADR rows, the detail grid, and an optional footer.
     */
    private fun formatAllQuoteData() {
        items.clear()
        val quotePriceAndChart = QuotePriceAndChart(genStockHKData.genstockHk.real.np, genStockHKData.genstockHk.calculation.change, genStockHKData.genstockHk.calculation.pctChange, genStockHKData.chartData)

        var quoteBid = "-"
        var quoteOffer = "-"
        // Bid and offer come from the y1 technical analysis bucket that matches the sign of
        // today's change. A positive change uses up, zero uses unchange, and a negative change
        // uses down. In each bucket the up value is the bid and the down value is the offer.
        // Without technical data both stay "-".
        if (genStockHKData.hasTechData) {
            if (genStockHKData.genstockHk.calculation.change.toFloat() > 0) {
                quoteBid = genStockHKData.technicalAnalysisData.y1.up.up
                quoteOffer = genStockHKData.technicalAnalysisData.y1.up.down
            } else if (genStockHKData.genstockHk.calculation.change.toFloat() == 0f) {
                quoteBid = genStockHKData.technicalAnalysisData.y1.unchange.up
                quoteOffer = genStockHKData.technicalAnalysisData.y1.unchange.down
            } else {
                quoteBid = genStockHKData.technicalAnalysisData.y1.down.up
                quoteOffer = genStockHKData.technicalAnalysisData.y1.down.down
            }
        } else {
            quoteBid = "-"
            quoteOffer = "-"
        }

        // The constructor order fixes what the current-price provider shows: open, real.dyh,
        // real.dyl, previous close, real.tvr, real.vol, then the bid and offer picked above.
        val quoteCurrentPrice = QuoteCurrentPrice(genStockHKData.genstockHk.opening.openPrice,
                genStockHKData.genstockHk.real.dyh,
                genStockHKData.genstockHk.real.dyl,
                genStockHKData.genstockHk.daily.preCPrice,
                genStockHKData.genstockHk.real.tvr,
                genStockHKData.genstockHk.real.vol,
                quoteBid,
                quoteOffer)


        items.add(quotePriceAndChart)

        if (genStockHKData.hasIndicatorData) {
            items.add(QuoteIndicatorData(genStockHKData.indicatorListData))
        }

        items.add(quoteCurrentPrice)

        // At most one bidding row is added. With a vcmTrigger present, only the "marketing" row
        // can appear. Without one, an auction row appears only when iev is a positive integer
        // text. toInt throws NumberFormatException for other text that is not "-".
        if (genStockHKData.genstockHk.real != null) {
            val realData = genStockHKData.genstockHk.real
            val biddingTypeAndData = ArrayList<String>()
            if (realData.vcmTrigger != null) {
                val inputFormat = SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.CHINESE)
                val outputFormat = SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.CHINESE)
                val reformattedStr = outputFormat.format(inputFormat.parse(App.instance.getLocalTimestamp()))

                // The "marketing" row is added only when App.instance.quoteCheckVcmTriggerDate
                // accepts serverTime against the cooling-off end time. Its four entries are the
                // reference price, "lower-upper" band, start time and end time. The !! throws when
                // those fields are null.
                if (App.instance.quoteCheckVcmTriggerDate(serverTime, realData.vcmTrigger?.coolingOffEndTime!!)) {
                    biddingTypeAndData.add(realData.vcmTrigger?.vcmReferencePrice!!)
                    biddingTypeAndData.add("${realData.vcmTrigger?.vcmLowerPrice}-${realData.vcmTrigger?.vcmUpperPrice}")
                    biddingTypeAndData.add(realData.vcmTrigger?.coolingOffStartTime!!)
                    biddingTypeAndData.add(realData.vcmTrigger?.coolingOffEndTime!!)
                    items.add(QuoteBidding("marketing", biddingTypeAndData))
                }
            } else {
                if (realData.iev != "-" && realData.iev != null && realData.iev!!.toInt() > 0) {
                    // With both orderImbalance and referencePrice present, a six-entry "closing"
                    // row is added. Otherwise, a two-entry "opening" row is added.
                    if ((realData.orderImbalance != null) && (realData.referencePrice != null)) {
                        biddingTypeAndData.add(realData.iep!!)
                        biddingTypeAndData.add(FormatFactory.formatPriceValue(realData.iev!!, 1))
                        biddingTypeAndData.add(realData.referencePrice?.referencePrice.toString())
                        biddingTypeAndData.add("${realData.referencePrice?.lowerPrice}-${realData.referencePrice?.upperPrice}")
                        // An imbalance direction of "B", in any case, shows the quote_bidding_b
                        // text. Every other value, including null, shows quote_bidding_s.
                        biddingTypeAndData.add(if (realData.orderImbalance?.orderImbalanceDirection.equals("B", ignoreCase = true)) getString(R.string.quote_bidding_b) else getString(R.string.quote_bidding_s))
                        biddingTypeAndData.add(realData.orderImbalance?.orderImbalanceQuantity!!)
                        items.add(QuoteBidding("closing", biddingTypeAndData))
                    } else {
                        if (realData.iev != "-" && realData.iev != null && realData.iev!!.toInt() > 0) {
                            biddingTypeAndData.add(realData.iep!!)
                            biddingTypeAndData.add(FormatFactory.formatPriceValue(realData.iev!!, 1))
                            items.add(QuoteBidding("opening", biddingTypeAndData))
                        }
                    }
                }
            }
        }

        // In big-font mode bid and offer get their own prediction row. In other modes they appear
        // only inside the current-price row.
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") {
            items.add(QuotePrediction18(quoteBid, quoteOffer))
        }

        // The left text of the first remote footer type is a template whose "(time)" is replaced
        // by the last trade time. It becomes "-" when ltt is null, empty or "-". The !! and [0]
        // throw when the remote config or its footer list is missing or empty.
        val lastTradeTime = if (genStockHKData.genstockHk.real.ltt != null  && genStockHKData.genstockHk.real.ltt!!.isNotEmpty() && genStockHKData.genstockHk.real.ltt != "-")
            BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].left.replace("(time)", genStockHKData.genstockHk.real.ltt!!)
        else
            "-"
        items.add(QuoteUpdateTime(lastTradeTime, BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].right))


        // The usCode block fills this QuoteUsCode instance. The uaCode block fills a new instance
        // with the same icon before adding it.
        var quoteUsCode = QuoteUsCode()
        // Icon language follows settingHolder.isZh: notice_now_tc when true, notice_now_sc
        // otherwise.
        if (App.instance.settingHolder.isZh) {
            quoteUsCode.icon = R.drawable.notice_now_tc
        } else {
            quoteUsCode.icon = R.drawable.notice_now_sc
        }

        // Only the first US code is shown. The quote_uscode_tag template has its literal
        // "stockCode" and "name" replaced by that code and the US name.
        if (genStockHKData.genstockHk.daily.usCode.isNotEmpty()) {
            quoteUsCode.stockCode = genStockHKData.genstockHk.daily.usCode[0]
            quoteUsCode.price = genStockHKData.genstockHk.calculation.usPrice
            quoteUsCode.change = genStockHKData.genstockHk.calculation.usChange
            quoteUsCode.changePct = genStockHKData.genstockHk.calculation.usPercentage

            quoteUsCode.tag = getString(R.string.quote_uscode_tag).replace("stockCode", genStockHKData.genstockHk.daily.usCode[0]).replace("name", genStockHKData.genstockHk.calculation.usName)
            items.add(quoteUsCode)
        }

        if (genStockHKData.genstockHk.daily.uaCode.isNotEmpty() && genStockHKData.genstockHk.daily.uaCode != "-") {
            // After this line quoteUsCode refers to the UA row. For a CBBC in normal mode,
            // calUsCodePrice later reads quoteUsCode.price, so it uses the UA price when a UA code
            // exists, otherwise the US price, otherwise the default QuoteUsCode price.
            quoteUsCode = QuoteUsCode().also { it.icon = quoteUsCode.icon }
            quoteUsCode.stockCode = genStockHKData.genstockHk.daily.uaCode
            quoteUsCode.price = genStockHKData.genstockHk.calculation.uaPrice
            quoteUsCode.change = genStockHKData.genstockHk.calculation.uaChange
            quoteUsCode.changePct = genStockHKData.genstockHk.calculation.uaPercentage
            quoteUsCode.tag = getString(R.string.quote_uscode_tag).replace("stockCode", genStockHKData.genstockHk.daily.uaCode).replace("name", genStockHKData.genstockHk.calculation.uaName)
            items.add(quoteUsCode)
        }

        // The fourth "~" section of the portfolio cookie holds "|"-separated holdings, after an optional ":" prefix
        val ivtPfStr = Portfolio(PreferenceManager.getDefaultSharedPreferences(App.instance)).IVT_PF_COOKIE
        // Example: a fourth section "p:1234,200,3000|5678,100,900" becomes
        // "1234,200,3000|5678,100,900". A ":" at index 0 is not stripped, because only _index > 0
        // counts. Fewer than four sections give an empty string and no holding rows.
        val ivtPfArr = (if (ivtPfStr.split("~").size >= 4) {
            val _arr = ivtPfStr.split("~")[3]
            val _index = _arr.indexOf(":")
            (if (_index > 0) _arr.substring(_index + 1) else _arr)
        } else "")
        val st1 = StringTokenizer(ivtPfArr, "|")
        val len1 = st1.countTokens()
        for (i in 0 until len1) {
            val temp: String = st1.nextToken()
            val st2 = StringTokenizer(temp, ",")
            // Each holding is "code,qty,amt". Entries with fewer than three fields are skipped,
            // and the code is normalised by fullStockCode before it is compared with stockCode.
            // Every matching entry adds its own row.
            if (st2.countTokens() >= 3 && (App.instance.fullStockCode(st2.nextToken().trim()) == stockCode)) {
                val qty = st2.nextToken()
                val amt = st2.nextToken()
                // cost is FormatFactory.getCost of the quantity at the current price np. earn
                // compares getCost(qty, amt) with it, and the text colour comes from earn.
                val cost = FormatFactory.getCost(qty, genStockHKData.genstockHk.real.np)
                val earn = FormatFactory.getEarn(FormatFactory.getCost(qty, amt), cost)
                val color = FormatFactory.getPriceTextColor(earn.toString())
                // The elvis binds tighter than >, so a quantity that is not numeric counts as 0.0.
                // Zero or negative quantities add no row.
                if (qty.toDoubleOrNull() ?: 0.0 > 0)
                    items.add(QuoteHoldingStock(qty, amt, cost, earn, color))
            }
        }

        val calculation = genStockHKData.genstockHk.calculation
        var relatedStock = ""
        if (genStockHKData.genstockHk.daily.relatedStock != null && genStockHKData.genstockHk.daily.relatedStock!!.isNotEmpty()) {
            relatedStock = genStockHKData.genstockHk.daily.relatedStock!!
        }
        // When both the related stock and the related SZ stock are set, the SZ code wins because
        // it is assigned last.
        if (genStockHKData.genstockHk.daily.relatedSZStock != null && genStockHKData.genstockHk.daily.relatedSZStock!!.isNotEmpty()) {
            relatedStock = genStockHKData.genstockHk.daily.relatedSZStock!!
        }
        if (!relatedStock.isNullOrEmpty() && relatedStock.isNotEmpty() && relatedStock != "-") {
            if (calculation != null) {
                val aTag = getString(R.string.quote_ashare_tag).replace("stockCode", relatedStock)
                val relatedPrice = calculation.relatedPrice
                val relatedChange = calculation.relatedChange
                val relatedPercentage = calculation.relatedPercentage
                val relatedDiff = calculation.relatedDiff
                // false marks this as the related-stock row, labelled from quote_ashare_tag with
                // "stockCode" replaced. The ADR row below passes true and only a price.
                val quoteADRData = QuoteADRData(false, aTag, relatedStock, relatedPrice, relatedChange, relatedPercentage, relatedDiff)
                if (App.instance.settingHolder.isZh) {
                    quoteADRData.icon = R.drawable.notice_delay_tc
                } else {
                    quoteADRData.icon = R.drawable.notice_delay_sc
                }
                items.add(quoteADRData)
            }
        }


        // The ADR row appears only when adr.price is present and not "-", and it is keyed by this
        // page's own stockCode.
        if (genStockHKData.genstockHk != null) {
            if (genStockHKData.genstockHk.adr != null) {
                if (genStockHKData.genstockHk.adr.price != null && genStockHKData.genstockHk.adr.price != "-") {
                    val adrTag = getString(R.string.quote_content_adr)
                    val quoteADRData = QuoteADRData(true, adrTag, stockCode, genStockHKData.genstockHk.adr.price)
                    if (App.instance.settingHolder.isZh) {
                        quoteADRData.icon = R.drawable.notice_delay_tc
                    } else {
                        quoteADRData.icon = R.drawable.notice_delay_sc
                    }
                    items.add(quoteADRData)
                }
            }
        }

        // Only the exact value "normal" takes this branch. Any other preference value builds the
        // big-font grid in the else branch, while the linkers choose normal providers for anything
        // except "big_font".
        val quoteTagArrayList = ArrayList<String>()
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "normal") {
            // Values are added as left, right, left, right… so consecutive entries share one
            // QuoteDetail row with the matching label pair. The data path adds 26 values (13
            // pairs), and the placeholder loop below adds 24 "-" values (12 pairs).
            if (genStockHKData.genstockHk.daily != null && genStockHKData.genstockHk.calculation != null) {
                if (genStockHKData.genstockHk.daily.isInline()) {
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice2, false), ""))
                } else {
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice, false), ""))
                }
                if (isWarrant) {
                    quoteTagArrayList.add(CusDate().getDateFormat(genStockHKData.genstockHk.daily.maturity, "yyyyMMdd", "yyyy/MM/dd"))
                    if (genStockHKData.genstockHk.daily.isInline()) {
                        quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice1, false), ""))
                    } else {
                        // For a non-inline warrant the third value is the breakeven from
                        // calBreakevenPoint, using strike, current price np and conversion ratio.
                        quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(calBreakevenPoint(genStockHKData.genstockHk.daily.name, genStockHKData.genstockHk.daily.cpType, genStockHKData.genstockHk.daily.stkPrice.toDouble(), genStockHKData.genstockHk.real.np.toDouble(), genStockHKData.genstockHk.daily.cnvRatio.toDouble()), ""))
                    }
                    // Days to maturity counted from the server date, as computed by getLastDay.
                    quoteTagArrayList.add(getLastDay(genStockHKData.genstockHk.daily.maturity))
                } else {
                    quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.cbbcCPrice, false))
                    // The second CBBC value is calUsCodePrice against whichever price quoteUsCode
                    // last held.
                    quoteTagArrayList.add(calUsCodePrice(genStockHKData.genstockHk.daily.name, genStockHKData.genstockHk.daily.cpType, genStockHKData.genstockHk.daily.cbbcCPrice.toDouble(), quoteUsCode.price.toDouble()))
                    quoteTagArrayList.add(CusDate().getDateFormat(genStockHKData.genstockHk.daily.maturity, "yyyyMMdd", "yyyy/MM/dd"))
                }
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.gearing, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.rsi10, false))
                quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.cnvRatio, false), ""))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.rsi14, false))
                // Premium gets a "%" suffix only when its formatted value is not "-".
                quoteTagArrayList.add(if (FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.premium, false) != "-") "${FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.premium)}%" else "-")
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.rsi20, false))
                quoteTagArrayList.add("${genStockHKData.genstockHk.daily.volume15}股")
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.ma10))
                quoteTagArrayList.add("${genStockHKData.genstockHk.daily.volume30}股")
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.ma20, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.tenDayHigh, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.ma50, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.tenDayLow, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.calculation.spread, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.mthHigh, false))
                // Lot size is parsed with StringManager.optDouble, formatted, and given the "股"
                // unit. A lotSize of "-" stays "-".
                quoteTagArrayList.add(if (genStockHKData.genstockHk.daily.lotSize != "-") FormatFactory.getDecimalFormat(StringManager.optDouble(genStockHKData.genstockHk.daily.lotSize).toString(), "") + "股" else "-")
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.mthLow, false))
                // Entry cost for one lot comes from App.instance.calAdmissionFee with lot size and
                // current price, followed by the "元" unit.
                quoteTagArrayList.add(App.instance.calAdmissionFee(genStockHKData.genstockHk.daily.lotSize, genStockHKData.genstockHk.real.np) + "元")
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.wk52High, false))
                quoteTagArrayList.add(genStockHKData.genstockHk.daily.currCode)
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.wk52Low, false))
                quoteTagArrayList.add(App.instance.getStockTypeString(genStockHKData.genstockHk.daily))
            } else {
                for (i in 0..23) {
                    quoteTagArrayList.add("-")
                }
            }

            quoteDetailDataList = ArrayList()
            initQuoteDetailTag(quoteTagArrayList, quoteDetailDataList)
            // The labels are re-picked here because isInline on the loaded data may differ from
            // the default data seen in onViewCreated.
            initQuoteDetailTagList()
            // Detail rows are added only when label pairs and value pairs have the same count.
            // Otherwise the whole grid is left out rather than misaligned.
            if (quoteDetailTagList.size == quoteDetailDataList.size) {
                for (item in quoteDetailTagList.indices) {
                    // Rows alternate colour: even indexes use bg_white and odd indexes use
                    // quote_detail_bg.
                    val itemColor = if (item % 2 == 0) {
                        R.color.bg_white
                    } else {
                        R.color.quote_detail_bg
                    }
                    items.add(QuoteDetail(quoteDetailTagList[item].first, quoteDetailDataList[item].first, quoteDetailTagList[item].second, quoteDetailDataList[item].second, itemColor))
                }
            }
        } else {
            // The big-font grid has six type-specific values (inline warrant, warrant, or CBBC),
            // then twelve shared ones, for 18 values or 9 pairs. The placeholder loop gives the
            // same 18.
            if (genStockHKData.genstockHk.daily != null && genStockHKData.genstockHk.calculation != null) {
                if (genStockHKData.genstockHk.daily.isInline()) {
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice2, false), ""))
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.cnvRatio, false), ""))
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice1, false), ""))
                    quoteTagArrayList.add(CusDate().getDateFormat(genStockHKData.genstockHk.daily.maturity, "yyyyMMdd", "yyyy/MM/dd"))
                    quoteTagArrayList.add(if (genStockHKData.genstockHk.daily.lotSize != "-") FormatFactory.getDecimalFormat(StringManager.optDouble(genStockHKData.genstockHk.daily.lotSize).toString(), "") + "股" else "-")
                    quoteTagArrayList.add(getLastDay(genStockHKData.genstockHk.daily.maturity))
                } else if (isWarrant) {
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice, false), ""))
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.cnvRatio, false), ""))
                    quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.gearing, false))
                    quoteTagArrayList.add(CusDate().getDateFormat(genStockHKData.genstockHk.daily.maturity, "yyyyMMdd", "yyyy/MM/dd"))
                    quoteTagArrayList.add(if (FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.premium, false) != "-") "${FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.premium)}%" else "-")
                    quoteTagArrayList.add(getLastDay(genStockHKData.genstockHk.daily.maturity))
                } else {
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.stkPrice, false), ""))
                    quoteTagArrayList.add(FormatFactory.getDecimalFormatWithDecimalPoint(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.cnvRatio, false), ""))
                    quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.gearing, false))
                    quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.cbbcCPrice, false))
                    quoteTagArrayList.add(if (FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.premium, false) != "-") "${FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.premium)}%" else "-")
                    quoteTagArrayList.add(CusDate().getDateFormat(genStockHKData.genstockHk.daily.maturity, "yyyyMMdd", "yyyy/MM/dd"))
                }
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.tenDayHigh, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.rsi10, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.tenDayLow, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.rsi14, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.mthHigh, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.rsi20, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.mthLow, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.ma10))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.wk52High, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.ma20, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.wk52Low, false))
                quoteTagArrayList.add(FormatFactory.getValueFormat(genStockHKData.genstockHk.daily.ma50, false))
            } else {
                for (i in 0..17) {
                    quoteTagArrayList.add("-")
                }
            }

            quoteDetailDataList = ArrayList()
            initQuoteDetailTag(quoteTagArrayList, quoteDetailDataList)
            initQuoteDetailTagList()
            // Big-font detail rows are all bg_white and are also skipped on a pair-count mismatch.
            if (quoteDetailBigFontTagList.size == quoteDetailDataList.size) {
                for (item in quoteDetailBigFontTagList.indices) {
                    items.add(QuoteDetail(quoteDetailBigFontTagList[item].first, quoteDetailDataList[item].first, quoteDetailBigFontTagList[item].second, quoteDetailDataList[item].second, R.color.bg_white))
                }
            }
        }

        // The footer text is the left entry at index 9, so it is shown only when the remote footer
        // list has at least ten types.
        if (BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!!.size >= 10) {
            items.add(QuoteFooter(BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![9].left))
        }

        onDataComplete()

    }


    /**
     * The list is redrawn, the spinner stopped and the top ad bar loaded on every format pass. The
     * bottom and middle banners load only once per fragment, guarded by adsIsLoaded.
     */
    private fun onDataComplete() {
        adapter?.notifyDataSetChanged()
        swipeLayout.isRefreshing = false
        loadStockAdBar()

        if (!adsIsLoaded) {
            adsIsLoaded = true
            loadBottomBanner()
            loadMiddleBanner(stockCode)
        }
    }

    private fun loadStockAdBar() {
        // requireView throws IllegalStateException when the fragment has no view at this point.
        val top_ubs = requireView().findViewById<FrameLayout>(R.id.stock_ad_bar)
        loadCustomAdBanner("top_ubs", top_ubs, "3676", stockCode)
    }

    /**
     * Banner positions start right after the QuoteUpdateTime row, or at 0 without one. When the
     * adZone middleBarSecondFromBottom value parses as an integer, a second position items.size −
     * value is added if it lies after the start. Example: 20 items, update time at index 3, value
     * 5 gives "4,15". A value of 18 gives 2 and only "4".
     */
    override val middleBannerIndex: String get() {
        var startIndex = 0
        for (i in 0 until items.size) {
            if (items[i] is QuoteUpdateTime) {
                startIndex = i + 1
                break
            }
        }

        val middleBanner = landingData.adZone?.middleBarSecondFromBottom?.toIntOrNull()
        val index = if (middleBanner != null) {
            val midIndex = items.size - middleBanner
            if (midIndex > startIndex) {
                "$startIndex,$midIndex"
            } else {
                "$startIndex"
            }
        } else {
            "$startIndex"
        }
        return index
    }

    override val adStockCode: String get() {
        return stockCode
    }

    // Pairs consecutive entries of inputArray into outputArray, at most 13 pairs
    private fun initQuoteDetailTag(inputArray: ArrayList<String>, outputArray: ArrayList<Pair<String, String>>) {
        // The output is cleared first, so repeated format passes never pile up pairs. When input
        // runs out, the loop simply skips. Five entries give two pairs and the fifth is dropped.
        outputArray.clear()
        var index = 0
        for (i in 0..12) {
            if (index < inputArray.size && index + 1 < inputArray.size) {
                outputArray.add(Pair(inputArray[index], inputArray[index + 1]))
            } else {
                continue
            }
            index += 2
        }
    }

    /**
     * Counts calendar days from the server date to maturity, both truncated to yyyyMMdd, plus one,
     * so maturity on the server date gives 1. Example: maturity ten days later gives 11, and one
     * day earlier gives 0. A maturity that CusDate turns into "-" returns "-".
     */
    @Throws(ParseException::class)
    private fun getLastDay(date: String): String {
        var expDate = CusDate().getDateFormat(date, "yyyyMMdd", "yyyyMMdd")
        if (expDate != "-") {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
            // serverTime is read as yyyyMMddHHmmss, and only its date part is kept, so the time of
            // day never changes the count.
            start.time = simpleDateFormat.parse(CusDate().getDateFormat(serverTime,"yyyyMMddHHmmss","yyyyMMdd"))
            end.time = simpleDateFormat.parse(expDate)
            val startMillis = start.timeInMillis
            val endMillis = end.timeInMillis
            val diff = endMillis - startMillis
            // Whole days are taken by integer division of the millisecond difference by 86,400,000
            // before the one is added.
            return ((diff / (1000 * 60 * 60 * 24)) + 1).toInt().toString()
        } else {
            return "-"
        }
    }
}
