/*
 * Shows a stock index quote as a swipe-to-refresh list. onViewCreated reads the fragment arguments
 * and the layout setting, turns two string-array resources into label pairs, registers item
 * providers on the adapter and then starts a download. When the download answers,
 * formatAllQuoteData appends rows to the items list the adapter already holds: price and chart,
 * current price, an optional prediction, update time, detail rows and an optional footer.
 * onDataComplete then redraws the list and loads ads once. The layout setting, normal or big_font,
 * decides which items are built and which provider draws them, and onResume rechecks that setting
 * and sends analytics.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.GenStockIndex
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteCurrentPrice
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteDetail
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteFooter
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePrediction18
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePriceAndChart
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUpdateTime
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteCurrentPriceBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteCurrentPriceProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteDetailBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteDetailProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteFooterProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuotePrediction18Provider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuotePriceAndChartProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteUpdateTimeProvider
import me.drakeet.multitype.Items

class QuoteIndexFragment : BaseListFragment() {
    private val apiManager = MasterApiManager.create()
    /**
     * Value pairs for the detail rows. formatAllQuoteData assigns a fresh list here on each call,
     * so nothing may read it before the first download answer.
     */
    private lateinit var quoteDetailDataList: ArrayList<Pair<String, String>>

    /**
     * Label pairs built once in onViewCreated from the normal-layout tag array. Detail rows are
     * only added when this list's size equals the value pair count.
     */
    private lateinit var quoteDetailTagList: ArrayList<Pair<String, String>>
    /**
     * Label pairs for the big_font layout, built the same way from their own tag array.
     */
    private lateinit var quoteDetailBigFontTagList: ArrayList<Pair<String, String>>

    private var stockCode: String = ""
    private var stockName: String = ""
    private var stockLocation: String = ""
    /**
     * Starts as an empty QuoteStockDetail and is replaced by the download's first callback. The
     * third callback formats whatever this holds at that moment.
     */
    private var genStockHKData: QuoteStockDetail = QuoteStockDetail()
    /**
     * This same Items instance is handed to the adapter in initAdapter. Appending to it and then
     * calling notifyDataSetChanged is how new rows reach the screen.
     */
    private val items = Items()
    private var serverTime: String = ""
    /**
     * Snapshot of the stored layout setting taken in onViewCreated. onResume compares it with the
     * current setting to detect a change.
     */
    private var layoutDisplay: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_quote_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was created without arguments, and the cast fails if
        // the landing entry is missing or of another type.
        val config = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        landingData = config
        // Calling toString on a missing argument yields the text null rather than an empty string,
        // so these fields are never null.
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        stockLocation = arguments?.getString("stockLocation").toString()

        layoutDisplay = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay

        quoteDetailTagList = ArrayList()
        quoteDetailBigFontTagList = ArrayList()

        val tagArrayList = arrayListOf<String>()
        // Copies the resource array into an ArrayList because initQuoteDetailTag takes that type.
        // The array is fetched again from resources on each pass.
        for (i in 0 until resources.getStringArray(R.array.quoteIndexDetailTagArray).size) {
            tagArrayList.add(resources.getStringArray(R.array.quoteIndexDetailTagArray)[i])
        }
        initQuoteDetailTag(tagArrayList, quoteDetailTagList)

        val bigFontTagArrayList = arrayListOf<String>()
        for (i in 0 until resources.getStringArray(R.array.quoteIndexDetailBigFontTagArray).size) {
            bigFontTagArrayList.add(resources.getStringArray(R.array.quoteIndexDetailBigFontTagArray)[i])
        }
        initQuoteDetailTag(bigFontTagArrayList, quoteDetailBigFontTagList)

        // initAdapter must run before getStockIndexDetail so that the adapter and swipe layout
        // exist when the callbacks reach onDataComplete.
        initAdapter()
        getStockIndexDetail()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed together with the view, since the request it serves is started from
        // onViewCreated.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // If the setting changed while the screen was away, for example from normal to big_font,
        // the snapshot is updated and onRefresh is called.
        if (layoutDisplay != SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay) {
            layoutDisplay =
                SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay
            onRefresh()
        }
        // Rebinds every row even when the setting is unchanged, so the linkers read the setting
        // again.
        updateLanguage()

        // If findUrchinByAction returns null for this landing entry, the !! on the next line
        // throws.
        val urchinData = SiteMapIns.findUrchinByAction(landingData, "quote")
        AnalyticsHelper.sendUrchinWithStockCode(urchinData!!, stockCode, stockName)
        AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "quote", stockCode)

        refreshAds()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Refresh is handed to the host. getStockInfo is called only when the context is a
        // QuoteActivity; otherwise nothing is requested here.
        if (context is QuoteActivity) {
            (context as QuoteActivity).getStockInfo(stockCode)
        }
    }

    private fun initAdapter() {
        // The spinner is shown from the start, and onDataComplete clears it once data has been
        // formatted.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)

        requireView().findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView).layoutManager = LinearLayoutManager(context)
        // adapter is declared by the base class. Providers are registered on it here, before it is
        // attached to the RecyclerView.
        adapter = OpxAdMultiTypeAdapter(context!!)

        adapter?.register(
            QuotePriceAndChart::class.java,
            QuotePriceAndChartProvider(2) {
                val intent = Intent(App.getInstance(), FullChartActivity::class.java)
                intent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
                intent.putExtra("is_from_quote_tab", true)
                intent.putExtra("stock_name", stockName)
                intent.putExtra("stockCode", stockCode)
                startActivity(intent)
            }
        )

        // Two providers serve one item type. The linker returns 1, the big-font provider, when the
        // stored setting is big_font and 0 otherwise. It reads the preference at bind time, not
        // the layoutDisplay snapshot.
        adapter!!.register(QuoteCurrentPrice::class.java)
            .to(
                QuoteCurrentPriceProvider(2),
                QuoteCurrentPriceBigFontProvider(2)
            )
            .withLinker { position, data ->
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font") 1 else 0
            }

        // Prediction items are only created under big_font, so this provider has nothing to draw
        // in the normal layout.
        adapter?.register(QuotePrediction18::class.java, QuotePrediction18Provider())

        // Same linker rule as the current price rows: index 1 for big_font, else 0.
        adapter!!.register(QuoteDetail::class.java)
            .to(
                QuoteDetailProvider(),
                QuoteDetailBigFontProvider()
            )
            .withLinker { position, data ->
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font") 1 else 0
            }
        adapter?.register(QuoteUpdateTime::class.java, QuoteUpdateTimeProvider())

        adapter?.register(QuoteFooter::class.java, QuoteFooterProvider())

        requireView().findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView).adapter = adapter
        // The list is attached while still empty and stays empty until onDataComplete notifies the
        // adapter of appended rows.
        adapter?.items = items
    }

    /**
     * Pairs consecutive strings into at most 7 pairs and drops an unpaired last entry. For
     * example, [a, b, c] gives [(a, b)], 14 strings give 7 pairs and 16 strings still give 7.
     * Results are appended, so callers pass an empty output list.
     */
    private fun initQuoteDetailTag(inputArray: ArrayList<String>, outputArray: ArrayList<Pair<String, String>>) {
        var index = 0
        for (i in 0 until 7) {
            if (index < inputArray.size && index + 1 < inputArray.size) {
                outputArray.add(Pair(inputArray[index], inputArray[index + 1]))
                index += 2
            }
        }
    }

    private fun getStockIndexDetail() {
        // The text form of the stock_index argument is parsed as JSON into a GenStockIndex and
        // passed to the download as its default. Without that argument an empty GenStockIndex is
        // used.
        val stockDefault = if (arguments!!.getSerializable("stock_index") != null) {
            Gson().fromJson(
                arguments!!.getSerializable("stock_index").toString(),
                GenStockIndex::class.java
            )
        } else GenStockIndex()

        // The callbacks are positional. The first stores the server time and data, the second does
        // nothing, and the third formats the current genStockHKData.
        apiManager.downloadStockIndexDetailData(
            stockCode,
            "",
            stockDefault,
            { serverTime, genStockHKData ->
                this@QuoteIndexFragment.serverTime = serverTime
                this@QuoteIndexFragment.genStockHKData = genStockHKData
                // isAdded keeps the formatting, which uses context, resources and requireView,
                // from running after the fragment has been detached.
                if (isAdded) {
                    formatAllQuoteData()
                    // formatAllQuoteData already ends with onDataComplete, so this is its second
                    // call. The adsIsLoaded flag keeps the ads from loading twice.
                    onDataComplete()
                }
            },
            {},
            {
                if (isAdded) {
                    formatAllQuoteData()
                    onDataComplete()
                }
            }
        )
    }

    /**
     * Notifies the adapter of appended items and stops the spinner. On the first call it also
     * loads the top bar, bottom banner and middle banner.
     */
    private fun onDataComplete() {
        adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

        // The flag is set before loading, so any later call skips all three ad loads.
        if (!adsIsLoaded) {
            adsIsLoaded = true
            loadStockAdBar()
            loadBottomBanner()
            loadMiddleBanner(stockCode)
        }
    }

    private fun loadStockAdBar() {
        val stockAdBar: FrameLayout = requireView().findViewById(R.id.stock_ad_bar)
        loadCustomAdBanner("top_ubs", stockAdBar, "3675", stockCode)
    }

    override val adStockCode: String get() {
        return stockCode
    }

    /**
     * Returns the position just after the first QuoteUpdateTime row, or 0 if there is none. A
     * second position is added when a bottom offset is configured and lands below the first.
     */
    override val middleBannerIndex: String get() {
        var index = 0
        for (i in 0 until items.size) {
            if (items[i] is QuoteUpdateTime) {
                index = i + 1
                break
            }
        }

        var returnValue = index.toString()
        val middleBarSecondFromBottomNumber: Int? =
            (landingData.adZone?.middleBarSecondFromBottom)?.toIntOrNull()
        if (middleBarSecondFromBottomNumber != null) {
            // Example: with 12 items and the update time row at 3, the index is 4. An offset of 2
            // gives 10, so the result is "4,10". An offset of 10 gives 2, which is not past 4, so
            // the result stays "4".
            val indexFromBottom = items.size - middleBarSecondFromBottomNumber
            if (indexFromBottom > index) {
                returnValue = "$index,$indexFromBottom"
            }
        }
        return returnValue
    }

    /**
     * Appends rows to items in display order. Buy and sell are computed first because both the
     * current price row and the big_font prediction row use them.
     */
    private fun formatAllQuoteData() {
        //for item quote_price_and_chart
        val quoteValue: String = genStockHKData.genstockIndex.real.value
        val quoteDifference: String = genStockHKData.genstockIndex.real.difference
        // The percentage change is derived by FormatFactory from the value and difference strings.
        val quotePercentage = FormatFactory.calcPercentageByDifference(
            genStockHKData.genstockIndex.real.value,
            genStockHKData.genstockIndex.real.difference,
            3
        )
        val chartData = genStockHKData.chartData
        val quotePriceAndChart = QuotePriceAndChart(quoteValue, quoteDifference, quotePercentage, chartData)
        items.add(quotePriceAndChart)

        //for item current_price
        var buy = "-"
        var sell = "-"
        // Without tech data, buy and sell stay "-". Otherwise the difference picks the y1 branch:
        // "12.5" picks up, "0" picks unchange, and "-3.2" or a bare "-" picks down.
        if (genStockHKData.hasTechData) {
            if (genStockHKData.genstockIndex.real.difference.equals("-", true)) {
                buy = genStockHKData.technicalAnalysisData.y1.down.up
                sell = genStockHKData.technicalAnalysisData.y1.down.down
            } else {
                // Any difference text other than "-" that is not a number makes toFloat throw
                // NumberFormatException.
                if (genStockHKData.genstockIndex.real.difference.toFloat() > 0) {
                    buy = genStockHKData.technicalAnalysisData.y1.up.up
                    sell = genStockHKData.technicalAnalysisData.y1.up.down
                } else if (genStockHKData.genstockIndex.real.difference.toFloat() == 0f) {
                    buy = genStockHKData.technicalAnalysisData.y1.unchange.up
                    sell = genStockHKData.technicalAnalysisData.y1.unchange.down
                } else {
                    buy = genStockHKData.technicalAnalysisData.y1.down.up
                    sell = genStockHKData.technicalAnalysisData.y1.down.down
                }
            }

        }

        val currentPrice = QuoteCurrentPrice(
            genStockHKData.genstockIndex.daily.opening,
            genStockHKData.genstockIndex.real.high,
            genStockHKData.genstockIndex.real.low,
            genStockHKData.genstockIndex.real.pc,
            genStockHKData.genstockIndex.real.turnover,
            "",
            buy,
            sell
        )
        items.add(currentPrice)

        //for big font prediction
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay
            == "big_font"
        ) {
            // In the big_font layout, buy and sell also get a separate prediction row.
            val quotePrediction18 = QuotePrediction18(buy, sell)
            items.add(quotePrediction18)
        }

        //for updatetime
        val timeString = if (!genStockHKData.genstockIndex.real.ltt.isNullOrEmpty()
            && genStockHKData.genstockIndex.real.ltt != "-"
        ) {
            // type[0].left is a template whose (time) placeholder is replaced by ltt. A missing,
            // empty or "-" ltt shows "-" instead. The !! throws when the remote config has no
            // footer types, and [0] fails on an empty list.
            BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].left.replace(
                "(time)",
                genStockHKData.genstockIndex.real.ltt
            )
        } else {
            "-"
        }
        val dateString = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].right
        val quoteUpdateTime = QuoteUpdateTime(timeString, dateString)
        items.add(quoteUpdateTime)

        //for item quote_detail
        val quoteDetailTempList: ArrayList<String> = arrayListOf()
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay
            == "normal"
        ) {
            // The normal layout fills 14 values in label order, a left and right value per row.
            // When the daily block is absent, 14 dashes keep the count so the rows still match the
            // 7 label pairs.
            if (genStockHKData.genstockHk.daily != null) {
                // Volume values get a fixed text suffix, while the other values go through
                // getValueFormat.
                quoteDetailTempList.add(genStockHKData.genstockHk.daily.volume15 + "\u80a1")
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.rsi10,
                        2
                    )
                )

                quoteDetailTempList.add(genStockHKData.genstockHk.daily.volume30 + "\u80a1")
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.rsi14,
                        2
                    )
                )

                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.tenDayHigh,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.rsi20,
                        2
                    )
                )

                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.tenDayLow,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.ma10,
                        2
                    )
                )

                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.mthHigh,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.ma20,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.mthLow,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.ma50,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.wk52High,
                        2
                    )
                )
                quoteDetailTempList.add(
                    FormatFactory.getValueFormat(
                        genStockHKData.genstockIndex.daily.wk52Low,
                        2
                    )
                )
            } else {
                for (i in 0 until 14) {
                    quoteDetailTempList.add("-")
                }
            }

            quoteDetailDataList = arrayListOf()
            initQuoteDetailTag(quoteDetailTempList, quoteDetailDataList)

            // Rows are only built when labels and values pair up exactly. A normal tag array with
            // 14 entries gives 7 pairs on both sides.
            if ((quoteDetailTagList.size == quoteDetailDataList.size)) {
                for (i in 0 until quoteDetailTagList.size) {
                    // Even rows get the white background and odd rows the detail colour, so rows
                    // 0, 2, 4 and 6 are white.
                    val backgroundId = if (i % 2 == 0) R.color.bg_white else R.color.quote_detail_bg
                    val quoteDetail = QuoteDetail(
                        quoteDetailTagList[i].first,
                        quoteDetailDataList[i].first,
                        quoteDetailTagList[i].second,
                        quoteDetailDataList[i].second,
                        backgroundId
                    )
                    items.add(quoteDetail)
                }
            }
        } else {
            // The big_font layout uses 12 values in a different order, giving 6 pairs. When the
            // daily block is absent, 12 dashes keep that count.
            if (genStockHKData.genstockIndex.daily != null) {
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.tenDayHigh, 2))
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.rsi10, 2))

                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.tenDayLow, 2))
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.rsi14, 2))

                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.mthHigh, 2))
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.rsi20, 2))

                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.mthLow, 2))
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.ma10, 2))

                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.wk52High, 2))
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.ma20, 2))

                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.wk52Low, 2))
                quoteDetailTempList.add(FormatFactory.getValueFormat(genStockHKData.genstockIndex.daily.ma50, 2))
            } else {
                for (i in 0 until 12) {
                    quoteDetailTempList.add("-")
                }
            }

            quoteDetailDataList = arrayListOf()
            initQuoteDetailTag(quoteDetailTempList, quoteDetailDataList)


            // Detail rows appear only if the big_font tag array also yields 6 pairs. Every
            // big_font row uses the white background.
            if ((quoteDetailBigFontTagList.size == quoteDetailDataList.size)) {
                for (i in 0 until quoteDetailBigFontTagList.size) {
                    val quoteDetail = QuoteDetail(
                        quoteDetailBigFontTagList[i].first,
                        quoteDetailDataList[i].first,
                        quoteDetailBigFontTagList[i].second,
                        quoteDetailDataList[i].second,
                        R.color.bg_white
                    )
                    items.add(quoteDetail)
                }
            }
        }

        //footer

        if (stockLocation.equals("HK", true)) {
            // The footer is only added for the HK location, compared ignoring case. The size check
            // of at least 10 ensures index 9 exists.
            if (BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!!.size >= 10) {
                items.add(
                    QuoteFooter(BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![9].left)
                )
            }
        }

        // Ends with onDataComplete so the appended rows show at once.
        onDataComplete()
    }

    /**
     * Empty body: calling this loads nothing on this screen.
     */
    override fun loadMobileLrec() {

    }

}
