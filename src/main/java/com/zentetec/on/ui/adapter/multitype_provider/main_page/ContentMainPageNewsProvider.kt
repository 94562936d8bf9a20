/*
 * Builds the main-page news section row, with a horizontal list of news cards and a "more" link.
 * When a row is bound with news already on its item, the holder renders it straight away.
 * Otherwise requestNews fetches focus news into the item, queues one date key per article and
 * calls getNewsVideoList, which works through that queue one request at a time, attaching video
 * data before it finally calls setData. The apiManager and the queue are fields of the provider,
 * so every row bound by it shares them. The holder keeps the shown NewsList entries so that card
 * clicks can hand the whole list to NewsContentActivity.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.LinearDividerItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNews
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNewsItem
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNewsPairItem
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ContentMainPageNewsProvider : ItemViewBinder<ContentMainPageNews, ContentMainPageNewsProvider.ViewHolder>() {
    /**
     * Replaced with a new manager on every requestNews call, and getNewsVideoList reads this field
     * for each queued date, so it uses whichever manager was created last.
     */
    private var apiManager: MasterApiManager? = null
    /**
     * A FIFO queue of yyyyMMdd keys, consumed from index 0. It belongs to the provider, not to a
     * row, and each finished focus-news request replaces it.
     */
    private var videoRequestList = ArrayList<String>()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_main_page, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageNews) {
        // A null or empty list causes a network load, so a row whose earlier request returned
        // nothing requests again each time it is bound.
        if (item.newList != null && item.newList!!.size > 0) {
            holder.setData(item)
        } else {
            loadData(holder, item)
        }

        holder.moreContainer.setOnClickListener {
            val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
            // Passes the sitemap tag with ID 201, the same tag that card clicks pass to
            // NewsContentActivity.
            intent.putExtra(holder.itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(201))
            holder.itemView.context.startActivity(intent)
        }
    }

    private fun loadData(holder: ViewHolder, item: ContentMainPageNews) {
        requestNews(item.crtServerTime, item, holder)
    }

    private fun requestNews(datetime: String, item: ContentMainPageNews, holder: ViewHolder) {
        CLog.d("yyr_debug", "ContentMainPageNewsProvider || requestNews(...) previousDatetime >> $datetime")
        apiManager = MasterApiManager.create()
        // The next callback fills item.newList. The complete callback then queues one yyyyMMdd key
        // per news item. Each key is the first 8 characters of pubDate with the dashes removed, so
        // "yyyy-MM-dd HH:mm" becomes "yyyyMMdd". The error callback binds whatever list the item
        // already holds; a later bind of an empty row requests again.
        apiManager?.let { apiManager ->
            apiManager.getFocusNews(
                complete = {
                    videoRequestList =
                        ArrayList(item.newList.orEmpty().map { news ->
                            news.pubDate.replace("-", "").substring(0, 8)
                        })
                    getNewsVideoList(item, holder)
                },
                next = { serverData ->
                    if (serverData.isNotEmpty()) {
                        // Priority is compared as a string, so only focus news whose priority is
                        // exactly "1" or "2" are kept, and they stay in server order.
                        val allowedPriorities = listOf("1", "2")
                        val newsLists = ArrayList<NewsList>()
                        // Only the first element of the server data is read.
                        serverData[0].focusNews.filter {
                            (it.priority in allowedPriorities)
                        }.map { focusNew ->
                            newsLists.add(focusNew.toNewsList())
                        }
                        // Assigned only when the server data is non-empty. An empty response keeps
                        // whatever list the item already had.
                        item.newList = newsLists
                    }
                },
                error = {
                    holder.setData(item)
                })
        }
    }

    private fun getNewsVideoList(item: ContentMainPageNews, holder: ViewHolder) {
        // Stops without rendering. This happens when no list was ever assigned, since the queue
        // built from orEmpty() is then empty too.
        if (item.newList == null) {
            return
        }
        // An empty queue means every date has been handled, so this is the single point where the
        // fetched list gets rendered.
        if (videoRequestList.isNullOrEmpty()) {
            holder.setData(item)
            return
        }
        // Each article queues its own key, so two articles from the same day cause two requests
        // for that date.
        val newsDate = videoRequestList[0]
        videoRequestList.removeAt(0)
        // 依日期逐一請求影片清單，全部取完後才刷新畫面
        apiManager?.getNewsVideoList(newsDate, "finance",
            complete = {
                getNewsVideoList(item, holder)
            },
            next = { videoLists ->
                if (null != item.newList) {
                    // Each article is matched by articleId against this date's results. The first
                    // videoData entry of a match is handed to NewsHelper to fill the article's
                    // video and thumbnail fields.
                    item.newList!!.forEach { newsList ->
                        videoLists.find {
                            it.articleId == newsList.articleId
                        }?.let { calatysList ->
                            NewsHelper.processVideoIpadAndThumbnail(newsList, calatysList.videoData[0])
                        }
                    }
                }
            },
            error = {
                getNewsVideoList(item, holder)
            })
    }

    /**
     * Parses a yyyyMMdd string and steps back one calendar day, so the first of a month gives the
     * last day of the previous month. Calendar handles the month and year rollover.
     */
    private fun getPreviousDay(datetime: String): String {
        CLog.d("yyr_debug", "ContentMainPageNewsProvider || getPreviousDay(.)")
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
        val myDate = sdf.parse(datetime)
        cal.time = myDate
        cal.add(Calendar.DAY_OF_MONTH, -1)
        return (sdf.format(cal.time))
    }

    /**
     * Both strings are parsed to midnight. The cutoff is serverTime minus (daysLimit − 1) days,
     * and the check is strictly after it. With daysLimit "3" and server day D, the cutoff is D−2:
     * a current of D−2 gives false, and D−1 or D give true. A non-numeric daysLimit makes parseInt
     * throw.
     */
    private fun checkDatetimeIfValid(serverTime: String, current: String, daysLimit: String): Boolean {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
        val serverDate = sdf.parse(serverTime)
        val currentDate = sdf.parse(current)

        val cal = Calendar.getInstance()
        cal.time = serverDate
        cal.add(Calendar.DAY_OF_YEAR, -(Integer.parseInt(daysLimit) - 1))

        return currentDate.after(cal.time)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtSectionName: CusTranslateTextView = view.findViewById(R.id.txtSectionName)
        var btnMore: CusTranslateTextView = view.findViewById(R.id.btnMore)
        var moreContainer: LinearLayout = itemView.findViewById(R.id.moreContainer)
        /**
         * Holds exactly the NewsList entries shown, in display order, so a click position indexes
         * straight into it. It is cleared and refilled on each setData.
         */
        var jsonArray = ArrayList<NewsList>()
        var recyclerView: RecyclerView
        var adapter: MultiTypeAdapter

        init {
            txtSectionName.text = view.context.resources.getString(R.string.main_page_news)
            btnMore.text = view.context.resources.getString(R.string.main_page_more)

            recyclerView = view.findViewById<RecyclerView>(R.id.itemMainPageRecyclerView)!!

            adapter = MultiTypeAdapter().also {
                // The whole shown list goes to NewsContentActivity as JSON, together with the
                // tapped position and the list size, while DimManager records the tapped article's
                // id.
                it.register(ContentMainPageNewsItem::class.java, ContentMainPageNewsItemProvider({ position ->
                    DimManager.getInstance().articleIdToSet = jsonArray[position].articleId
                    val listJson: String = Gson().toJson(jsonArray)
                    val intent = Intent(itemView.context, NewsContentActivity::class.java)
                    intent.putExtra("configItemData", SiteMapIns.findTagByID(201))
                    intent.putExtra("menuTitle", SiteMapIns.findTagByID(201)?.title)
                    intent.putExtra("jsonString", listJson)
                    intent.putExtra("position", position)
                    intent.putExtra("totalPage", jsonArray.size)
                    intent.putExtra("type", "news")
                    intent.putExtra("isMain", true)
                    itemView.context.startActivity(intent)
                }))
                // Uses the same handler as single cards. The position reported by the pair
                // provider indexes jsonArray in the same way, and the pair's two entries sit at 0
                // and 1.
                it.register(ContentMainPageNewsPairItem::class.java, ContentMainPageNewsPairItemProvider({ position ->
                    DimManager.getInstance().articleIdToSet = jsonArray[position].articleId
                    val listJson: String = Gson().toJson(jsonArray)
                    val intent = Intent(itemView.context, NewsContentActivity::class.java)
                    intent.putExtra("configItemData", SiteMapIns.findTagByID(201))
                    intent.putExtra("menuTitle", SiteMapIns.findTagByID(201)?.title)
                    intent.putExtra("jsonString", listJson)
                    intent.putExtra("position", position)
                    intent.putExtra("totalPage", jsonArray.size)
                    intent.putExtra("type", "news")
                    intent.putExtra("isMain", true)
                    itemView.context.startActivity(intent)
                }))
            }

            val manager = LinearLayoutManager(itemView.context)
            // Horizontal, so the cards scroll sideways inside the vertical main page.
            manager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = manager

            val dividerDrawable = ContextCompat.getDrawable(view.context, R.drawable.divider_white_5dp)
            recyclerView.addItemDecoration(LinearDividerItemDecoration(dividerDrawable))

            recyclerView.adapter = adapter
        }

        fun setData(item: ContentMainPageNews) {
            // The section texts are set again on every bind, as well as in init.
            txtSectionName.text = txtSectionName.context.resources.getString(R.string.main_page_news)
            btnMore.text = btnMore.context.resources.getString(R.string.main_page_more)

            // A null list leaves the holder's previous cards and jsonArray untouched.
            if (item.newList != null) {
                // Cleared so that a recycled holder does not mix in the news of a row it showed
                // earlier.
                jsonArray.clear()
                val items = Items()
                // Takes the smaller of maxNum and the list size: maxNum 5 with 3 news gives 3, and
                // maxNum 2 with 4 news gives 2, which takes the pair branch.
                val targetSize = if (item.maxNum <= item.newList!!.size) item.maxNum else item.newList!!.size
                if (targetSize == 2) {
                    val pairs = ArrayList<Any>()
                    for (x in 0 until targetSize) {
                        // 只有video_ipad非空時才可播放影片
                        val videoCheck = null != item.newList!![x].video_ipad && item.newList!![x].video_ipad!!.isNotEmpty()
                        pairs.add(ContentMainPageNewsItem(item.newList!![x].title, item.newList!![x].thumbnail, videoCheck, item.newList!![x].articleId, item.newList!![x].has360))
                        jsonArray.add(item.newList!![x])
                    }
                    // Exactly two news become one combined pair row instead of two separate cards.
                    items.add(ContentMainPageNewsPairItem(pairs[0] as ContentMainPageNewsItem, pairs[1] as ContentMainPageNewsItem))
                } else {
                    for (x in 0 until targetSize) {
                        // 只有video_ipad非空時才可播放影片
                        val videoCheck = null != item.newList!![x].video_ipad && item.newList!![x].video_ipad!!.isNotEmpty()
                        items.add(ContentMainPageNewsItem(item.newList!![x].title, item.newList!![x].thumbnail, videoCheck, item.newList!![x].articleId, item.newList!![x].has360))
                        jsonArray.add(item.newList!![x])
                    }
                }
                // Swaps in the whole item list and redraws everything, because the number and kind
                // of rows can change between binds.
                adapter.items = items
                adapter.notifyDataSetChanged()
            }
        }
    }
}
