/*
 * Shows a paged list of news for one stock or index, filtered to a day window counted back from
 * the server's date. When the view is created, the fragment reads its arguments, fetches the
 * server time and then the first page. Each page passes through checkDuplicateItem, which appends
 * to dataList and to the adapter's items. onDataComplete then refreshes the list, saves dataList
 * to the ObjectBox box and clears isLoading. Scrolling to the last row fetches the next page, and
 * pull-to-refresh resets the paging state and starts over.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.QuoteNewsViewProvider
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper
import io.objectbox.Box
import kotlinx.android.synthetic.main.fragment_quote.*
import me.drakeet.multitype.Items
import java.text.SimpleDateFormat
import java.util.Locale

class QuoteNewsFragment : BaseListFragment() {

    private lateinit var newsBox: Box<NewsList>
    /**
     * Backing list for the adapter, filled only with items that checkDuplicateItem returned.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.create()
    private var stockCode: String = ""
    private var stockName: String = ""
    private var stockLocation: String = ""
    private var stockType: QuoteActivity.QuoteStockType = QuoteActivity.QuoteStockType.undefined
    /**
     * Starts at 1, goes up by one before each further page and returns to 1 on refresh.
     */
    var pageNo = 1
    /**
     * Every accepted article in load order; its last entry's hasNextPage gates paging, and content
     * pages get indexes into it.
     */
    var dataList = ArrayList<NewsList>()
    /**
     * Holds the first eight characters of the server timestamp, parsed with the yyyyMMdd pattern
     * below.
     */
    private var serverTime = ""
    private var currentTime = ""
    /**
     * Set to false once an article falls outside the day limit, which stops further page requests
     * until refresh.
     */
    var hasLoadMore = true
    /**
     * Set when a page request starts and cleared in onDataComplete, so one scroll burst asks for
     * only one page.
     */
    private var isLoading = false
    private var format = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
    private var pubDatFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)



    /**
     * Clears the view, dataList and the stored box, then reloads from the server time so the day
     * window is measured again.
     */
    override fun onRefresh() {
        super.onRefresh()
        hasLoadMore = true
        items.clear()
        newsBox.removeAll()
        dataList.clear()
        pageNo = 1
        adapter?.notifyDataSetChanged()
        getServerTime()
        loadBottomBanner()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_quote, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments!! throws if the fragment was created without arguments; a missing stock key
        // becomes the text "null", not an empty string.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        stockLocation = arguments?.getString("stockLocation").toString()
        (arguments?.getSerializable("stock_type"))?.let {
            stockType = it as QuoteActivity.QuoteStockType
        }
        newsBox = App.get().boxStore.boxFor(NewsList::class.java)

        // initView touches the layout's views, so loading runs only while the fragment is
        // attached.
        if (isAdded) {
            initView()
            getServerTime()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()

        // Rebinds visible rows, for example after a language change while paused.
        updateLanguage()
        com.zentetec.on.analytics.AnalyticsHelper.sendUrchinWithStockCode(
            SiteMapIns.findUrchinByAction(landingData, "news")!!,
            stockCode,
            stockName
        )
        com.zentetec.on.analytics.AnalyticsHelper.sendFirebaseLogEvent(
            context!!, landingData, "news", stockCode
        )
        loadBottomBanner()
    }

    private fun updateLanguage() {
        if (fragmentQuoteRecyclerView != null && adapter != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        // Empties stored news so the box mirrors only what this screen loads.
        newsBox.removeAll()
        val manager = LinearLayoutManager(context)
        fragmentQuoteRecyclerView.layoutManager = manager
        adapter = OpxAdMultiTypeAdapter(activity!!)
        // Row clicks hand back an articleId, which openContentPage resolves against dataList.
        adapter?.register(NewsList::class.java, QuoteNewsViewProvider {
            openContentPage(it)
        })
        fragmentQuoteRecyclerView.adapter = adapter
        adapter?.items = items
        fragmentQuoteRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                CLog.d(
                    "wtf",
                    "lastCompletePosition(${manager.findLastCompletelyVisibleItemPosition()}), adapterSize(${adapter!!.itemCount - 1})"
                )
                // Fires when the final adapter row is fully visible; with 20 rows that means
                // position 19 equals itemCount - 1.
                if (manager.findLastCompletelyVisibleItemPosition() == adapter!!.itemCount - 1) {

                    if (dataList.isNotEmpty()) {
                        // A request goes out only if the server reports another page, the day
                        // limit hasn't been reached and no request is running.
                        if (dataList.last().hasNextPage && hasLoadMore && !isLoading) {
                            isLoading = true
                            pageNo ++
                            loadMore()
                        }
                    }

                }

            }
        })
    }

    fun loadMore() {
        getQuoteNewsList()
    }

    override val adStockCode: String get() {
        return stockCode
    }

    /**
     * Passes the article's index and the list size so the content screen can page through the same
     * dataList.
     */
    private fun openContentPage(articleId: String) {
        dataList.find { it.articleId == articleId }.also {
            val position = dataList.indexOf(it)
            DimManager.getInstance().articleIdToSet = articleId
            val intent = Intent(context, NewsContentActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("articleId", articleId)
            intent.putExtra("totalPage", dataList.size)
            intent.putExtra("type", "news")
            intent.putExtra("isMain", false)
            intent.putExtra("stock_news", true)
            startActivity(intent)
        }
    }

    // Keeps the items not yet loaded that lie within the tag's day limit; paging stops at the first older one.
    private fun checkDuplicateItem(currentList: ArrayList<NewsList>): ArrayList<NewsList> {
        val newList = ArrayList<NewsList>()
        // With nothing loaded yet there is nothing to compare against, so every item goes straight
        // to the date check.
        if (dataList.isEmpty()) {
            for (item in currentList) {
                val date1 = format.parse(serverTime)!!
                val date2 = pubDatFormat.parse(item.pubDate)!!
                val dayLimit = SiteMapIns.findTagByID(102)?.dayLimit
                // dayLimit!! throws if tag 102 or its dayLimit is missing.
                if (NewsHelper.isWithinLimitDate(date1, date2, dayLimit!!.toInt())) {
                    newList.add(item)
                }
                else{
                    hasLoadMore = false
                    break
                }

            }
        } else {
            for (i in currentList.indices) {
                // Articles already in dataList are skipped without ending the scan, because page
                // boundaries can overlap.
                if (dataList.none { it.articleId == currentList[i].articleId }) {
                    val date1 = format.parse(serverTime)!!
                    val date2 = pubDatFormat.parse(currentList[i].pubDate)!!
                    val dayLimit = SiteMapIns.findTagByID(102)?.dayLimit
                    if (NewsHelper.isWithinLimitDate(date1, date2, dayLimit!!.toInt())) {
                        newList.add(currentList[i])
                    }
                    else{
                        hasLoadMore = false
                        break
                    }
                }

            }
        }
        // dataList grows here before the caller adds the same items to the adapter, so both stay
        // in step.
        dataList.addAll(newList)
        return newList
    }

    private fun getServerTime() {
        // The first callback fetches the news list, the second stores the date, and the third
        // finishes the load.
        apiManager.apply {
            getServerTimeStamp(
                { getQuoteNewsList() },
                {
                    if (!it.serverTime.isNullOrEmpty()) {
                        // Only a value longer than eight characters is used; for a 14-character
                        // timestamp, characters 0 to 7 are the yyyyMMdd part. Otherwise serverTime
                        // keeps its old value.
                        if (it.serverTime.length > 8) {
                            serverTime = it.serverTime.substring(0, 8)
                            currentTime = serverTime
                        }
                    }
                },
                { onDataComplete() }
            )
        }
    }

    private fun getQuoteNewsList() {
        // Indexes use the general news feed keyed by date and the "exp" type; other quotes ask for
        // news by stock code.
        if (stockType == QuoteActivity.QuoteStockType.QUOTE_INDEX) {
            apiManager.getNews(
                currentTime,
                "exp",
                pageNo.toString(),
                { onDataComplete() },
                {
                    // Only new, in-window items reach the adapter; the view refresh happens in
                    // onDataComplete.
                    val newItems = checkDuplicateItem(it)
                    for (i in newItems.indices) {
                        items.add(newItems[i])
                    }
                },
                { onDataComplete() }
            )

        } else {
            apiManager.getQuoteNewsList(
                stockCode,
                pageNo.toString(),
                { onDataComplete() },
                {
                    val newItems = checkDuplicateItem(it)
                    for (i in newItems.indices) {
                        items.add(newItems[i])
                    }
                },
                { onDataComplete() })

        }
    }

    /**
     * Runs from either outer callback of a request, which releases the paging lock and stops the
     * refresh spinner.
     */
    private fun onDataComplete() {
        isLoading = false
        adapter?.notifyDataSetChanged()
        newsBox.put(dataList)
        swipeLayout.isRefreshing = false
        // Shows the empty-state hint when no item passed filtering.
        if (adapter?.items?.size!! > 0) {
            no_news_hint.visibility = View.GONE
        } else {
            no_news_hint.visibility = View.VISIBLE
        }
        // adsIsLoaded keeps the large rectangle ad to one load, even across refreshes.
        if (!adsIsLoaded) {
            adsIsLoaded = true
            loadMobileLrec()
        }
    }

    override val bottomBannerZoneId: String get() {

        // Uses the second bottom-banner zone; a list with fewer than two entries yields an empty
        // zone id.
        return if (landingData.adZone?.botmBanner != null && landingData.adZone?.botmBanner!!.size > 1) landingData.adZone?.botmBanner!![1] else ""
    }


}
