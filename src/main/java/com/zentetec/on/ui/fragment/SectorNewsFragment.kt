/*
 * Shows a paged news list for one sector, or for all sectors when the uuid argument is "all", in a
 * RecyclerView. The list has a latest-news row of two articles on top, followed by daily news
 * rows. Loading is a chain of callbacks: getServerTime sets the reference day, selectDataFeed
 * fetches a page, and checkDuplicateItem filters it into allList. A short first result is topped
 * up by supplementArticle, then video and 360 data are merged before onDataComplete renders and
 * stores the list. Pull-to-refresh resets all paging state and restarts the chain, and scrolling
 * to the last row fetches the next page.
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
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.SectorAllList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.DailyNewsProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsItemData
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsPairProvider
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper

import io.objectbox.Box

import java.text.SimpleDateFormat
import java.util.HashSet
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_sector_news.*

import me.drakeet.multitype.Items

class SectorNewsFragment : BaseListFragment() {

    /**
     * Set true when a scroll-triggered load starts and cleared in onDataComplete, so the scroll
     * listener cannot start a second load while one is still running.
     */
    private var isUpdated = false

    /**
     * Local ObjectBox store for the loaded articles; it is emptied in initView and onRefresh and
     * filled from allList in onDataComplete.
     */
    private lateinit var newsBox: Box<NewsList>

    /**
     * Date folder keys derived from each kept article's pubDate; being a set, it holds each folder
     * once, and it feeds the video and 360 lookups.
     */
    private var dateFolderSet: HashSet<String>? = null

    private val items = Items()
    private val apiManager = MasterApiManager.create()
    /**
     * The value "all" makes selectDataFeed call the all-sectors endpoint; any other value is sent
     * as the sector uuid.
     */
    private var currentUUid = "all"
    private var currentName = "全部"
    private var pageNo = 1
    /**
     * yyyyMMdd day taken from the server, the reference point for the dayLimit check in
     * checkDuplicateItem.
     */
    private var serverTime = ""
    private var currentTime = ""
    /**
     * Rows shown below the latest-news row; its first entry is flagged isFirstDailyNews.
     */
    private val daliyList = ArrayList<NewsList>()
    /**
     * Holds at most latestNewsLimit articles, taken from the first ones kept after a refresh.
     */
    private val latestNewsList = ArrayList<NewsList>()
    /**
     * Every article kept so far across pages, in load order; it drives the paging decisions, video
     * merging, storage and the position passed to the detail page.
     */
    private val allList = ArrayList<NewsList>()
    /**
     * While true, incoming articles fill latestNewsList before any go to daliyList.
     */
    private var isFirstPage = true
    private val format = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
    private val pubDatFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
    /**
     * Cleared once a page ends without a next page or an article falls outside the day limit; from
     * then on, both scroll loading and the top-up loop stop.
     */
    private var hasLoadMore = true

    private val latestNewsLimit = 2


    /**
     * Puts paging, lists and the store back to the state of a first load and restarts from
     * getServerTime, so the day limit is measured against a fresh server day.
     */
    override fun onRefresh() {
        super.onRefresh()
        items.clear()
        adapter?.notifyDataSetChanged()
        pageNo = 1
        allList.clear()
        isFirstPage = true
        hasLoadMore = true
        latestNewsList.clear()
        daliyList.clear()
        newsBox.removeAll()
        serverTime = ""
        currentTime = ""
        getServerTime()
    }

    @ExperimentalStdlibApi
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sector_news, container, false)
    }

    @ExperimentalStdlibApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must carry the landing tag, "uuid" and "name"; a missing key fails here
        // through the non-null assertions.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        currentUUid = arguments!!.getString("uuid")!!
        currentName = arguments!!.getString("name")!!
        CLog.d("yyr_test", landingData.menuID.toString())
        newsBox = App.instance.boxStore.boxFor(NewsList::class.java)
        // initView has to run before getServerTime because it creates dateFolderSet and the
        // adapter that the load chain uses.
        initView()
        getServerTime()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    @ExperimentalStdlibApi
    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "open_main", currentUUid)
    }

    /**
     * Only makes the adapter rebind its current rows, so visible text is rendered again with the
     * current resources.
     */
    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    @ExperimentalStdlibApi
    private fun initView() {
        dateFolderSet = HashSet<String>()
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        // Clears articles stored earlier so the store matches this view's allList.
        newsBox.removeAll()
        adapter = OpxAdMultiTypeAdapter(activity!!)
        val layoutManager = LinearLayoutManager(context)
        rList.layoutManager = layoutManager
        rList.adapter = adapter
        // Two row types: the LatestNewsItemData pair row and single NewsList daily rows; both open
        // the article page on click.
        adapter?.register(LatestNewsItemData::class.java, LatestNewsPairProvider(R.string.news_lasted_news ) {
            openContentPage(it)
        })
        adapter!!.register(NewsList::class.java, DailyNewsProvider {
            openContentPage(it)
        })
        rList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                // Fires when the last adapter row is completely visible, no load is running, more
                // pages are allowed and the last loaded article reports a next page. pageNo is
                // advanced here before loadMore, not inside it.
                if (lastVisibleItem == adapter!!.itemCount - 1 && allList.isNotEmpty() && !isUpdated && hasLoadMore) {
                    // isUpdated is set before the request, so later scroll events are ignored
                    // until onDataComplete clears it.
                    if (allList.last().hasNextPage) {
                        isUpdated = true
                        pageNo += 1
                        AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "load_more", currentUUid)
                        loadMore()
                    }
                }
            }
        })
        back_to_top_button.initWith(rList)
    }

    private fun getServerTime() {
        // The second callback trims the server timestamp to its yyyyMMdd part, the first starts
        // the page fetch, and the third only stops the spinner. A timestamp of 8 characters or
        // fewer leaves serverTime unchanged.
        apiManager.getServerTimeStamp({
            selectDataFeed()
        }, {
            if (it.serverTime != null){
                if (it.serverTime.length > 8){
                    // keep only the yyyyMMdd part
                    serverTime = it.serverTime.substring(0,8)
                    currentTime = serverTime
                }
            }

        }, {
            swipeLayout.isRefreshing = false
        })
    }

    /**
     * Returns the articles of one page that are new and within landingData.dayLimit days of
     * serverTime, and appends them to allList. It expects serverTime to hold a yyyyMMdd value.
     * Articles are checked in order, and the first one outside the limit ends the scan and clears
     * hasLoadMore, so later articles of that page are dropped.
     */
    private fun checkDuplicateItem(currentList: ArrayList<NewsList>): ArrayList<NewsList> {
        val resultlist = arrayListOf<NewsList>()
        //remove all repated item
        if (allList.isEmpty()) {
            //第一次進這個 list 都是空的，因此直接管全部跑
            for (item in currentList) {
                val c1 = format.parse(serverTime)
                val c2 = pubDatFormat.parse(item.pubDate)
                if (NewsHelper.isWithinLimitDate(c1,c2,landingData.dayLimit.toInt())){
                    resultlist.add(item)
                }else{
                    hasLoadMore = false
                    break
                }
            }
        } else {
            // From the second call on, an articleId already in allList is skipped without ending
            // the scan; a page of 10 whose first 3 were seen before yields at most 7.
            for (i in 0 until currentList.size) {
                //避免重複的
                if (allList.none { it.articleId == currentList[i].articleId }) {
                    //從第二次點load more plus開始都是這條線
                    val c1 = format.parse(serverTime)
                    val c2 = pubDatFormat.parse(currentList[i].pubDate)
                    if (NewsHelper.isWithinLimitDate(c1,c2,landingData.dayLimit.toInt())){
                        resultlist.add(currentList[i])
                    }else{
                        hasLoadMore = false
                        break
                    }
                }
            }
        }
        // An empty page, or one whose last article has no next page, also ends paging.
        if (currentList.lastOrNull()?.hasNextPage != true) {
            hasLoadMore = false
        }
        allList.addAll(resultlist)
        return resultlist
    }

    /**
     * Fetches page pageNo of the all-sectors feed. The second callback sorts kept articles into
     * latestNewsList, daliyList and items. The third steps pageNo back and renders what is loaded.
     * The first chooses the next step.
     */
    private fun getAllList() {
        apiManager.getSectorAllNews(pageNo.toString(), {
            if (allList.isNotEmpty()) {
                // While fewer than 20 articles are kept and more pages exist, another page is
                // fetched before rendering: 12 kept with a next page leads to supplementArticle,
                // while 20 or more goes straight to video loading.
                if (allList.size < 20) {
                    if (hasLoadMore && allList[allList.lastIndex].hasNextPage) {
                        //前面已經塞過2筆資料了
                        if (latestNewsList.size == latestNewsLimit){
                            isFirstPage = false
                        }
                        supplementArticle()
                    } else {
                        loadArticleAllVideo()
                    }

                } else {
                    loadArticleAllVideo()
                }
            } else {
                loadArticleAllVideo()
            }
        }, {
            val currentList = formatNewsListData(it.articles)
            val result = checkDuplicateItem(currentList)
            repeat(result.size) {
                dateFolderSet!!.add(CusDate().getDateFolder(result[it].pubDate))
            }
            //if is first page add items by success response
            if (isFirstPage) {
                val nowList = arrayListOf<NewsList>()
                repeat(result.size) {
                    // //塞滿指定筆數後，開始過濾最新新聞
                    if (it < latestNewsLimit && latestNewsList.size < latestNewsLimit) {
                        latestNewsList.add(result[it])
                    } else {
                        isFirstPage = false
                        daliyList.add(result[it])
                        nowList.add(result[it])
                    }
                }
                // The first render adds the latest row before any daily rows.
                if (items.isEmpty()){
                    items.add(LatestNewsItemData(latestNewsList))
                    //如果每日新聞有資料 把他們加到項目中
                    if (daliyList.size > 0) {
                        repeat(daliyList.size) {
                            items.add(daliyList[it])
                        }
                    }
                }else{
                    // nowList is this page's share of daliyList. If daliyList was empty before,
                    // the two are equal and all of daliyList is added; otherwise only the new part
                    // is added, so no row appears twice.
                    if (daliyList.size > nowList.size) {
                        repeat(nowList.size) {
                            items.add(nowList[it])
                        }
                    } else {
                        repeat(daliyList.size) {
                            items.add(daliyList[it])
                        }
                    }
                }
                //every sublist after first page
            } else {
                val nowList = arrayListOf<NewsList>()
                repeat(result.size) {
                    daliyList.add(result[it])
                    nowList.add(result[it])
                }
                repeat(nowList.size) {
                    items.add(nowList[it])
                }
            }
            //let first news set has top view and date
            if (daliyList.isNotEmpty())
                daliyList[0].isFirstDailyNews = true
        }, {
            // Undoes the increment made before the request, so the next load asks for the same
            // page again.
            pageNo--
            onDataComplete()
        })
    }

    /**
     * Wraps each API article in a NewsList, keeping the API order.
     */
    private fun formatNewsListData(orginalData: List<SectorAllList.Article>): ArrayList<NewsList> {
        val result = arrayListOf<NewsList>()
        repeat(orginalData.size) {
            result.add(NewsList(orginalData[it]))
        }
        return result
    }

    /**
     * Same flow as getAllList, but for the sector given by currentUUid; the two keep identical
     * paging and sorting rules.
     */
    private fun getUUIDList() {
        apiManager.getSectorNewsByUUID(currentUUid, pageNo.toString(), {
            if (allList.isNotEmpty()) {
                if (allList.size < 20) {
                    if (hasLoadMore && allList[allList.lastIndex].hasNextPage) {
                        //前面已經塞過2筆資料了
                        if (latestNewsList.size == latestNewsLimit){
                            isFirstPage = false
                        }
                        supplementArticle()
                    } else {
                        loadArticleAllVideo()
                    }
                } else {
                    loadArticleAllVideo()
                }
            } else {
                loadArticleAllVideo()
            }
        }, {
            val currentList = formatNewsListData(it.articles)
            val result = checkDuplicateItem(currentList)
            repeat(result.size) {
                dateFolderSet!!.add(CusDate().getDateFolder(result[it].pubDate))
            }
            //if is first page add items by success response
            if (isFirstPage) {
                val nowList = arrayListOf<NewsList>()
                repeat(result.size) {
                    // //塞滿指定筆數後，開始過濾最新新聞
                    if (it < latestNewsLimit && latestNewsList.size < latestNewsLimit) {
                        latestNewsList.add(result[it])
                    } else {
                        isFirstPage = false
                        daliyList.add(result[it])
                        nowList.add(result[it])
                    }
                }
                if (items.isEmpty()){
                    items.add(LatestNewsItemData(latestNewsList))
                    //如果每日新聞有資料 把他們加到項目中
                    if (daliyList.size > 0) {
                        repeat(daliyList.size) {
                            items.add(daliyList[it])
                        }
                    }
                }else{
                    if (daliyList.size > nowList.size) {
                        repeat(nowList.size) {
                            items.add(nowList[it])
                        }
                    } else {
                        repeat(daliyList.size) {
                            items.add(daliyList[it])
                        }
                    }
                }
                //every sublist after first page
            } else {
                val nowList = arrayListOf<NewsList>()
                repeat(result.size) {
                    daliyList.add(result[it])
                    nowList.add(result[it])
                }
                repeat(nowList.size) {
                    items.add(nowList[it])
                }
            }
            //let first news set has top view and date
            if (daliyList.isNotEmpty())
                daliyList[0].isFirstDailyNews = true

        }, {
            // Same rollback as in getAllList: the page number returns to the last loaded page and
            // the current rows are rendered.
            pageNo--
            onDataComplete()
        })
    }

    /**
     * Merges video data into allList, matching on articleId and using the first videoData entry.
     * The callback reference, the error callback and a null dateFolderSet all lead on to
     * load360Mapping.
     */
    private fun loadArticleAllVideo() {
        if (dateFolderSet != null) {
            apiManager.getNewsVideoListWithFlatMap(dateFolderSet!!, "finance", ::load360Mapping, {
                repeat(allList.size) { index ->
                    val videoInfo = it.firstOrNull { item -> item.articleId == allList[index].articleId }
                    if (videoInfo != null) {
                        NewsHelper.processVideoIpadAndThumbnail(allList[index], videoInfo.videoData[0])
                    }
                }
            }, { load360Mapping() })
        } else {
            load360Mapping()
        }
    }

    private fun load360Mapping() {
            // Needs dateFolderSet to be set, which initView does. Marks has360 on articles whose
            // mapping status is "ENABLED"; the completion and error callbacks both end the chain
            // in onDataComplete.
            apiManager.getVideo360MappingWithFlatMap(dateFolderSet!!, { onDataComplete() }, {
                repeat(allList.size) { index ->
                    val video360MappingData = it.firstOrNull { item -> item.articleId == allList[index].articleId }
                    if (video360MappingData != null) {
                        if (video360MappingData.file360status == "ENABLED") {
                            allList[index].has360 = true
                        }
                    }
                }
            }, { onDataComplete() })
    }

    /**
     * Top-up step for a short list: advances pageNo, sends the load_more analytics and fetches
     * again, so the chain repeats until 20 articles are kept or paging ends.
     */
    private fun supplementArticle() {
        if (allList[allList.lastIndex].hasNextPage) {
            pageNo++
            val urchin = SiteMapIns.findUrchinByAction(landingData, "load_more1")
            AnalyticsHelper.sendUrchinWithSector(urchin!!, currentUUid, currentName)
            AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "load_more", currentUUid)
            selectDataFeed()
        } else {
            loadArticleAllVideo()
        }
    }

    /**
     * The initial load, the top-up loop and scroll loading all fetch pages through this method.
     */
    private fun selectDataFeed() {
        if (currentUUid == "all") {
            getAllList()
        } else {
            getUUIDList()
        }
    }

    /**
     * End of the load chain: releases the scroll guard, stores allList, hands items to the adapter
     * and stops the spinner. The ad calls run only the first time, tracked by adsIsLoaded.
     */
    private fun onDataComplete() {
        isUpdated = false
        newsBox.put(allList)
        adapter!!.setItems(items)
        adapter!!.notifyDataSetChanged()
        swipeLayout.isRefreshing = false
        if (adsIsLoaded.not()) {
            adsIsLoaded = true
            loadMobileLrec()
            loadBottomBanner()
            loadTranspage()
        }
    }


    /**
     * Passes the article's index in allList and the list size, so the detail page can move through
     * the same order; an id not found in allList gives index -1.
     */
    private fun openContentPage(articleId: String) {
        DimManager.instance.articleIdToSet = articleId
        val index = allList.indexOf(allList.firstOrNull { it.articleId == articleId })
        CLog.d("newsPos", index.toString())
        val intent = Intent(context, NewsContentActivity::class.java)
        intent.putExtra(getString(R.string.landing_data), landingData)
        intent.putExtra("menuTitle", landingData.title)
        intent.putExtra("position", index)
        intent.putExtra("articleId", articleId)
        intent.putExtra("totalPage", allList.size)
        intent.putExtra("type", "news")
        intent.putExtra("isMain", false)
        startActivity(intent)
    }

    /**
     * The caller has already advanced pageNo; forcing isFirstPage to false sends every article of
     * the new page to daliyList.
     */
    internal fun loadMore() {
        isFirstPage = false
        selectDataFeed()
    }
}
