/*
 * Shows a pull-to-refresh list of news articles for one section. Articles fetched for keyList[1]
 * are de-duplicated into allList, the first ten become a single header row and the rest follow as
 * separate rows. A second request, started from a callback of the first, attaches video thumbnails
 * and URLs to matching articles. The list is then saved to the ObjectBox box and handed to the
 * adapter. allList is shared state: it feeds the rows, the stored copy and the position sent when
 * an article is opened.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.CusOdnListData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.OdnNewsLisData
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsItemData
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.OdnDailyNewsProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.OdnLatestNewsItemData
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.OdnLatestNewsMainProvider
import io.objectbox.Box
import kotlinx.android.synthetic.main.fragment_news.*
import me.drakeet.multitype.Items

class OdnNewsListFragment : BaseListFragment() {

    /**
     * Adapter rows: one OdnLatestNewsItemData header followed by each daily CusOdnListData entry.
     */
    private val items = Items()
    private val dailyList = ArrayList<CusOdnListData>()
    private val latestNewsList = ArrayList<CusOdnListData>()
    /**
     * Every unique article in arrival order; its indices are the positions passed to
     * NewsContentActivity.
     */
    private val allList = ArrayList<CusOdnListData>()
    private var latestNewsItem: LatestNewsItemData? = null
    private var isFirstPage = true
    private val apiManager = MasterApiManager.create()
    private lateinit var keyList: List<String>
    private lateinit var odnBox: Box<CusOdnListData>
    /**
     * Modification time from the latest response, copied into each CusOdnListData built
     * afterwards.
     */
    private var modTime = ""

    override fun onRefresh() {
        super.onRefresh()
        // Every list must be emptied before refetching, or checkDuplicateItem would drop each
        // returning article as already seen and the header and daily lists would grow on every
        // refresh.
        items.clear()
        allList.clear()
        adapter?.notifyDataSetChanged()
        dailyList.clear()
        latestNewsList.clear()
        odnBox.removeAll()
        getNewsList()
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
        // Throws if the fragment was created without arguments.
        landingData = arguments!!.getSerializable(this.getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        keyList = App.instance.getKey(landingData.landingParm)
        // keyList and odnBox are lateinit and must be set here before getNewsList, which reads
        // both immediately.
        odnBox = App.instance.boxStore.boxFor(CusOdnListData::class.java)
        initView()
        getNewsList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Logged on every resume, not just the first open.
        AnalyticsHelper.logAction(context!!, landingData, "open_main")
    }

    /**
     * Only redraws the current rows; no data is reloaded.
     */
    private fun updateLanguage() = adapter?.notifyDataSetChanged()

    private fun initView() {
        swipeLayout.apply {
            // Shows the spinner for the initial load; it is turned off in loadOdnVideoList's
            // showList or in the error callback of getNewsList.
            isRefreshing = true
            isEnabled = true
            setOnRefreshListener(this@OdnNewsListFragment)
        }
        adapter = OpxAdMultiTypeAdapter(activity!!)
        rList.apply {
            this.layoutManager = LinearLayoutManager(this@OdnNewsListFragment.context)
            adapter = this@OdnNewsListFragment.adapter
        }.also {
            // Both row types report the tapped article id to openContentPage.
            adapter?.let { mAdapter ->
                mAdapter.register(OdnLatestNewsItemData::class.java,
                    OdnLatestNewsMainProvider {
                        openContentPage(it)
                    })
                mAdapter.register(CusOdnListData::class.java,
                    OdnDailyNewsProvider {
                    openContentPage(it)
                })
            }
        }
    }

    /**
     * Returns only articles whose id is not already in allList and appends them to allList. For
     * example, with A and B stored and a response of A and C, only C is added. When allList is
     * empty, everything is taken, including repeats within the response.
     */
    private fun checkDuplicateItem(currentList: List<OdnNewsLisData.ARTICLES.ARTICLE>) = ArrayList<CusOdnListData>().apply {
        when {
            allList.isNotEmpty() -> currentList.forEach { curList ->
                if (allList.none { all -> all.articleId == curList.aRTICLEID }) {
                    add(CusOdnListData(curList, modTime))
                }
            }
            else -> {
                currentList.forEach { item ->
                    add(CusOdnListData(item, modTime))
                }
            }
        }
    }.also {
        allList.addAll(it)
    }

    private fun getNewsList() {
        odnBox.removeAll()
        // The first callback chains to loadOdnVideoList, the second splits the parsed articles and
        // the third stops the spinner.
        apiManager.getOdnNewsList(keyList[1],
            {
                loadOdnVideoList()
            },
            {
                modTime = it.aRTICLES.mODTIME
                checkDuplicateItem(it.aRTICLES.aRTICLE)
                if (isFirstPage) {
                    // Splits the whole allList, not just new entries: with 25 articles, indices 0
                    // to 9 go to latestNewsList and 10 to 24 to dailyList.
                    allList.forEachIndexed { index, odnNewsLisData ->
                        if (index < 10) latestNewsList.add(odnNewsLisData) else dailyList.add(odnNewsLisData)
                    }
                } else {
                    allList.forEach { odnNewsLisData ->
                        dailyList.add(odnNewsLisData)
                    }
                }

                items.add(OdnLatestNewsItemData(latestNewsList))
                if (dailyList.size > 0) dailyList.forEach {
                    items.add(it)
                }
                // The flag is set after the row was added, which still works because items holds
                // the same object.
                if (dailyList.isNotEmpty()) dailyList[0].isFirstDailyNews = true
            },
            { swipeLayout.isRefreshing = false })
    }

    private fun loadOdnVideoList() {
        // Persists the merged list and only then hands items to the adapter and stops the spinner
        // started in initView; when the video list fails, the news shows without videos.
        val showList = {
            odnBox.put(allList)
            onDataComplete()
            swipeLayout.isRefreshing = false
        }
        apiManager.getOdnVideoList(
            showList,
            {
            // For each article, the first video entry with the same id supplies its thumbnail and
            // first video URL; articles without a match keep their fields unset.
            allList.forEachIndexed { index, _ ->
                val newsVid = it.newsUrlList.news.find { n ->
                    n.articleID == allList[index].articleId
                }
                newsVid?.let { n ->
                    CLog.d("articleId", "videoId : ${n.articleID}")
                    allList[index].videoThumbnail = getModifyVideoThumbnailPathODN(n.thumbnail)
                    allList[index].videoPath = n.videoUrl[0].content
                }
            }
        }, showList)
    }

    // Builds the big thumbnail path from the six-digit folder and the file name of the given path.
    private fun getModifyVideoThumbnailPathODN(thumbnailPath: String): String {
        val splitPath = thumbnailPath.split("/")
        val dateString =
            splitPath.find { Regex("\\d{6}").matches(it) } ?: ""
        // For example, "x/123456/pic.jpg" gives "tv/xml/Thumbnail/123456/bigthumbnail/pic.jpg".
        // Without a six-digit segment, the folder part is empty.
        val suffix = if (splitPath.isNotEmpty()) splitPath.last() else ""
        return "tv/xml/Thumbnail/$dateString/bigthumbnail/$suffix"
    }

    private fun onDataComplete() {
        adapter?.let {
            // Rows reach the adapter only here, so nothing built in getNewsList is shown before
            // this call.
            it.items = items
            it.notifyDataSetChanged()
        }
        loadAllAds()
    }

    private fun openContentPage(articleId: String) {
        // Is -1 when the id is not in allList.
        val newsPos = allList.indexOfFirst { it.articleId == articleId }
        CLog.d("newsPos", newsPos.toString())

        val intent = Intent(context, NewsContentActivity::class.java)
        intent.putExtra(this.getString(R.string.landing_data), landingData)
        intent.putExtra("position", newsPos)
        intent.putExtra("menuTitle", landingData.title)
        // The total article count is sent with the position so the content screen knows how many
        // pages there are.
        intent.putExtra("totalPage", allList.size)
        intent.putExtra("type", "odn")
        intent.putExtra("section", keyList[1])
        intent.putExtra("isMain", false)
        startActivity(intent)
    }
}
