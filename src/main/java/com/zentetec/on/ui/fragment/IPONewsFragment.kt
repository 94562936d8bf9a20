/*
 * Shows a paged, date-limited list of IPO news articles, where each article list request waits for
 * a server timestamp. getServerTime leads to getIPONewsList, which filters each page through
 * checkDuplicateItem into allList and the row list items. While fewer than 20 articles are loaded
 * and more exist, supplementArticle fetches further pages; after that, loadArticleAllVideo and
 * load360Mapping enrich the articles and onDataComplete renders them. The paging flags, pageNo and
 * the article lists are shared by all these steps and reset together on refresh.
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
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.DailyNewsProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsItemData
import com.zentetec.on.ui.adapter.multitype_provider.NewsProvider.LatestNewsPairProvider
import com.zentetec.on.utilities.NewsHelper
import io.objectbox.Box
import kotlinx.android.synthetic.main.fragment_ipo_news.*
import me.drakeet.multitype.Items
import java.text.SimpleDateFormat
import java.util.Locale

class IPONewsFragment : BaseListFragment() {
	/**
	 * Fixed event id sent with every list request.
	 */
	private val eventID = "event_4028810746381ccb014647de13ad6139"
	private lateinit var newsBox: Box<NewsList>
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_ipo_news, container, false)
	}

	/**
	 * Set while a scroll-triggered load is in flight so repeated scroll events start no second
	 * request; onDataComplete clears it.
	 */
	private var isUpdated = false

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The fragment must be given its Tag under the landingParm key; missing arguments throw
		// here.
		landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
		newsBox = App.instance.boxStore.boxFor(NewsList::class.java)
		initView()
		getServerTime()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		apiManager.dispose()
	}

	/**
	 * Resets every paging flag, list and cached timestamp, then restarts from getServerTime, so
	 * page 1 is filtered against a fresh server date.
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

	override fun onResume() {
		super.onResume()
		updateLanguage()
		AnalyticsHelper.logAction(context!!, landingData, "open_main")
	}
	/**
	 * Rebinding all rows lets visible text pick up the current language on resume.
	 */
	private fun updateLanguage() {
		adapter?.notifyDataSetChanged()
	}
	private fun initView() {
		dateFolderSet = HashSet()
		swipeLayout.isRefreshing = true
		swipeLayout.isEnabled = true
		swipeLayout.setOnRefreshListener(this)
		// Emptied at start so the box only ever holds what onDataComplete stores from allList.
		newsBox.removeAll()
		adapter = OpxAdMultiTypeAdapter(activity!!)
		val manager = LinearLayoutManager(context)
		rList.layoutManager = manager
		rList.adapter = adapter
		latestMainProvider = LatestNewsPairProvider {
			openContentPage(it)
		}
		adapter?.register(LatestNewsItemData::class.java, latestMainProvider)
		adapter?.register(NewsList::class.java, DailyNewsProvider {
			openContentPage(it)
		})
		rList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				val lastVisibleItem = manager.findLastCompletelyVisibleItemPosition()
				// Loads the next page only when the last row is fully visible, the newest article
				// reports hasNextPage, checkDuplicateItem has not stopped paging, and no load is
				// pending.
				if (lastVisibleItem == ((adapter?.itemCount
						?: 0) - 1) && !allList.isNullOrEmpty() && allList.last().hasNextPage && hasLoadMore && !isUpdated) {
					isUpdated = true
					// Incremented before the request; the error callback undoes it.
					this@IPONewsFragment.pageNo++
					AnalyticsHelper.logAction(context!!, landingData, "load_more")
					loadMore()
				}
			}
		})
		back_to_top_button.initWith(rList)
	}

	internal fun loadMore() {
		isFirstPage = false
		getIPONewsList()
	}

	internal var pageNo = 1
	private var serverTime: String = ""
	private var currentTime: String = ""
	private fun getServerTime() {
		// The first callback runs after the time response, the second handles it, and the third
		// stops the spinner on error. The list is only fetched once a time request completes.
		apiManager.getServerTimeStamp({ getIPONewsList() },
			{
				val time = it.serverTime
				// Keeps the first eight characters as the yyyyMMdd date read by format; a null or
				// short value leaves serverTime unchanged.
				if (time != null && time.length > 8) {
					serverTime = time.substring(0, 8)
					currentTime = serverTime
				}
			},
			{ swipeLayout.isRefreshing = false })
	}

	private val items = Items()
	private fun getIPONewsList() {

		apiManager.getIPONewsList(eventID, pageNo.toString(), {
			// For example, if the first page leaves 12 articles in allList with a next page, 12 <
			// 20, so supplementArticle fetches more until 20 are loaded or paging ends.
			if (allList.isNotEmpty() && allList.size < 20 && allList[allList.lastIndex].hasNextPage && hasLoadMore) {
				if (latestNewsList.size == 10) isFirstPage = false
				supplementArticle()
			} else {
				loadArticleAllVideo()
			}
		}, {
			it.forEach {
				// Date folders come from every fetched article, including ones filtered out below,
				// and are used for the video lookups.
				dateFolderSet!!.add(CusDate().getDateFolder(it.pubDate))
			}
			val data = checkDuplicateItem(it)
			// With an empty latestNewsList, rows 0 and 1 become the top pair and the rest go to
			// the daily list. A page of only two items keeps isFirstPage true, so the next page
			// also lands here and goes wholly to daily rows.
			if (isFirstPage) {
				val dailyDataList = arrayListOf<NewsList>()
				data.forEachIndexed { index, newsList ->
					if (index < 2 && latestNewsList.size < 2) {
						// top news holds at most two items, the rest go to the daily list
						latestNewsList.add(newsList)
					} else {
						isFirstPage = false
						daliyList.add(newsList)
						dailyDataList.add(newsList)
					}
				}

				// On the first build the header row wrapping latestNewsList comes first, followed
				// by every daily row.
				if (items.isNullOrEmpty()) {
					items.add(LatestNewsItemData(latestNewsList))
					if (daliyList.size > 0) {
						for (item in daliyList) {
							items.add(item)
						}
					}
				} else {
					// Once daliyList holds earlier rows, only this page's new rows are appended;
					// otherwise both lists hold the same rows and daliyList is added.
					if (daliyList.size > dailyDataList.size) {
						for (item in dailyDataList) {
							items.add(item)
						}
					} else {
						for (item in daliyList) {
							items.add(item)
						}
					}
				}

				if (!daliyList.isNullOrEmpty()) {
					// Marks the first daily row so its provider can render it differently.
					daliyList[0].isFirstDailyNews = true
				}

			} else {
				// Later pages bypass the top pair and append every accepted article as a daily
				// row.
				val dailyDataList = arrayListOf<NewsList>()
				data.forEach { item ->
					daliyList.add(item)
					dailyDataList.add(item)
				}
				dailyDataList.forEach {
					items.add(it)
				}
			}
		}, {
			// The rows loaded so far are shown; the failed page is asked for again by the next scroll
			// or pull to refresh.
			pageNo--
			onDataComplete()
		})
	}

	private fun loadArticleAllVideo() {
		if (dateFolderSet != null) {
			// Video data is matched to articles by articleId, and the first videoData entry is
			// applied. Both completion and error continue to load360Mapping, so a video failure
			// never blocks rendering.
			apiManager.getNewsVideoListWithFlatMap(dateFolderSet!!, "finance", {
				load360Mapping()
			}, {
				allList.forEach { newsList ->
					val video = it.find { news -> news.articleId == newsList.articleId }
					if (video != null) {
						NewsHelper.processVideoIpadAndThumbnail(newsList, video.videoData[0])
					}
				}
			}, {
				load360Mapping()
			})
		} else {
			load360Mapping()
		}
	}

	private fun load360Mapping() {
		// dateFolderSet is non-null here because initView creates it; only a status of ENABLED
		// sets has360.
		apiManager.getVideo360MappingWithFlatMap(dateFolderSet!!, {
			onDataComplete()
		}, {
			for (i in allList.indices) {
				val mapping = it.find { video -> allList[i].articleId == video.articleId }
				if (mapping != null && mapping.file360status == "ENABLED") {
					allList[i].has360 = true
				}
			}
		}, {
			onDataComplete()
		})
	}

	private fun supplementArticle() {
		// Checks the same hasNextPage condition again, bumps the page, sends the load_more1
		// tracking event and loops back into getIPONewsList.
		if (allList[allList.lastIndex].hasNextPage) {
			this@IPONewsFragment.pageNo++
			val urchin = SiteMapIns.findUrchinByAction(landingData, "load_more1")!!
			AnalyticsHelper.sendUrchin(urchin)
			getIPONewsList()
		} else {
			loadArticleAllVideo()
		}
	}

	/**
	 * Final step of every load. It persists allList to the box, hands the row list to the adapter
	 * and stops the spinner; ads load only while adsIsLoaded is false.
	 */
	private fun onDataComplete() {
		isUpdated = false
		newsBox.put(allList)
		adapter?.items = items
		adapter?.notifyDataSetChanged()
		swipeLayout.isRefreshing = false
		if (!adsIsLoaded) {
			adsIsLoaded = true
			loadMobileLrec()
			loadBottomBanner()
			loadTranspage()
		}
	}

	private var dateFolderSet: HashSet<String>? = null

	private val apiManager = MasterApiManager.create()
	private val daliyList = arrayListOf<NewsList>()
	private val latestNewsList = arrayListOf<NewsList>()
	internal val allList = arrayListOf<NewsList>()
	private var isFirstPage = true
	/**
	 * format reads the eight-digit serverTime, and pubDatFormat reads each article's pubDate.
	 */
	private val format = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
	private val pubDatFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
	internal var hasLoadMore = true
	private lateinit var latestMainProvider: LatestNewsPairProvider
	/**
	 * Scans the page in order and keeps articles within dayLimit days of the server date. The
	 * first older article stops the scan and sets hasLoadMore false, so no more pages load. When
	 * allList already has entries, articles whose id is already there are skipped without
	 * stopping. For example, if the third of five new items is too old, two are kept. Kept items
	 * are appended to allList and returned.
	 */
	private fun checkDuplicateItem(currentList: ArrayList<NewsList>): ArrayList<NewsList> {
		val dateLimiteCurrentList = arrayListOf<NewsList>()
		if (allList.isNullOrEmpty()) {
			for (item in currentList) {
				if (NewsHelper.isWithinLimitDate(format.parse(serverTime), pubDatFormat.parse(item.pubDate), (landingData.dayLimit).toInt())) {
					dateLimiteCurrentList.add(item)
				} else {
					hasLoadMore = false
					break
				}
			}
		} else {
			for (index in 0 until currentList.size) {
				if (allList.none { it.articleId == currentList[index].articleId }) {
					if (NewsHelper.isWithinLimitDate(format.parse(serverTime), pubDatFormat.parse(currentList[index].pubDate), (landingData.dayLimit).toInt())) {
						dateLimiteCurrentList.add(currentList[index])
					} else {
						hasLoadMore = false
						break
					}
				}
			}
		}
		allList.addAll(dateLimiteCurrentList)
		return dateLimiteCurrentList
	}

	private fun openContentPage(articleId: String) {
		// The position is the article's index in allList, or -1 if absent; totalPage is the number
		// of articles loaded so far.
		val newsPos = allList.indexOfFirst { it.articleId == articleId }
		CLog.d("newsPos",newsPos.toString())
		val intent = Intent(context, NewsContentActivity::class.java)
		intent.putExtra(getString(R.string.landing_data), landingData)
		intent.putExtra("menuTitle", landingData.title)
		intent.putExtra("position", newsPos)
		intent.putExtra("articleId", articleId)
		intent.putExtra("totalPage", allList.size)
		intent.putExtra("type", "news")
		intent.putExtra("isMain", false)
		startActivity(intent)
	}
}
