/*
 * Shows a scrolling news list for one landing tag: a header block of latest or focus news, then
 * each day's articles, working backwards one day at a time from the server's date. Loading is a
 * chain of callbacks: getServerTime, then getFocusNews (for some menu IDs), then one video request
 * per focus-news date, then getNewsListData and getNewsVideoList. From there it either fetches
 * another page or earlier day through supplementArticle, or finishes through load360Mapping, and
 * every path ends in onDataComplete. allList holds every accepted article and is used for
 * de-duplication, ObjectBox persistence and content-page positions, while items holds the adapter
 * rows. Reaching the bottom of the list starts the chain again from getNewsListData, guarded by
 * isLoadingMore, which only onDataComplete and onRefresh clear.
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
import com.zentetec.on.customComponent.BackToTopButton
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.DailyNewsProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsItemData
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsPairProvider
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper

import io.objectbox.Box

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_news.*

import me.drakeet.multitype.Items

class OverViewNewsFragment : BaseListFragment() {

    /**
     * Adapter rows: at most one LatestNewsItemData header followed by NewsList rows, all appended
     * in place and handed to the adapter in onDataComplete.
     */
    private val items: Items = Items()

    /**
     * Only index 1 is read, as the key for getNews, so App.instance.getKey must return at least
     * two entries.
     */
    private lateinit var keyList: List<String>
    private lateinit var newsBox: Box<NewsList>
    /**
     * Page within the day held in currentTime; it is set back to 1 whenever loading steps to an
     * earlier day.
     */
    private var pageNo: Int = 1
    private var apiManager: MasterApiManager = MasterApiManager.Factory.create()
    /**
     * Taken from the last article of the most recent getNews response; false when that response
     * was empty.
     */
    var hasNextPage = false
    /**
     * Set when a bottom-of-list load starts and cleared only in onDataComplete or onRefresh, so
     * repeated scroll events cannot start overlapping loads.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Rows appended to items since the last loadMore; a load-more batch stops adding rows at 20,
     * and getNewsVideoList keeps fetching while it is below 20.
     */
    private var itemsAdded = 0
    /**
     * First eight characters of the server timestamp, parsed with format; it stays fixed and is
     * the reference for the dayLimit check.
     */
    var serverTime = ""
    /**
     * Day currently being requested, in yyyyMMdd form; it starts equal to serverTime and only
     * moves backwards through getPreviousDay.
     */
    var currentTime = ""
    private val dailyList = ArrayList<NewsList>()
    private val latestNewsList = ArrayList<NewsList>() //for latest news
    /**
     * Every article accepted so far; checkDuplicateItem appends to it, so no other code adds to
     * it.
     */
    private val allList = ArrayList<NewsList>()
    /**
     * Articles fetched after the first page but not yet shown; each batch moves up to 20 of them
     * into items.
     */
    private val supplementArticleList = ArrayList<NewsList>()
    /**
     * While true, getNewsListData splits articles between the header and the daily list, and
     * onDataComplete clears the box before saving.
     */
    private var isFirstPage = true

    /**
     * Matches the eight-character day strings in serverTime and currentTime.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
    /**
     * initView sets this to 2 before any load, so the header takes at most two articles from the
     * first page.
     */
    private var latestNewsLimit = 10

    /**
     * Queue of yyyyMMdd days, one per header article, drained one request at a time by
     * getFocusNewsVideoList.
     */
    private var latestNewsVideoRequestList = ArrayList<String>()


    /**
     * Pull-to-refresh resets every list, counter and day back to a first load, then restarts the
     * chain from getServerTime.
     */
    public override fun onRefresh() {
        super.onRefresh()

        // Replacing the manager puts the new requests on a fresh instance instead of the disposed
        // one.
        apiManager.dispose()
        apiManager = MasterApiManager.Factory.create()

        // Stored articles are cleared at once; onDataComplete saves the new allList when the chain
        // finishes.
        newsBox.removeAll()

        items.clear()

        serverTime = ""
        currentTime = ""
        dailyList.clear()
        adapter?.notifyDataSetChanged()
        latestNewsList.clear()
        allList.clear()
        isFirstPage = true

        pageNo = 1
        isLoadingMore = false
        hasNextPage = false
        supplementArticleList.clear()

        getServerTime()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with a SiteMapConfig.Overview.Tag under the landingParm
        // argument key; otherwise the !! or the cast throws.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        keyList = App.instance.getKey(landingData.landingParm)
        newsBox = App.instance.boxStore.boxFor(NewsList::class.java)

        loadTranspage()

        initView()

        // Starts the load chain only after the adapter and scroll listener are in place.
        getServerTime()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
        apiManager = MasterApiManager.Factory.create()

    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.logAction(context!!, landingData, "open_main")
    }

    private fun updateLanguage() {
        if (adapter != null) {
            adapter?.notifyDataSetChanged() //在語言變更後，改動語系
        }
    }


    private fun initView() {

        // Drops articles stored by an earlier load, since this view builds its list again from the
        // server.
        newsBox.removeAll()

        adapter = OpxAdMultiTypeAdapter(activity!!)

        val manager = LinearLayoutManager(context)
        rList.layoutManager = manager
        rList.adapter = adapter

        var categoryTitle = R.string.news_daily_news
        var latestNewsTitle = R.string.news_lasted_news
        // Menu IDs 106 and 301 use different header and section titles; every other menu keeps the
        // defaults.
        if (listOf(106, 301).contains(landingData.menuID)) {
            categoryTitle = R.string.news_more
            latestNewsTitle = R.string.news_inv_tips
        }

        latestNewsLimit = 2

        // Header rows render through LatestNewsPairProvider and article rows through
        // DailyNewsProvider; both pass the clicked articleId to openContentPage.
        this.adapter?.apply {
            register(LatestNewsItemData::class.java, LatestNewsPairProvider(latestNewsTitle) {
                openContentPage(it)
            })
            register(NewsList::class.java, DailyNewsProvider(categoryTitle) {
                openContentPage(it)
            })
        }


        rList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                CLog.d("wtf", "lastCompletePosition(${manager.findLastCompletelyVisibleItemPosition()}), adapterSize(${adapter?.itemCount!! - 1})")

                // Runs only when the last row is fully visible; an empty adapter compares against
                // -1.
                if (manager.findLastCompletelyVisibleItemPosition() == (adapter?.itemCount
                        ?: 0) - 1) {
                    if (isLoadingMore) {
                        return
                    }

                    isLoadingMore = true

                    // More pages of the same day come first; only when the day is used up does
                    // loading move to the previous day at page 1.
                    if (hasNextPage) {
                        pageNo++

                        //get more data of the day
                        AnalyticsHelper.logAction(context!!, landingData, "load_more")

                        loadMore()
                    } else {
                        //get former date data
                        pageNo = 1
                        getPreviousDay()

                        //date limit check
                        val infoDate = format.parse(serverTime)!!
                        val currentCalDate = format.parse(currentTime)!!

                        // Outside the day limit nothing is requested and isLoadingMore stays true,
                        // so later scrolls to the bottom return early until onRefresh resets it.
                        if (NewsHelper.isWithinLimitDate(infoDate, currentCalDate, landingData.dayLimit.toInt())) {

                            val event: SiteMapConfig.Overview.Tag.UrchinData = SiteMapIns.findUrchinByAction(
                                landingData,
                                "load_more1"
                            )!!
                            AnalyticsHelper.sendUrchin(event)
                            AnalyticsHelper.sendFirebaseLogEvent(context!!,landingData,"load_more")

                            loadMore()
                        }
                    }
                }
            }
        })
        back_to_top_button.initWith(rList)
    }


    private fun openContentPage(articleId: String) {
        DimManager.getInstance().articleIdToSet = articleId
        // Position of the article within allList, or -1 when no article has that id, because
        // indexOf(null) finds nothing.
        val index = allList.indexOf(allList.firstOrNull { it.articleId == articleId })
        CLog.d("newsPos", index.toString())

        val intent = Intent(context, NewsContentActivity::class.java)
        intent.putExtra(getString(R.string.landing_data), landingData)

        intent.putExtra("menuTitle", landingData.title)
        intent.putExtra("position", index)
        intent.putExtra("articleId", articleId)
        // The content page gets the full size of allList, which can include header articles as
        // well as daily rows.
        intent.putExtra("totalPage", allList.size)
        intent.putExtra("type", "news")
        intent.putExtra("isMain", false)
        startActivity(intent)
    }

    fun getPreviousDay() {
        val cal = Calendar.getInstance()
        // Calendar handles month and year roll-over, so the first day of a month becomes the last
        // day of the month before.
        cal.time = format.parse(currentTime)
        cal.add(Calendar.DAY_OF_MONTH, -1)
        currentTime = format.format(cal.time)
    }

    fun loadMore() {
        // Resets the per-batch row count so the next getNewsListData can add up to 20 rows.
        isFirstPage = false
        itemsAdded = 0
        getNewsListData()
    }

    private fun getServerTime() {
        // Callbacks are on-complete, on-data and on-error; completion continues to getFocusNews,
        // while an error ends the load through onDataComplete.
        apiManager.getServerTimeStamp({getFocusNews()},{
            it.run {
                // Inside run, serverTime means the response's field, so the fragment fields are
                // set through this@OverViewNewsFragment; a response of eight or fewer characters
                // leaves both days unchanged.
                if (serverTime != null && serverTime.length > 8) {
                    this@OverViewNewsFragment.serverTime = serverTime.substring(0, 8)
                    currentTime = this@OverViewNewsFragment.serverTime
                }
            }
        },{ onDataComplete() })
    }

    /**
     * Each incoming article is checked by articleId against allList as it was on entry; the new
     * ones are then appended to allList and also returned to the caller.
     */
    private fun checkDuplicateItem(currentList: ArrayList<NewsList>): ArrayList<NewsList> {//此方法是為了避免重複讀進重複的項目
        val resultList = ArrayList<NewsList>()

        if (allList.isNotEmpty()) {
            for (i in currentList.indices) {
                val found = allList.any { it.articleId == currentList[i].articleId }
                if (!found) {
                    resultList.add(currentList[i])//如果沒有重複才加入
                }
            }
        } else {
            resultList.addAll(currentList)
        }

        allList.addAll(resultList)

        return resultList
    }

    private fun getFocusNews() {
        // Only menus 201, 106 and 301 fetch focus news for the header; the others go straight to
        // the daily list.
        if (listOf(201, 106, 301).contains(landingData.menuID)) {
            apiManager.getFocusNews({
                latestNewsVideoRequestList = ArrayList<String>()
                // Queues each header article's day by dropping dashes from pubDate and keeping the
                // first eight characters, which must be at least eight long.
                latestNewsList.forEach { latestNewsVideoRequestList.add(it.pubDate.replace("-", "").substring(0, 8)) }
                getFocusNewsVideoList()
            }, { focusNewsData ->
                if (focusNewsData.isNotEmpty()) {
                    // Menu 201 keeps priorities "1" and "2", menus 106 and 301 keep "5" and "6";
                    // only the first element of the response is read.
                    val priorities = when (landingData.menuID) {
                        201 -> listOf("1", "2")
                        106, 301 -> listOf("5", "6")
                        else -> emptyList()
                    }
                    val focusNewsFiltered = focusNewsData[0].focusNews.filter { it.priority in priorities }

                    val respondList = ArrayList<NewsList>()
                    focusNewsFiltered.forEach {
                        val news = it.toNewsList()
                        // Thumbnails are stored as the configured m18NewsList prefix joined to the
                        // relative path.
                        news.thumbnail = IpConfigIns.getConfig()?.m18NewsList + news.thumbnail
                        respondList.add(news)
                    }


                    val newsList = checkDuplicateItem(respondList)

                    latestNewsList.addAll(newsList)

                }
            }, {
                // On error the queue is not rebuilt, so loading moves on to the daily list unless
                // earlier days are still queued.
                getFocusNewsVideoList()
            })
        } else {
            getNewsListData()
        }
    }

    private fun getFocusNewsVideoList() {
        if (latestNewsVideoRequestList.isEmpty()) {
            getNewsListData()
            return
        }
        // Requests run one after another: each completion or error pops the next day, and an empty
        // queue moves on to getNewsListData.
        val wantLoadData = latestNewsVideoRequestList[0]
        latestNewsVideoRequestList.removeAt(0)
        apiManager.getNewsVideoList(wantLoadData, "finance", {
            getFocusNewsVideoList()
        }, {
            // Only header articles whose articleId appears in the response get their video data,
            // taken from the first videoData entry.
            latestNewsList.forEach { newsItem ->
                val newsVideo =
                    it.firstOrNull { newsVideo -> newsItem.articleId == newsVideo.articleId }
                if (newsVideo != null) {
                    NewsHelper.processVideoIpadAndThumbnail(
                        newsItem,
                        newsVideo.videoData[0]
                    )
                }
            }
        }, {
            getFocusNewsVideoList()
        })
    }

    private fun getNewsListData() {
        //這裡會分兩個資料進行呈現,一個是最新要聞,以及當日佔率新聞
        CLog.d("yyr_test", "getNewsListData() currentTime > $currentTime")
        // Completion continues to getNewsVideoList for the same day; an error skips to the
        // previous day through supplementArticle.
        apiManager.getNews(currentTime, keyList[1], pageNo.toString(), {
            getNewsVideoList()
        }, {

            var newsList = checkDuplicateItem(it)

            // Uses the raw response, so the flag still follows the server when every article was
            // already known.
            hasNextPage = it.isNotEmpty() && it.last().hasNextPage

            for (i in newsList.indices) {
                // Video thumbnails are rewritten through getModifyVideoThumbnailPath only when
                // present and non-empty.
                if (newsList[i].video_thumbnail_1 != null && newsList[i].video_thumbnail_1!!.isNotEmpty()) {
                    newsList[i].video_thumbnail_1 = getModifyVideoThumbnailPath(newsList[i].video_thumbnail_1!!)
                }
                newsList[i].thumbnail = IpConfigIns.getConfig()?.m18NewsList + newsList[i].thumbnail
            }

            // Later batches skip the header split and show rows from supplementArticleList
            // instead.
            if (!isFirstPage) {//第一次則加到此list,之後得用supplementArticleList
                for (i in newsList.indices) {
                    dailyList.add(newsList[i])
                    supplementArticleList.add(newsList[i])
                }


                val removeList = ArrayList<NewsList>()
                // Rows already in items are skipped; each shown row is counted, and the loop stops
                // once itemsAdded reaches 20.
                for (codeDailyNews in supplementArticleList) {
                    if (items.contains(codeDailyNews)) {
                        continue
                    } else {
                        items.add(codeDailyNews)
                        removeList.add(codeDailyNews)
                        itemsAdded++
                        if (itemsAdded >= 20) break
                    }
                }
                // Rows not yet shown stay queued for the next batch.
                supplementArticleList.removeAll(removeList)

            } else {
                //第一次dailyNews分為最新焦點新聞以及當日佔率新聞
                //此處讀取第一頁的資料,行數的資料放入焦點新聞,其餘的放入dailyNews
                val tmpList = ArrayList<NewsList>()//暫時放置剩下的dailyNews
                for (i in newsList.indices) {
                    // With a limit of 2 and an empty header, articles 0 and 1 go to the header and
                    // the rest to the daily list; once the header is full, even index 0 goes to
                    // the daily list.
                    if (i < latestNewsLimit && latestNewsList.size < latestNewsLimit) {
                        latestNewsList.add(newsList[i])
                    } else {
                        dailyList.add(newsList[i])
                        tmpList.add(newsList[i])
                    }
                }

                // On an empty list the header row comes first, then every daily article.
                if (items.isEmpty()) {
                    items.add(LatestNewsItemData(latestNewsList))
                    if (dailyList.size > 0) {
                        for (i in dailyList.indices) {
                            items.add(dailyList[i])
                        }
                    }
                } else {
                    // dailyList already holds rows shown for later days, so only this response's
                    // articles are added; for example, 5 shown plus 8 new gives 13 against 8, so
                    // the 8 are appended.
                    if (dailyList.size > tmpList.size) {
                        for (i in tmpList.indices) {
                            items.add(tmpList[i])
                        }
                    } else {
                        for (i in dailyList.indices) {
                            items.add(dailyList[i])
                        }
                    }
                }

            }

            // Flags the first daily article so its row shows the daily section heading.
            if (dailyList.isNotEmpty()) dailyList[0].isFirstDailyNews = true//第一行儲存當日第一項資訊 標記,作為"當日佔率新聞"的顯示

        }, {
            supplementArticle()
        })
    }

    private fun load360Mapping() {
        // Marks an article has360 only when the mapping for currentTime lists its articleId with
        // status "ENABLED"; success and error both end in onDataComplete.
        apiManager.getVideo360Mapping(currentTime, {
            //onComplete
            onDataComplete()
        }, {
            for (i in allList.indices) {
                val video360 = it.firstOrNull { video -> allList[i].articleId == video.articleId }
                if (video360 != null) {
                    if (video360.file360status == "ENABLED") {
                        allList[i].has360 = true
                    }
                }
            }
        }, {
            //onError
            onDataComplete()
        })
    }

    private fun getNewsVideoList() {
        // With fewer than 20 articles in allList, the previous day is loaded through the
        // first-page branch so its articles join the daily rows.
        apiManager.getNewsVideoList(currentTime, "finance", {
            //on complete
            if (allList.size < 20) {
                isFirstPage = true
                supplementArticle()
            } else if (!isFirstPage && itemsAdded < 20) {
                // A load-more batch under 20 rows keeps fetching: the next page if there is one,
                // else page 1 of the previous day.
                if (!hasNextPage) {
                    pageNo = 1
                    supplementArticle()
                } else {
                    pageNo++
                    getNewsListData()
                }
            } else {
                // Enough articles are loaded, so the chain moves to its last step.
                load360Mapping()
            }

        },
            {
                // Video data is applied to every matching article in allList, including header
                // articles.
                allList.forEach { newsItem ->
                    val newsVideo =
                        it.firstOrNull { newsVideo -> newsItem.articleId == newsVideo.articleId }
                    if (newsVideo != null) {
                        NewsHelper.processVideoIpadAndThumbnail(
                            newsItem,
                            newsVideo.videoData[0]
                        )
                    }
                }
            }, {//on error
                // A failed video request still moves on to the previous day.
                supplementArticle()
            })
    }

    /**
     * Builds a path from the first segment of exactly six digits and the last segment:
     * "/img/123456/pic.jpg" gives "/xml/Thumbnail/123456/bigthumbnail/pic.jpg", and with no such
     * segment the year part is empty.
     */
    private fun getModifyVideoThumbnailPath(thumbnailPath: String) : String {
        val splitList: List<String> = thumbnailPath.split("/")
        val year =
            splitList.firstOrNull { s -> Regex("\\d{6}").matches(s) } ?: ""
        val imgName = if (splitList.isNotEmpty()) splitList[splitList.lastIndex] else ""
        return "/xml/Thumbnail/$year/bigthumbnail/$imgName"
    }

    private fun supplementArticle() {


        // Moves currentTime back one day before the limit check, so the check covers the day about
        // to be requested.
        getPreviousDay()

        CLog.d("yyr_test", "supplementArticle() currentTime > $currentTime")

        val infoDate = format.parse(serverTime)!!
        val currentCalDate = format.parse(currentTime)!!

        if (NewsHelper.isWithinLimitDate(infoDate, currentCalDate, landingData.dayLimit.toInt())) {
            // The !! means a landing tag with no "load_more1" entry throws here.
            val event: SiteMapConfig.Overview.Tag.UrchinData = SiteMapIns.findUrchinByAction(
                landingData,
                "load_more1"
            )!!
            AnalyticsHelper.sendUrchin(event)
            getNewsListData() //假如還沒達到最少量這邊就會接著繼續下一個日期的載入
        } else {
            onDataComplete()
        }
    }

    private fun onDataComplete() {
        // On a first load the box is emptied before saving, so only this load's articles remain
        // stored.
        if (isFirstPage) { //第一次點進來會跑
            newsBox.removeAll()
        }
        // Saves every accepted article, including header articles.
        newsBox.put(allList)

        adapter?.setItems(items)
        adapter?.notifyDataSetChanged()
        // Clearing the flag here lets the next bottom-of-list scroll start another batch.
        isLoadingMore = false


        loadAllAds(false) //true代表新聞要聞要廣告
    }
}
