/*
 * Shows a sector's news list for a stock, loaded page by page from the server and written to an
 * ObjectBox box. A load first asks for the server time, then getUUIDList fetches the current
 * pageNo, and each page's articles go into both dataList and the adapter's items. onDataComplete
 * keeps asking for further pages until twenty articles are held or the last one has no next page.
 * Scrolling to the end fetches one more page, guarded by isLoading, and pull to refresh clears
 * this state and starts again from page one.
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
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.SectorAllList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.QuoteNewsViewProvider
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper
import io.objectbox.Box
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_quote_sector_sub.*
import me.drakeet.multitype.Items

class QuoteSectorNewsFragment : BaseListFragment() {
    private lateinit var newsBox: Box<NewsList>
    private val items: Items = Items()

    /**
     * Disposed in onDestroyView, which ends requests still running when the view goes away.
     */
    private val apiManager: MasterApiManager = MasterApiManager.Factory.create()

    /**
     * Holds the first eight characters of the server timestamp, parsed with format as the
     * reference day; stays empty if the server never gives more than eight characters.
     */
    private var serverTime: String = ""
    private var currentTime: String = ""
    private var format = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
    private var pubDatFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
    private var uuid: String = ""
    private var sector: String = ""

    /**
     * Holds the same articles as items, in the same order; paging reads hasNextPage from its last
     * entry, and openContentPage takes positions and counts from it.
     */
    var dataList: ArrayList<NewsList> = arrayListOf()
    var pageNo = 1
    private var hasLoadMore = true
    /**
     * Set when a scroll starts a page and cleared when loading finishes or fails, so one scroll
     * gesture does not ask for several pages.
     */
    private var isLoading = false
    private var stockCode = ""
    private var stockName = ""

    override fun onRefresh() {
        super.onRefresh()
        // Items are cleared before notifyDataSetChanged so the list is drawn empty while the new
        // first page loads; pageNo is back at 1 before getServerTime starts the fetch.
        newsBox.removeAll()
        dataList.clear()
        hasLoadMore = true
        items.clear()
        adapter?.notifyDataSetChanged()
        pageNo = 1

        getServerTime()
        loadBottomBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_sector_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newsBox = App.get().boxStore.boxFor(NewsList::class.java)

        // The arguments must hold the landing tag, sectorName and uuid; the !! calls throw if any
        // is missing.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // If the key is missing, toString on null gives the text "null", not an empty string.
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        sector = arguments!!.getString("sectorName")!!

        uuid = arguments!!.getString("uuid")!!

        initView()
        getServerTime()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()

        /*Urchin*/
        var data = SiteMapIns.findUrchinByAction(landingData, "industry_news")
        // findUrchinByAction must find an entry for "industry_news"; a null result throws here.
        AnalyticsHelper.sendUrchinWithStockCode(data!!, stockCode, stockName)

        /*Firebase*/
        AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "industry_news", stockCode)

        loadBottomBanner()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)

        sectorName.text = sector

        newsBox.removeAll()
        val manager = LinearLayoutManager(context)
        rList.layoutManager = manager
        adapter = OpxAdMultiTypeAdapter(activity!!)

        // The provider gets openContentPage as its click callback and passes it the tapped
        // article's id.
        adapter?.register(NewsList::class.java, QuoteNewsViewProvider(this::openContentPage))

        rList.adapter = adapter
        adapter?.items = items

        rList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                CLog.d("wtf", "lastCompletePosition(${manager.findLastCompletelyVisibleItemPosition()}), " +
                        "adapterSize(${adapter!!.itemCount - 1})")

                // True only when the last adapter row is fully shown, for example position 11 with
                // 12 rows; whether another page exists comes from the last article's hasNextPage
                // flag.
                if (manager.findLastCompletelyVisibleItemPosition() == adapter!!.itemCount - 1) {
                    if (dataList.isNotEmpty() && dataList.last().hasNextPage && !isLoading) {
                        isLoading = true
                        pageNo++
                        this@QuoteSectorNewsFragment.loadMore()
                    }
                }
            }
        })
    }

    private fun getServerTime() {
        // The first callback runs on completion and only then starts the list fetch. An error
        // stops the spinner; pulling to refresh runs the request again.
        apiManager.getServerTimeStamp({ getUUIDList() }, { serverTimestamp ->
            if (serverTimestamp.serverTime != null && serverTimestamp.serverTime.length > 8) {
                serverTime = serverTimestamp.serverTime.substring(0, 8)
                currentTime = serverTime
            }

        }, {
            // error case
            swipeLayout.isRefreshing = false
        })
    }

    private fun getUUIDList() {
        // Each response is appended to dataList and items. On completion, all of dataList is
        // written to the box. An error stops the spinner; the failed page is asked for again by the
        // next scroll or pull to refresh.
        apiManager.getSectorNewsByUUID(uuid, pageNo.toString(), { newsBox.put(dataList); onDataComplete() }, { data ->

            val newList = formatNewsListData(data.articles)
            dataList.addAll(newList)

            val size = newList.size
            for (i in 0 until size) {
                items.add(newList[i])
            }
        }, {
            // error case
            pageNo--
            isLoading = false
            adapter?.notifyDataSetChanged()
            swipeLayout.isRefreshing = false
        })
    }

    // Keeps articles not yet listed that are within the tag's day limit; stops at the first older one.
    private fun checkDuplicateItem(currentList: ArrayList<NewsList>): ArrayList<NewsList> {
        var tempArr = arrayListOf<NewsList>()

        // With nothing listed yet no duplicate check is needed, and each article is only tested
        // against the day limit of tag 102, counted from serverTime.
        if (dataList.isEmpty()) {

            for (article in currentList) {
                val curDate = format.parse(serverTime)
                val articleDate = pubDatFormat.parse(article.pubDate)

                val dayLimit = SiteMapIns.findTagByID(102)?.dayLimit!!
                if (NewsHelper.isWithinLimitDate(curDate, articleDate, dayLimit.toInt())) {
                    tempArr.add(article)
                } else {
                    hasLoadMore = false
                    break
                }
            }
        } else {

            val size = currentList.size
            for (i in 0 until size) {
                // Matches by articleId, so an article repeated across pages is skipped without
                // ending the loop.
                val isDup = dataList.any { it.articleId == currentList[i].articleId }
                if (isDup.not()) {
                    val curDate = format.parse(serverTime)
                    val articleDate = pubDatFormat.parse(currentList[i].pubDate)

                    val dayLimit = SiteMapIns.findTagByID(102)?.dayLimit!!
                    if (NewsHelper.isWithinLimitDate(curDate, articleDate, dayLimit.toInt())) {
                        tempArr.add(currentList[i])
                    } else {
                        hasLoadMore = false
                        break
                    }

                }
            }
        }


        // The kept articles are added to dataList here as well as returned.
        dataList.addAll(tempArr)
        return tempArr
    }

    private fun onDataComplete() {

        // Example: page 1 gives 8 articles and the last has a next page, so page 2 is fetched; at
        // 16 held, page 3 follows, and at 24, or when no next page exists, the list is shown. Each
        // supplementary page ends by calling back here.
        if (dataList.isNotEmpty() && dataList.size < 20 && dataList.last().hasNextPage) {
            supplementArticle()
        } else {
            isLoading = false
            adapter?.items = items
            adapter?.notifyDataSetChanged()

            swipeLayout.isRefreshing = false
            // This flag is set before the load, so the LREC ad loads after the first finished
            // fetch and not after each later page.
            if (!adsIsLoaded) {
                adsIsLoaded = true
                loadMobileLrec()
            }
        }
    }

    private fun supplementArticle() {
        // onDataComplete calls this only after it has found hasNextPage true; the else branch
        // passes control back to onDataComplete.
        if (dataList.last().hasNextPage) {
            pageNo += 1
            getUUIDList()
        } else {
            onDataComplete()
        }
    }

    private fun openContentPage(articleId: String) {

        // If no article matches, item is null and indexOf returns -1, which is sent as the
        // position.
        val item = dataList.firstOrNull { it.articleId == articleId }
        val position = dataList.indexOf(item)
        DimManager.getInstance().articleIdToSet = articleId
        val intent = Intent(context, NewsContentActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("articleId", articleId)
        intent.putExtra("totalPage", dataList.size)
        intent.putExtra("type", "news")
        intent.putExtra("isMain", false)
        startActivity(intent)
    }

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    private fun formatNewsListData(orginalData: List<SectorAllList.Article>): ArrayList<NewsList> {
        val resultList: ArrayList<NewsList> = ArrayList()
        val size = orginalData.size

        for (i in 0 until size) {
            resultList.add(NewsList(orginalData[i]))
        }
        return resultList
    }

    /**
     * Called from the scroll listener after isLoading is set and pageNo is advanced.
     */
    fun loadMore() {
        getUUIDList()
    }

    override val bottomBannerZoneId: String get() {
        // The zone id is the fifth entry of botmBanner, so at least five entries are needed;
        // otherwise the id is empty.
        return if (landingData.adZone?.botmBanner != null && landingData.adZone?.botmBanner!!.size > 4) {
            landingData.adZone?.botmBanner!![4]
        } else {
            ""
        }
    }

    override val adStockCode: String get() {
        return stockCode
    }
}
