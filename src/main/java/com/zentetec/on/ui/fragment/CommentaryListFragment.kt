/*
 * Shows a two-column list of commentary articles with a full-width block of latest focus news at
 * the top. Loading runs as a chain of requests: server time, then focus news, then video data for
 * each focus-news date, then commentary pages for the current day. When a day runs out, the chain
 * steps back one day at a time until the day limit is reached. The chain and the scroll listener
 * share pageNo, currentTime, allList, items and isLoading, so the refresh path must reset all of
 * them together before restarting with getServerTime.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.ContentCommentaryPagerActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.CommentaryViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsItemData
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsPairProvider
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper
import io.objectbox.Box
import kotlinx.android.synthetic.main.fragment_news.*
import me.drakeet.multitype.Items
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CommentaryListFragment : BaseListFragment() {

    /**
     * Emptied in initView and onRefresh, and filled with the whole of allList each time a
     * commentary download completes.
     */
    private lateinit var commentaryBox: Box<CommentaryList>

    /**
     * Only the element at index 1 is read, as the key passed to the commentary request.
     */
    private lateinit var keyList: List<String>

    /**
     * The adapter's backing list: at most one LatestNewsItemData first, then commentary entries in
     * arrival order.
     */
    private var items: Items = Items()

    private val apiManager: MasterApiManager = MasterApiManager.Factory.create()

    /**
     * Page within the day held in currentTime; reset to 1 whenever the day steps back.
     */
    internal var pageNo = 1

    /**
     * Both are held as yyyyMMdd. serverTime stays fixed as the upper bound for the day limit,
     * while currentTime moves back one day per step.
     */
    internal var serverTime = ""
    internal var currentTime = ""

    /**
     * Every article loaded so far, focus news included, used for deduplication and for pager
     * positions.
     */
    internal var allList = ArrayList<CommentaryList>()

    /**
     * Focus news only; it drives the header item and the video date queue, and is filtered out
     * when checking hasNextPage.
     */
    internal var latestNewsList = ArrayList<NewsList>()

    /**
     * Queue of yyyyMMdd dates taken from the pubDate of each focus news item. The same date can
     * appear more than once.
     */
    private var videoRequestList = ArrayList<String>()

    internal var format = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)

    /**
     * Flips after each commentary item so consecutive entries alternate between the two grid
     * columns.
     */
    private var isLeftItem = true

    /**
     * Set when a request chain starts and cleared only in onDataComplete, so scrolling cannot
     * start a second chain.
     */
    private var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    /**
     * Clears every piece of shared state that the loading chain reads before restarting it, so a
     * refresh behaves like a first load.
     */
    override fun onRefresh() {
        super.onRefresh()
        commentaryBox.removeAll()
        items.clear()
        serverTime = ""
        currentTime = ""
        adapter?.notifyDataSetChanged()
        allList.clear()
        latestNewsList.clear()
        pageNo = 1
        back_to_top_button.scrolledY = 0
        isLeftItem = true
        getServerTime()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tag must be in the arguments under the landingParm key; its landingParm value
        // selects keyList.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        keyList = App.instance.getKey(landingData.landingParm)

        commentaryBox = App.instance.boxStore.boxFor(CommentaryList::class.java)

        initView()
        getServerTime()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the manager's outstanding requests so their callbacks stop once the view is
        // gone.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.logAction(context!!, landingData, "open_main")
    }

    private fun updateLanguage() {
        adapter!!.notifyDataSetChanged()
    }

    private fun initView() {
        items.clear()
        commentaryBox.removeAll()
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        adapter = OpxAdMultiTypeAdapter(activity!!)

        val manager = GridLayoutManager(context, 2)
        // The latest-news block spans both columns and each commentary item spans one, which gives
        // two-per-row cards below a full-width header.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items[position] is LatestNewsItemData) {
                    CLog.d("BaseListFragment", "spanSizeLookup: $position: 2")
                    2
                } else {
                    CLog.d("BaseListFragment", "spanSizeLookup: $position: 1")
                    1
                }
            }
        }
        rList.layoutManager = manager
        rList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastCompletePosition = manager.findLastCompletelyVisibleItemPosition()
                val adapterSize = adapter!!.itemCount - 1
                CLog.d("wtf", "lastCompletePosition($lastCompletePosition), adapterSize($adapterSize)")
                // Fires only when the final adapter item is completely visible and no chain is
                // running.
                if (!isLoading && manager.findLastCompletelyVisibleItemPosition() == adapter!!.itemCount - 1) {
                    // Ignores the focus-news entries so that hasNextPage is read from the last
                    // real commentary item.
                    val savedItems = allList.filter { allItem -> latestNewsList.none { it.articleId == allItem.articleId } }
                    if (savedItems.lastOrNull() != null && savedItems.last().hasNextPage.toBoolean()) {
                        pageNo++
                        loadMore()
                        AnalyticsHelper.logAction(context!!, landingData, "load_more")
                    } else {
                        // No next page: steps back one day and loads it only if still within
                        // dayLimit days of serverTime; otherwise nothing more loads.
                        pageNo = 1
                        getPreviousDay()
                        if (NewsHelper.isWithinLimitDate(format.parse(serverTime)!!, format.parse(currentTime)!!, landingData.dayLimit.toInt())) {
                            loadMore()
                            val urchinData = SiteMapIns.findUrchinByAction(landingData, "load_more1")
                            AnalyticsHelper.sendUrchin(urchinData!!)
                            AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "load_more")
                        }
                    }
                }
            }
        })
        adapter?.run {
            register(LatestNewsItemData::class.java,
                    LatestNewsPairProvider(R.string.news_lasted_news) { articleId: String -> openContentPage(articleId) })
            register(CommentaryList::class.java, CommentaryViewProvider { articleId: String -> openContentPage(articleId) })
        }
        rList.adapter = adapter
        back_to_top_button.initWith(rList)
    }

    /**
     * The position is looked up in allList, which begins with the focus-news entries, so the pager
     * receives the index among all loaded articles together with the total count.
     */
    private fun openContentPage(articleId: String) {
        DimManager.getInstance().articleIdToSet = articleId

        val newsPosition: Int = allList.indexOfFirst { it.articleId == articleId }
        CLog.d("newsPos", newsPosition.toString())
        val intent = Intent(context, ContentCommentaryPagerActivity::class.java)
        intent.putExtra(getString(R.string.landing_data), landingData)
        intent.putExtra("position", newsPosition)
        intent.putExtra("articleId", articleId)
        intent.putExtra("totalPage", allList.size)
        intent.putExtra("isMain", false)
        intent.putExtra("authorName", allList[newsPosition].authorname)
        startActivity(intent)
    }

    /**
     * The first callback continues the chain with getFocusNews, and the third ends it through
     * onDataComplete.
     */
    private fun getServerTime() {
        isLoading = true
        apiManager.getServerTimeStamp({ getFocusNews() }, {
            // A value shaped like yyyyMMddHHmmss keeps only its first eight characters, giving
            // yyyyMMdd for the date format.
            if (it.serverTime != null && it.serverTime.length > 8) {
                serverTime = it.serverTime.substring(0, 8)
                currentTime = serverTime
            }
        }, { onDataComplete() })
    }

    /**
     * Returns only the articles whose articleId is not yet in allList and appends them to allList.
     * Example: allList holds A and B, and A, C arrives, so C is returned and allList becomes A, B,
     * C. Repeats inside currentList are not compared with each other.
     */
    private fun checkDuplicateItem(currentList: ArrayList<CommentaryList>): ArrayList<CommentaryList> {
        val nonDuplicateList = ArrayList<CommentaryList>()
        if (allList.isNotEmpty()) {
            for (i in currentList.indices) {
                val isFound = allList.any { it.articleId == currentList[i].articleId }
                if (!isFound) {
                    nonDuplicateList.add(currentList[i])
                }
            }
        } else {
            nonDuplicateList.addAll(currentList)
        }
        allList.addAll(nonDuplicateList)
        return nonDuplicateList
    }

    /**
     * Requests one page for currentTime. The response callback adds the new items, the completion
     * callback saves allList and ends loading, and the failure callback falls back to the previous
     * day.
     */
    private fun downloadCommentaryData() {
        apiManager.getCommentary(currentTime, keyList[1], pageNo.toString(), {
            commentaryBox.put(allList)
            onDataComplete()
        }, {
            val clList = checkDuplicateItem(it)
            clList.forEachIndexed { index, commentaryList ->
                val path = commentaryList.video_thumbnail_1
                if (path != null && path.isNotEmpty()) {
                    // Rewrites the thumbnail path to its big-thumbnail form, as built in
                    // getModifyVideoThumbnailPath.
                    clList[index].video_thumbnail_1 = getModifyVideoThumbnailPath(path)
                }
            }
            // While fewer than 15 articles are loaded, the previous day is fetched as well. The
            // count includes the focus-news entries.
            if (allList.size < 15) {
                supplementArticle()
            }
            // The header block is added only while items is still empty, so it appears once at the
            // top.
            if (items.isEmpty() && latestNewsList.isNotEmpty()) {
                items.add(LatestNewsItemData(latestNewsList))
            }
            clList.forEach {
                it.isLeftItem = isLeftItem
                items.add(it)
                isLeftItem = !isLeftItem
            }
        }, {
            supplementArticle()
        })
    }

    /**
     * Keeps focus news whose priority is "3" or "4" and prefixes each thumbnail with the
     * configured base. Each item is added to both latestNewsList and allList. On completion the
     * date queue is built; on failure the video step runs on the existing queue.
     */
    private fun getFocusNews() {
        apiManager.getFocusNews({
            videoRequestList = ArrayList()
            latestNewsList.forEach {
                // Removing dashes and keeping eight characters turns a pubDate that starts
                // yyyy-MM-dd into yyyyMMdd.
                videoRequestList.add(it.pubDate.replace("-", "").substring(0, 8))
            }
            getNewsVideoList()
        }, {
            if (it.isNotEmpty()) {
                val priority = listOf("3", "4")
                val newsList: List<NewsList> = it[0].focusNews.filter { news -> priority.contains(news.priority) }
                        .map { news ->
                            val newsListItem = news.toNewsList()
                            newsListItem.thumbnail = IpConfigIns.config?.m18NewsList.toString() + newsListItem.thumbnail
                            return@map newsListItem
                        }
                latestNewsList.addAll(newsList)
                for (d in newsList) {
                    allList.add(CommentaryList(d))
                }
            }
        }, { getNewsVideoList() })
    }

    private fun getNewsVideoList() {
        if (videoRequestList.isEmpty()) {
            downloadCommentaryData()
            return
        }
        // Takes the head of the date queue; completion or failure both go on to the next date,
        // and the commentary download follows once the queue is empty.
        val articleGroup = videoRequestList[0]
        videoRequestList.removeAt(0)
        apiManager.getNewsVideoList(articleGroup, "finance", {
            getNewsVideoList()
        }, { originalVideoData ->
            for (newsListItem in latestNewsList) {
                if (originalVideoData.any { it.articleId == newsListItem.articleId }) {
                    val newsVideoList = originalVideoData.first { it.articleId == newsListItem.articleId }
                    NewsHelper.processVideoIpadAndThumbnail(newsListItem, newsVideoList.videoData[0])
                }
            }
        }, {
            getNewsVideoList()
        })
    }

    /**
     * Keeps the first six-digit path segment and the file name. Example: a/b/123456/c.jpg becomes
     * /xml/Thumbnail/123456/bigthumbnail/c.jpg. With no six-digit segment, the folder part is
     * empty.
     */
    private fun getModifyVideoThumbnailPath(thumbnailPath: String): String {
        val path = thumbnailPath.split("/")
        var dateFolder = ""
        for (part in path) {
            val pattern = Regex("\\d{6}")
            if (pattern.matches(part)) {
                dateFolder = part
                break
            }
        }
        val thumbnailFileName = if (path.isNotEmpty()) path[path.size - 1] else ""
        return "/xml/Thumbnail/$dateFolder/bigthumbnail/$thumbnailFileName"
    }

    /**
     * Steps back one day on page 1, then either downloads that day or, once past dayLimit, ends
     * loading.
     */
    private fun supplementArticle() {
        pageNo = 1
        getPreviousDay()
        if (NewsHelper.isWithinLimitDate(format.parse(serverTime)!!, format.parse(currentTime)!!, landingData.dayLimit.toInt())) {
            val urchinData = SiteMapIns.findUrchinByAction(landingData, "load_more1")
            AnalyticsHelper.sendUrchin(urchinData!!)
            downloadCommentaryData()
        } else {
            onDataComplete()
        }
    }

    /**
     * Shared end of every chain: unlocks the scroll listener, pushes items to the adapter, stops
     * the spinner and tries the ads.
     */
    private fun onDataComplete() {
        isLoading = false
        adapter!!.setItems(items)
        adapter!!.notifyDataSetChanged()
        swipeLayout.isRefreshing = false
        loadAllAds()
    }

    override fun loadAllAds(force: Boolean, loadTranspage: Boolean) {
        // Ads load at most once, and only after at least MIN_RECORD_NUMBER items are shown.
        if (!adsIsLoaded && items.size >= MIN_RECORD_NUMBER) {
            adsIsLoaded = true
            loadMobileLrec()
            loadBottomBanner()
            loadTranspage()
        }
    }

    companion object {

        const val MIN_RECORD_NUMBER = 15
    }

    /**
     * Calendar arithmetic handles month and year boundaries, so the first day of a month steps
     * back to the last day of the previous month.
     */
    @Throws(ParseException::class)
    internal fun getPreviousDay() {
        val c = Calendar.getInstance()
        c.time = format.parse(currentTime)
        c.add(Calendar.DATE, -1) // number of days to add
        currentTime = format.format(c.time)
    }

    /**
     * When user slide to collection view bottom, call again  server to get new data.
     */
    internal fun loadMore() {
        // The lock is set before the request so further scroll events are ignored until
        // onDataComplete runs.
        isLoading = true
        downloadCommentaryData()
    }
}
