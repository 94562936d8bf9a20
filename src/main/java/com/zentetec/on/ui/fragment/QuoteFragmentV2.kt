/*
 * Shows one stock's quote page as a pull-to-refresh list of typed rows, all built from one
 * downloaded detail model. onViewCreated reads the stock identity from the arguments, pairs the
 * two label string arrays, and registers one provider per row class with the multi-type adapter.
 * getStockDetail then either downloads fresh data or goes straight to formatAllQuoteData.
 * formatAllQuoteData clears and refills the shared items list from genStockHKData, serverTime, the
 * layout preference and the stored portfolio cookie. onDataComplete then notifies the adapter,
 * stops the spinner and loads banners. Several row classes have a normal and a big-font provider,
 * picked per row from the layout-display preference.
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
import com.zentetec.on.activity.QuoteShortPutBulkTradActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.DividendMemoData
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
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteDetailSingle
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
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteDetailSingleProvider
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
import me.drakeet.multitype.Items
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.StringTokenizer

class QuoteFragmentV2 : BaseListFragment() {

	/**
	 * Created with the fragment and disposed in onDestroyView; getStockDetail is the only method
	 * here that starts a download through it.
	 */
	private val apiManager = MasterApiManager.create()
	/**
	 * Left and right titles for each normal-layout QuoteDetail row, paired once in onViewCreated
	 * from quoteDetailTagArray.
	 */
	private lateinit var quoteDetailTagList: ArrayList<Pair<String, String>>
	/**
	 * Big-font counterpart of quoteDetailTagList, paired from quoteDetailBigFontTagArray; only the
	 * big-font branch of formatAllQuoteData reads it.
	 */
	private lateinit var quoteDetailBigFontTagList: ArrayList<Pair<String, String>>
	/**
	 * Rebuilt on every formatAllQuoteData call; pair i holds the values for title pair i, and rows
	 * are emitted only when both lists have the same size.
	 */
	private lateinit var quoteDetailDataList: ArrayList<Pair<String, String>>
	/**
	 * Besides the download, this code is matched against portfolio holdings, forwarded to other
	 * activities and passed to ad loading.
	 */
	private var stockCode: String = ""
	private var stockName: String = ""
	private var stockLocation: String = ""
	/**
	 * Stays undefined when the arguments carry no "stock_type"; in that case onResume sends no
	 * analytics.
	 */
	private var currentStockType = QuoteActivity.QuoteStockType.undefined
	/**
	 * Source of every row; starts as an empty default and is replaced only by the download's
	 * success callback.
	 */
	private var genStockHKData = QuoteStockDetail()
	/**
	 * The same instance is handed to the adapter in initAdapter and then mutated in place (clear,
	 * then add), so the adapter never needs a new list.
	 */
	private val items = Items()
	/**
	 * Server time from the last successful download, used to decide whether a VCM trigger is still
	 * active; stays empty when no download ran.
	 */
	private var serverTime = ""
	/**
	 * Snapshot of the layout preference; onResume compares it with the current value to detect a
	 * switch between layouts.
	 */
	private var layoutDisplay = ""

	/**
	 * Reloading is delegated to a hosting QuoteActivity; under any other host only the base
	 * refresh behaviour runs.
	 */
	override fun onRefresh() {
		super.onRefresh()
		if (context is QuoteActivity)
			(context!! as QuoteActivity).getStockInfo(stockCode)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_quote, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// landingData is declared on the base class; the forced cast throws if the landing
		// argument is missing or of another type.
		landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
		// toString() on a null String? yields the text "null", so a missing argument ends up as
		// "null" rather than an empty string.
		stockCode = arguments?.getString("stockCode").toString()
		stockName = arguments?.getString("stock_name").toString()
		stockLocation = arguments?.getString("stockLocation").toString()
		arguments?.getSerializable("stock_type")?.let { currentStockType = it as QuoteActivity.QuoteStockType }

		// Taken before initAdapter so onResume has a baseline to compare against.
		layoutDisplay = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay

		quoteDetailTagList = arrayListOf()
		quoteDetailBigFontTagList = arrayListOf()
		// Copied into an ArrayList because initQuoteDetailTag takes ArrayLists; for example,
		// labels [a,b,c,d] become pairs (a,b),(c,d).
		val candidateDataList1 = arrayListOf<String>()
		for (stringTag in resources.getStringArray(R.array.quoteDetailTagArray)) {
			candidateDataList1.add(stringTag)
		}
		initQuoteDetailTag(candidateDataList1, quoteDetailTagList)
		val candidateDataList2 = arrayListOf<String>()
		for (stringTag in resources.getStringArray(R.array.quoteDetailBigFontTagArray)) {
			candidateDataList2.add(stringTag)
		}
		initQuoteDetailTag(candidateDataList2, quoteDetailBigFontTagList)

		// initAdapter must run first: formatAllQuoteData fills the list the adapter already holds,
		// and onDataComplete does nothing while the adapter is null.
		initAdapter()
		getStockDetail()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Ties the manager's release to the view's lifetime rather than to the fragment's.
		apiManager.dispose()
	}

	override fun onResume() {
		super.onResume()
		// When the user switched layout while away, the snapshot is updated and a refresh is
		// requested, so rows are rebuilt for the new layout.
		if (layoutDisplay != SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay){
			layoutDisplay = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay
			onRefresh()
		}
		// Runs on every resume, so rows re-render with current resources even when no refresh was
		// triggered.
		updateLanguage()
		// HK stocks and indices share the "quote" action, while warrants and CBBCs have their own;
		// the forced unwrap means the landing tag must map each action, or onResume throws.
		when (currentStockType) {
			QuoteActivity.QuoteStockType.QUOTE_HK_STOCK, QuoteActivity.QuoteStockType.QUOTE_INDEX -> {
				val action = SiteMapIns.findUrchinByAction(landingData, "quote")!!
				AnalyticsHelper.sendUrchinWithStockCode(action, stockCode, stockName)
				AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "quote", stockCode)
			}
			QuoteActivity.QuoteStockType.QUOTE_WARRANT -> {
				val action = SiteMapIns.findUrchinByAction(landingData, "warrant_quote")!!
				AnalyticsHelper.sendUrchinWithStockCode(action, stockCode, stockName)
				AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "warrant_quote", stockCode)
			}
			QuoteActivity.QuoteStockType.QUOTE_CBBC -> {
				val action = SiteMapIns.findUrchinByAction(landingData, "cbbc_quote")!!
				AnalyticsHelper.sendUrchinWithStockCode(action, stockCode, stockName)
				AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "cbbc_quote", stockCode)
			}
			else -> {}
		}
		// Ads are refreshed on each resume, independent of whether the data reloaded.
		refreshAds()
	}

	/**
	 * 用於language更新後刷新列表的function
	 */
	private fun updateLanguage() {
		adapter?.notifyDataSetChanged()
	}

	private fun initAdapter() {
		// The spinner stays on until onDataComplete; the chart row's click handler checks this
		// flag to block navigation while loading.
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
		requireView().findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView).layoutManager = LinearLayoutManager(context)
		adapter = OpxAdMultiTypeAdapter(activity!!)
		// Tapping the price-and-chart row opens the full chart with type, name and code, but only
		// when no refresh is in progress.
		adapter?.register(QuotePriceAndChart::class.java, QuotePriceAndChartProvider {
			if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing) {
				startActivity(Intent(App.instance, FullChartActivity::class.java).apply {
					putExtra("stock_type", currentStockType)
					putExtra("is_from_quote_tab", true)
					putExtra("stock_name", stockName)
					putExtra("stockCode", stockCode)
				})
			}
		})
		// The linker returns an index into the .to() providers: 1 for "big_font", 0 for anything
		// else. Inside run, layoutDisplay resolves to the SettingHolder's property, so each call
		// reads the live preference rather than the fragment's snapshot.
		adapter!!.register(QuoteCurrentPrice::class.java)
			.to(QuoteCurrentPriceProvider(), QuoteCurrentPriceBigFontProvider())
			.withLinker{ _, _-> SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).run {
					when (layoutDisplay) {
						"big_font" -> 1
						else -> 0
					}
			}
		}
		adapter?.register(QuotePrediction18::class.java, QuotePrediction18Provider())
		// Tapping an ADR or related-stock row opens another quote page for that item.
		adapter?.register(QuoteADRData::class.java, QuoteADRProvider {item -> App.instance.openNewQuoteActivity(context!!,item)})
		adapter!!.register(QuoteBidding::class.java)
			.to(
				QuoteBiddingProvider(),
				QuoteBiddingBigFontProvider()
			)
			.withLinker { _, _ -> SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).run {
					when (layoutDisplay) {
						"big_font" -> 1
						else -> 0
					}
				}
		}
		adapter!!.register(QuoteDetail::class.java)
			.to(
				QuoteDetailProvider(),
				QuoteDetailBigFontProvider()
			).withLinker { _, _ -> SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).run {
				when (layoutDisplay) {
					"big_font" -> 1
					else -> 0
					}
				}
		}
		adapter?.register(QuoteDetailSingle::class.java, QuoteDetailSingleProvider())
		// Both the US-code and UA-code rows use the QuoteUsCode class, so both follow this
		// provider pair.
		adapter!!.register(QuoteUsCode::class.java).to(QuoteUsCodeProvider(), QuoteUsCodeBigFontProvider())
			.withLinker { _, _ -> SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).run {
				when (layoutDisplay) {
					"big_font" -> 1
					else -> 0
				}
			}
		}
		adapter!!.register(QuoteHoldingStock::class.java)
			.to(
				QuoteHoldingStockProvider(),
				QuoteHoldingStockBigFontProvider()
			)
			.withLinker { _, _ -> SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).run {
				when (layoutDisplay) {
					"big_font" -> 1
					else -> 0
				}
			}
		}
		adapter?.register(QuoteUpdateTime::class.java, QuoteUpdateTimeProvider())
		adapter?.register(QuoteFooter::class.java, QuoteFooterProvider())
		// Indicator taps are ignored when the item has no indicatorType.
		adapter?.register(QuoteIndicatorData::class.java, QuoteIndicatorProvider { item -> if (item.indicatorType != null) App.instance.getIndicatorIconIntentType(context!!, item.indicatorType) })
		// The value the provider hands back is forwarded as "isShortPut"; the current genstockHk
		// is serialized to JSON so the target activity gets this page's snapshot.
		adapter?.register(QuoteClickActionData::class.java, QuoteClickActionItemProvider {
			val intent = Intent(context, QuoteShortPutBulkTradActivity::class.java)
			intent.putExtra("nav-title", landingData.title)
			intent.putExtra("isShortPut", it)
			intent.putExtra("stockCode", stockCode)
			intent.putExtra("stockName", stockName)
			intent.putExtra("genStock", Gson().toJson(genStockHKData.genstockHk))
			context!!.startActivity(intent)
		})

		// The adapter is attached before items is bound; both end up with the same list reference
		// that formatAllQuoteData later fills.
		requireView().findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView).adapter = adapter
		adapter?.items = items
	}

	/**
	 * A "stockdaily" argument, present when coming from search, is parsed from its toString() text
	 * as JSON; otherwise an empty GenstockHK is used.
	 */
	private fun getStockDetail() {
		val intentFromSearch = arguments!!.getSerializable("stockdaily") != null
		val tempData = if (intentFromSearch) Gson().fromJson(arguments!!.getSerializable("stockdaily").toString(), GenstockHK::class.java) else GenstockHK()
		// Without genstock data, no download is made, and rows are built straight from the current
		// genStockHKData, which may still be the empty default.
		if (tempData.hasGenstockData)
			// The success callback stores the server time and the new model before formatting; the
			// middle lambda does nothing, and the trailing one also rebuilds the rows from
			// whatever the model then holds.
			apiManager.downloadStockDetailData(stockCode, "", tempData,
				{ _serverTime, currentData ->
					serverTime = _serverTime
					genStockHKData = currentData
					formatAllQuoteData()
				}, { }) { formatAllQuoteData() }
		else formatAllQuoteData()
	}

	/**
	 * Row order is fixed by the order of adds below: price and chart, indicators, current price,
	 * bidding, big-font prediction, update time, US and UA codes, holdings, related stock, ADR,
	 * detail grid, then the footer.
	 */
	private fun formatAllQuoteData() {
		// Cleared first so repeated refreshes replace rows instead of appending duplicates.
		items.clear()
		val currentP = genStockHKData.genstockHk.real.np
		val change = genStockHKData.genstockHk.calculation.change
		val pctChange = genStockHKData.genstockHk.calculation.pctChange
		val chartData =  genStockHKData.chartData
		items.add(QuotePriceAndChart(currentP,change,pctChange,chartData))

		// Both stay "-" when there is no technical data.
		var y1Up = "-"
		var y1Down = "-"
		if (genStockHKData.hasTechData) {
			when {
				// change must parse as a number here, because String.toFloat throws otherwise. For
				// example, "0.35" selects the up figures, "0" the unchanged ones, and "-1.2" the
				// down ones.
				change.toFloat() > 0 -> {
					y1Up = genStockHKData.technicalAnalysisData.y1.up.up
					y1Down = genStockHKData.technicalAnalysisData.y1.up.down
				}
				change.toFloat() == 0F -> {
					y1Up = genStockHKData.technicalAnalysisData.y1.unchange.up
					y1Down = genStockHKData.technicalAnalysisData.y1.unchange.down
				}
				else -> {
					y1Up = genStockHKData.technicalAnalysisData.y1.down.up
					y1Down = genStockHKData.technicalAnalysisData.y1.down.down
				}
			}
		}
		val quoteCurrentPrice = QuoteCurrentPrice(
			genStockHKData.genstockHk.opening.openPrice,
			genStockHKData.genstockHk.real.dyh,
			genStockHKData.genstockHk.real.dyl,
			genStockHKData.genstockHk.daily.preCPrice,
			genStockHKData.genstockHk.real.tvr,
			genStockHKData.genstockHk.real.vol,
			y1Up,
			y1Down
		)

		// Built after the current-price row but added before it, so indicators appear above it.
		if (genStockHKData.hasIndicatorData){
			items.add(QuoteIndicatorData(genStockHKData.indicatorListData))
		}

		items.add(quoteCurrentPrice)
		genStockHKData.genstockHk.real?.run {
			val candidateDataList = ArrayList<String>()
			// A non-null vcmTrigger takes this branch: a "marketing" row with reference price,
			// "lower-upper" band and cooling-off start and end, shown only while
			// quoteCheckVcmTriggerDate accepts serverTime and the end time. The inner block always
			// yields Unit, so the elvis branch runs only when vcmTrigger is null.
			vcmTrigger?.run {
				val timeFormat = SimpleDateFormat("yyyyMMddhhmmssSSS" , Locale.CHINESE)
				SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.CHINESE).format(timeFormat.parse(App.instance.getLocalTimestamp()))
				if (App.instance.quoteCheckVcmTriggerDate(serverTime, this.coolingOffEndTime!!)) {
					candidateDataList.add(this.vcmReferencePrice!!)
					candidateDataList.add("${this.vcmLowerPrice}-${this.vcmUpperPrice}")
					candidateDataList.add(this.coolingOffStartTime!!)
					candidateDataList.add(this.coolingOffEndTime!!)
					items.add(QuoteBidding("marketing", candidateDataList))
				}
			} ?: run {
				// iev must be neither null nor "-" and must parse as an Int above 0. With both
				// orderImbalance and referencePrice present, a six-value "closing" row results;
				// otherwise a two-value "opening" row with iep and the formatted iev.
				if(iev != "-" && iev != null){
					if(iev!!.toInt() > 0){
						if (orderImbalance != null && referencePrice != null){
							candidateDataList.add(iep!!)
							candidateDataList.add(FormatFactory.formatPriceValueForStock(iev!!, 2))
							candidateDataList.add(referencePrice?.referencePrice.toString())
							candidateDataList.add("${referencePrice?.lowerPrice}-${referencePrice?.upperPrice}")
							// Direction "B" in any letter case shows the buy label; any other
							// value shows the sell label.
							candidateDataList.add(if(orderImbalance?.orderImbalanceDirection.equals("B", true)) getString(R.string.quote_bidding_b) else getString(R.string.quote_bidding_s))
							candidateDataList.add(FormatFactory.formatPriceValueForDollar(orderImbalance?.orderImbalanceQuantity!!, 2))
							items.add(QuoteBidding("closing", candidateDataList))
						}else if (iev != "-" && iev != null){
							if(iev!!.toInt() > 0){
								candidateDataList.add(iep!!)
								candidateDataList.add(FormatFactory.formatPriceValueForStock(iev!!, 1))
								items.add(QuoteBidding("opening", candidateDataList))
							}
						}
					}
				}
			}
		}

		// The separate prediction row exists only in the big-font layout.
		if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay=="big_font"){
			items.add(QuotePrediction18(y1Up, y1Down))
		}

		// Footer entry 0's left text is a template whose "(time)" placeholder receives ltt; the
		// text stays "-" when ltt is null, empty or "-". The forced unwrap and index need at least
		// one footer entry in the config.
		var updatedTime = "-"
		if (genStockHKData.genstockHk.real.ltt != null && genStockHKData.genstockHk.real.ltt.isNotEmpty() && genStockHKData.genstockHk.real.ltt != "-")
			updatedTime = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].left.replace("(time)", genStockHKData.genstockHk.real.ltt, false)
		var dataSource = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].right
		items.add(QuoteUpdateTime(updatedTime, dataSource))

		// Only the first US code is shown; the tag template's literal "stockCode" and "name"
		// placeholders are replaced with the code and the name.
		val quoteUseCode = QuoteUsCode()
		quoteUseCode.icon = if (App.instance.settingHolder.isZh) R.drawable.notice_now_tc else R.drawable.notice_now_sc
		if(genStockHKData.genstockHk.daily.usCode.isNotEmpty()){
			quoteUseCode.stockCode = genStockHKData.genstockHk.daily.usCode[0]
			quoteUseCode.price = genStockHKData.genstockHk.calculation.usPrice
			quoteUseCode.change = genStockHKData.genstockHk.calculation.usChange
			quoteUseCode.changePct = genStockHKData.genstockHk.calculation.usPercentage
			quoteUseCode.tag = getString(R.string.quote_uscode_tag).replace("stockCode",genStockHKData.genstockHk.daily.usCode[0]).replace("name",genStockHKData.genstockHk.calculation.usName)
			items.add(quoteUseCode)
		}

		// The UA row is a second, independent QuoteUsCode row, shown when uaCode is neither empty
		// nor "-".
		if(genStockHKData.genstockHk.daily.uaCode.isNotEmpty() && genStockHKData.genstockHk.daily.uaCode != "-"){
			val quoteUseCode = QuoteUsCode()
			quoteUseCode.icon = if (App.instance.settingHolder.isZh) R.drawable.notice_now_tc else R.drawable.notice_now_sc
			quoteUseCode.stockCode = genStockHKData.genstockHk.daily.uaCode
			quoteUseCode.price = genStockHKData.genstockHk.calculation.uaPrice
			quoteUseCode.change = genStockHKData.genstockHk.calculation.uaChange
			quoteUseCode.changePct = genStockHKData.genstockHk.calculation.uaPercentage
			quoteUseCode.tag = getString(R.string.quote_uscode_tag).replace("stockCode",genStockHKData.genstockHk.daily.uaCode).replace("name",genStockHKData.genstockHk.calculation.uaName)
			items.add(quoteUseCode)
		}


		// The portfolio cookie is split on "~", and field 3 holds the holdings, kept after its
		// first ":" when that colon is not at index 0. For example,
		// "a~b~c~X:00005,1000,45.2|00700,200,300" leaves "00005,1000,45.2|00700,200,300".
		val sp = PreferenceManager.getDefaultSharedPreferences(App.instance)
		val ivtPfCookie: CharSequence = Portfolio(sp).IVT_PF_COOKIE
		var holdings = ""
		if (ivtPfCookie.split("~").size >= 4) {
			holdings = ivtPfCookie.split("~")[3]
			val start = holdings.indexOf(":")
			if (start > 0) {
				holdings = holdings.substring(start + 1)
			}
		}


		val campData = StringTokenizer(holdings, "|")
		// countTokens is read once when the range is built, so the loop runs once per "|" entry.
		for (i in 0 until campData.countTokens()) {
			val camp = campData.nextToken()
			val campDetails = StringTokenizer(camp, ",")
			// Entries with fewer than three comma-separated tokens are skipped; otherwise the
			// first token, after fullStockCode, must equal stockCode, and the next two are amount
			// and average price.
			if (campDetails.countTokens() >= 3) {
				if (App.instance.fullStockCode(campDetails.nextToken().trim()) == stockCode) {
					val holdingAmount = campDetails.nextToken()
					val averageInPrice = campDetails.nextToken()
					genStockHKData?.run {
						// liveCost uses the current price np and cost uses the average price, both
						// via getCost; earn compares the two and its text picks the colour.
						val liveCost = FormatFactory.getCost(holdingAmount, genStockHKData.genstockHk.real.np)
						val cost = FormatFactory.getCost(holdingAmount, averageInPrice)
						val earn = FormatFactory.getEarn(cost, liveCost)
						val assignedColor = FormatFactory.getPriceTextColor(earn.toString())

						// A holding row appears only when the amount parses as a positive number,
						// so "0" or non-numeric amounts add nothing.
						if(holdingAmount.toDoubleOrNull() != null && holdingAmount.toDouble() > 0)
							items.add(QuoteHoldingStock(holdingAmount, averageInPrice, liveCost, earn, assignedColor))
					}
				}
			}
		}

		val calculation = genStockHKData.genstockHk.calculation
		// relatedSZStock overrides relatedStock when both are set; the row needs a code that is
		// not empty and not "-", plus a non-null calculation.
		var relatedStockCode: String? = ""
		if (genStockHKData.genstockHk.daily?.relatedStock != null && genStockHKData.genstockHk.daily?.relatedStock!!.isNotEmpty())
			relatedStockCode = genStockHKData.genstockHk.daily.relatedStock

		if (genStockHKData.genstockHk.daily?.relatedSZStock != null && genStockHKData.genstockHk.daily?.relatedSZStock!!.isNotEmpty())
			relatedStockCode = genStockHKData.genstockHk.daily.relatedSZStock

		if ((relatedStockCode != null) && (relatedStockCode.isNotEmpty()) && (relatedStockCode != "-") && (calculation != null)) {
			val head = getString(R.string.quote_ashare_tag).replace("stockCode", relatedStockCode)
			val lastPrice = calculation.relatedPrice
			val change = calculation.relatedChange
			val changePercentage = calculation.relatedPercentage
			val priceDiff = calculation.relatedDiff
			// The first argument is false for this related-stock row and true for the ADR row
			// below.
			val quoteADRData = QuoteADRData(false, head, relatedStockCode, lastPrice, change, changePercentage, priceDiff)
			quoteADRData.icon = if(App.instance.settingHolder.isZh) R.drawable.notice_delay_tc else R.drawable.notice_delay_sc
			items.add(quoteADRData)
		}

		genStockHKData.genstockHk?.run {
			// The ADR row is added only when an ADR price exists and is not "-"; it carries this
			// page's own stockCode.
			if (genStockHKData.genstockHk?.adr?.price != null && genStockHKData.genstockHk!!.adr!!.price != "-") {
				val head = getString(R.string.quote_content_adr)
				val lastPrice = genStockHKData.genstockHk?.adr!!.price
				val change = genStockHKData.genstockHk?.adr!!.change
				val changePercentage = genStockHKData.genstockHk?.adr!!.pctChange
				val priceDiff = genStockHKData.genstockHk?.adr!!.diff

				val quoteADRData = QuoteADRData(true, head, stockCode, lastPrice, change, changePercentage, priceDiff)
				quoteADRData.icon = if(!App.instance.settingHolder.isZh) R.drawable.notice_delay_sc else R.drawable.notice_delay_tc
				items.add(quoteADRData)
			}
		}

		//init Dataset
		val quoteDetailTitleList = quoteDetailTagList
		// Row backgrounds alternate between these two colours, with currentPosition % 2 as the
		// index. The counter carries on into the dividend rows so the stripes stay continuous.
		val quoteDetailTagColor = listOf(R.color.bg_white, R.color.quote_detail_bg)
		var currentPosition = 0
		var currentColorIndex: Int
		val candidateDataList = ArrayList<String>()

		// Only the exact value "normal" gets the full grid; any other value, "big_font" included,
		// takes the shorter layout.
		when (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay){
			"normal" -> {
				//Normal Layout
				if (genStockHKData != null && genStockHKData!!.genstockHk.daily != null && genStockHKData!!.genstockHk.calculation != null) {
					// Twenty-four values in label order: pair i fills the left and right cells of
					// grid row i, so this order must match quoteDetailTagArray.
					candidateDataList.add(if (FormatFactory.getValueFormat(genStockHKData!!.genstockHk.calculation.pe, false) != "-") FormatFactory.getValueFormat(genStockHKData!!.genstockHk.calculation.pe) + "倍" else "-")
					candidateDataList.add(if (genStockHKData!!.genstockHk.daily.issuedShare == "-") "-" else FormatFactory.formatPriceValueForStock(genStockHKData!!.genstockHk.daily.issuedShare, 2))
					candidateDataList.add(if (genStockHKData!!.genstockHk.daily.dividend == "-") "-" else App.instance.calDividendRatio(genStockHKData!!.genstockHk.daily.dividend, genStockHKData!!.genstockHk.real.np))
					candidateDataList.add(if ((genStockHKData!!.genstockHk.calculation.marketValue == "-") || (genStockHKData!!.genstockHk.calculation.marketValue == "0")) "-" else FormatFactory.formatPriceValueForDollar(genStockHKData!!.genstockHk.calculation.marketValue, 2))
					candidateDataList.add(genStockHKData!!.genstockHk.daily.volume15.toString()+"股")
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.rsi10, false))
					candidateDataList.add(genStockHKData!!.genstockHk.daily.volume30.toString()+"股")
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.rsi14, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.tenDayHigh, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.rsi20, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.tenDayLow, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.ma10, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.mthHigh, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.ma20, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.mthLow, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.ma50, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.wk52High, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.calculation.spread, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.wk52Low, false))
					candidateDataList.add(if (genStockHKData!!.genstockHk.daily.lotSize != "-") FormatFactory.getDecimalFormat(StringManager.optDouble(genStockHKData!!.genstockHk.daily.lotSize).toString(), "") + "股" else "-")
					candidateDataList.add(if (genStockHKData!!.genstockHk.daily.eps != "-") genStockHKData!!.genstockHk.daily.eps + "元" else "-")
					candidateDataList.add(App.instance.calAdmissionFee(genStockHKData!!.genstockHk.daily.lotSize,genStockHKData!!.genstockHk.real.np).toString() + "元")
					candidateDataList.add(if(genStockHKData!!.genstockHk.daily.dividend != "-") FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.dividend) + "元" else "-")
					candidateDataList.add(genStockHKData!!.genstockHk.daily.currCode)
				} else {
					// Same count as the filled branch, 24 dashes, so the size check below still
					// passes.
					for (count in 0..23) {
						candidateDataList.add("-")
					}
				}
				quoteDetailDataList = arrayListOf()
				initQuoteDetailTag(candidateDataList, quoteDetailDataList)
				// Rows are added only when title and value pair counts match; on a mismatch the
				// whole grid is left out.
				if (quoteDetailTitleList.size == quoteDetailDataList.size)
					for(i in quoteDetailTitleList.indices) {
						// For example, grid rows 0, 1 and 2 take the white, detail and white
						// backgrounds.
						currentColorIndex = currentPosition++ % 2
						val titleLeft = quoteDetailTitleList[i].first
						val titleRight = quoteDetailTitleList[i].second
						val valueLeft = quoteDetailDataList[i].first
						val valueRight = quoteDetailDataList[i].second
						val backgroundId: Int = quoteDetailTagColor[currentColorIndex]
						items.add(QuoteDetail(titleLeft, valueLeft, titleRight, valueRight, backgroundId))
					}

				// Dividend Related Part
				val dividendMemoData : DividendMemoData.Item? = genStockHKData?.dividendMemoData?.item?.firstOrNull()
				// The memo counts as valid when any of its four fields is non-empty; only the
				// first memo item is considered.
				var isMemoValid = false
				if (dividendMemoData != null) {
					isMemoValid = dividendMemoData.value.isNotEmpty() || dividendMemoData.closingDate.isNotEmpty() || dividendMemoData.exDate.isNotEmpty() || dividendMemoData.divDate.isNotEmpty()
				}

				// The dividend block also shows when the notice has a period or a meeting date
				// other than "-", even without a valid memo.
				if (isMemoValid ||
					genStockHKData.dividendNoticeData?.stockPeriod != "-" || genStockHKData.dividendNoticeData?.meetingDate != "-") {
					var amount = "-"
					var dialCloseDate = "-"
					var exDate = "-"
					var payableDate = "-"

					// Empty memo fields fall back to "-" individually.
					genStockHKData.dividendMemoData?.item?.run {
						if (this.isNotEmpty()){
							amount = if (this[0].value.isEmpty()) "-" else this[0].value
							dialCloseDate = if (this[0].closingDate.isEmpty()) "-" else this[0].closingDate
							exDate = if (this[0].exDate.isEmpty()) "-" else this[0].exDate
							payableDate = if (this[0].divDate.isEmpty()) "-" else this[0].divDate
						}
					}

					// After the 12 grid rows the counter is 12, so these take indices 0, 1 and 0,
					// and the meeting row below takes 1.
					val colorIndex1 = currentPosition++ % 2
					val colorIndex2 = currentPosition++ % 2
					val colorIndex3 = currentPosition++ % 2
					items.add(QuoteDetailSingle(getString(R.string.quote_detail_remind), amount, quoteDetailTagColor[colorIndex1]))
					items.add(QuoteDetailSingle(getString(R.string.quote_datail_book_close_date), dialCloseDate, quoteDetailTagColor[colorIndex2]))
					items.add(QuoteDetail(getString(R.string.quote_datail_ex_date), exDate, getString(R.string.quote_datail_payable_date), payableDate, quoteDetailTagColor[colorIndex3], false))

					// Hyphens in the meeting date are turned into slashes for display.
					val date = when (genStockHKData.dividendNoticeData.meetingDate != "-") {
						true -> genStockHKData.dividendNoticeData.meetingDate.replace("-", "/")
						else -> "-"
					}

					val colorIndex4 = currentPosition++ % 2
					items.add(QuoteDetail(getString(R.string.quote_performance_period_tag), genStockHKData.dividendNoticeData.stockPeriod, getString(R.string.quote_meeting_date_tag), date, quoteDetailTagColor[colorIndex4], false))
				}

				//Short put and bulk trade entries
				if (genStockHKData.genstockHk.shortPut != null) items.add(QuoteClickActionData(true, genStockHKData.genstockHk.shortPut))
				if (genStockHKData.genstockHk.bulkTrade != null) items.add(QuoteClickActionData(false, genStockHKData.genstockHk.bulkTrade))
			}
			else -> {
				//Big Font Layout
				if (genStockHKData != null && genStockHKData!!.genstockHk.daily != null && genStockHKData!!.genstockHk.calculation != null) {
					// Sixteen values, forming eight rows, in the pair order of
					// quoteDetailBigFontTagArray; every big-font row uses the white background.
					candidateDataList.add(if (FormatFactory.getValueFormat(genStockHKData!!.genstockHk.calculation.pe, false) != "-") FormatFactory.getValueFormat(genStockHKData!!.genstockHk.calculation.pe) + "倍" else "-")
					candidateDataList.add(if (genStockHKData!!.genstockHk.daily.lotSize != "-") FormatFactory.getDecimalFormat(StringManager.optDouble(genStockHKData!!.genstockHk.daily.lotSize).toString(), "") + "股" else "-")
					candidateDataList.add(if (genStockHKData!!.genstockHk.daily.dividend == "-") "-" else App.instance.calDividendRatio(genStockHKData!!.genstockHk.daily.dividend, genStockHKData!!.genstockHk.real.np))
					candidateDataList.add(if(genStockHKData!!.genstockHk.daily.dividend != "-") FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.dividend) + "元" else "-")
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.tenDayHigh, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.rsi10, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.tenDayLow, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.rsi14, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.mthHigh, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.rsi20, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.mthLow, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.ma10, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.wk52High, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.ma20, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.wk52Low, false))
					candidateDataList.add(FormatFactory.getValueFormat(genStockHKData!!.genstockHk.daily.ma50, false))
				} else {
					// Sixteen dashes keep the pair count equal to the big-font label list.
					for (count in 0..15) {
						candidateDataList.add("-")
					}
				}
				quoteDetailDataList = arrayListOf()
				initQuoteDetailTag(candidateDataList, quoteDetailDataList)
				if (quoteDetailBigFontTagList.size == quoteDetailDataList.size)
					for(i in quoteDetailBigFontTagList.indices) {
						val titleLeft = quoteDetailBigFontTagList[i].first
						val titleRight = quoteDetailBigFontTagList[i].second
						val valueLeft = quoteDetailDataList[i].first
						val valueRight = quoteDetailDataList[i].second
						items.add(QuoteDetail(titleLeft, valueLeft, titleRight, valueRight, R.color.bg_white))
					}
			}
		}

		// Footer entry 9 is used, so the row appears only when the config has at least ten
		// entries.
		if (BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!!.size >= 10) {
			items.add(QuoteFooter(BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![9].left))
		}

		onDataComplete()
	}

	/**
	 * Pairs consecutive values into outputArray, up to 12 pairs, dropping an odd last value; for
	 * example, five inputs give two pairs. It appends without clearing, so callers pass a fresh
	 * list.
	 */
	private fun initQuoteDetailTag(inputArray: ArrayList<String>, outputArray:  ArrayList<Pair<String,String>>){
		var position = 0
		for (count in 0..11) {
			if ((position < inputArray.size) && (position + 1 < inputArray.size)) {
				outputArray.add(Pair(inputArray[position], inputArray[position +1]))
				position += 2
			}
		}
	}

	/**
	 * Skipped when the view is gone or the adapter is unset, for example when a download finishes
	 * after onDestroyView.
	 */
	private fun onDataComplete() {
		if (view != null && adapter != null) {
			adapter?.notifyDataSetChanged()
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
			// The stock ad bar reloads on each completion, while the bottom and middle banners
			// load once per fragment instance, guarded by adsIsLoaded.
			loadStockAdBar()
			if (!adsIsLoaded) {
				adsIsLoaded = true
				loadBottomBanner()
				loadMiddleBanner(stockCode)
			}
		}
	}

	private fun loadStockAdBar() {
		// Loads the custom banner into the view's stock_ad_bar container and passes stockCode
		// along with the slot arguments.
		loadCustomAdBanner("top_ubs", requireView().findViewById<FrameLayout>(R.id.stock_ad_bar), "3675", stockCode)
	}

	/**
	 * Empty override, so this page loads no mobile LREC through the base class.
	 */
	override fun loadMobileLrec() {

	}

	/**
	 * The first slot is the position just after the first QuoteUpdateTime row, or 0 if there is
	 * none. When the ad zone gives an integer n, a second slot at items.size − n is appended if it
	 * lies beyond the first. For example, update time at 5 and 30 items with n=4 gives "6,26",
	 * while n=25 gives just "6".
	 */
	override val middleBannerIndex: String get() {
		var index = 0
		for (position in items.indices) {
			if (items[position] is QuoteUpdateTime) {
				index = position + 1
				break
			}
		}
		landingData.adZone?.run {
			middleBarSecondFromBottom?.toIntOrNull()?.run {
				val lastScrollIndex = (this@QuoteFragmentV2.items.size - this)
				if (lastScrollIndex > index) {
					return "$index,${lastScrollIndex}"
				}
			}
		}
		return index.toString()
	}
	/**
	 * Lets the base class target ads at the stock shown on this page.
	 */
	override val adStockCode: String get() { return stockCode }

	private fun testHoldingStock() {
	}

	private fun testBidding(type : String){
	}
}
