/*
 * Shows the main-page commentary section: each ContentMainPageCommentary is bound to a holder with
 * a two-column grid of commentary entries. When the item has no commentaries yet, they are fetched
 * one day at a time, going back from crtServerTime, until at least four are gathered or the day
 * limit of site-map tag 303 is reached. loadingHolders links each item whose fetch is still
 * running to the holder that last bound it, and showResult fills that holder only if it still
 * shows the item. Tapping an entry opens a pager over the shown list, and the "more" area opens
 * Layer2Activity.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.ContentCommentaryPagerActivity
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.customComponent.GridDividerItemDecoration
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageCommentary
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageCommentaryItem
import com.zentetec.on.utilities.DimManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.IdentityHashMap
import java.util.Locale

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ContentMainPageCommentaryProvider : ItemViewBinder<ContentMainPageCommentary, ContentMainPageCommentaryProvider.ViewHolder>() {

    /**
     * Keyed by reference, so equal but distinct item objects get separate entries. An entry exists
     * only while that item's fetch chain is running.
     */
    private val loadingHolders = IdentityHashMap<ContentMainPageCommentary, ViewHolder>()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_main_page, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageCommentary) {
        holder.boundItem = item
        // A fetch is already running for this item, so its entry is moved to this newly bound
        // holder; the result then reaches the view currently showing the item.
        if (loadingHolders.containsKey(item)) loadingHolders[item] = holder
        if (item.commentaryList != null && item.commentaryList!!.size > 0) {
            holder.setData(item)
        } else if (!loadingHolders.containsKey(item)) {
            loadingHolders[item] = holder
            loadData(holder, item)
        }

        holder.moreContainer.setOnClickListener {
            val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
            intent.putExtra(holder.itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(303))
            holder.itemView.context.startActivity(intent)
        }
    }

    private fun loadData(holder: ViewHolder, item: ContentMainPageCommentary) {
        requestCommentary(item.crtServerTime, item, holder)
    }

    /**
     * Each call asks for one date's commentaries. The second callback appends what it receives to
     * item.commentaryList; the first and third both dispose the manager and go on to
     * supplementArticle. If create() returns null, the chain stops here and the item's entry stays
     * in loadingHolders.
     */
    private fun requestCommentary(datetime: String, item: ContentMainPageCommentary, holder: ViewHolder) {
        val manager = MasterApiManager.create()

        if (manager != null) {
            manager?.getCommentary(datetime, "mktcomm", "1", {
                manager?.dispose()

                supplementArticle(datetime, item, holder)
            }, {
                val tempArray = arrayListOf<CommentaryList>()
                if (item.commentaryList != null) tempArray.addAll(item.commentaryList!!)
                tempArray.addAll(it)

                item.commentaryList = tempArray
            }, {
                manager?.dispose()

                supplementArticle(datetime, item, holder)
            })
        }
    }

    private fun supplementArticle(datetime: String, item: ContentMainPageCommentary, holder: ViewHolder) {
        // Stops as soon as four or more commentaries have piled up across all the dates fetched so
        // far.
        if (item.commentaryList != null && item.commentaryList!!.size >= 4) {
            showResult(item)
        } else {
            val previousDay = getPreviousDay(datetime)

            CLog.d("yyr_debug", "ContentMainPageCommentaryProvider || loadData(..) previousDatetime >> $previousDay")

            val configItemData = SiteMapIns.findTagByID(303)

            // dayLimit is a numeric string from tag 303; the non-null assertion throws if the tag
            // or its limit is absent.
            val dayLimit = configItemData?.dayLimit!!
            // The window is measured from the item's original crtServerTime, not from the date
            // just fetched, so it stays fixed as the chain walks back.
            val isValid = checkDatetimeIfValid(item.crtServerTime, previousDay, dayLimit)

            if (isValid) {
                requestCommentary(previousDay, item, holder)
            } else {
                showResult(item)
            }
        }
    }

    private fun showResult(item: ContentMainPageCommentary) {
        val target = loadingHolders.remove(item)
        // The identity check skips a holder that has since been rebound to another item; the entry
        // is removed either way.
        if (target != null && target.boundItem === item) target.setData(item)
    }

    private fun getPreviousDay(datetime: String): String {
        CLog.d("yyr_debug", "ContentMainPageCommentaryProvider || getPreviousDay(.) datetime >> $datetime")

        // 取得目前時間的Calendar實例
        val calCrtServerTime = Calendar.getInstance()
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)

        calCrtServerTime.time = simpleDateFormat.parse(datetime)
        // Calendar handles month and year rollover, so the first of a month becomes the last day
        // of the previous month.
        calCrtServerTime.add(Calendar.DATE, -1)

        return  simpleDateFormat.format(calCrtServerTime.time)
    }

    private fun checkDatetimeIfValid(serverTime: String, current: String, daysLimit: String): Boolean {
        val simpleServerTimeFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
        val dateServerTime = simpleServerTimeFormat.parse(serverTime)

        val simpleCurrentFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
        val dateCurrent = simpleCurrentFormat.parse(current)

        val calServerTime = Calendar.getInstance()
        calServerTime.time = dateServerTime

        // With server day D and limit "3", the bound becomes D−2. D−1 is after it, so D−1 is
        // fetched; D−2 is not strictly after it, so the chain stops. Limit "1" fetches only D.
        calServerTime.add(Calendar.DAY_OF_YEAR, -(daysLimit.toInt()-1))

        // Both dates parse to midnight, so equal days count as not after.
        return dateCurrent.after(calServerTime.time)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var txtSectionName = view.findViewById<CusTranslateTextView>(R.id.txtSectionName)
        var btnMore = view.findViewById<CusTranslateTextView>(R.id.btnMore)
        var moreContainer = view.findViewById<LinearLayout>(R.id.moreContainer)
        var recyclerView: RecyclerView = view.findViewById(R.id.itemMainPageRecyclerView)
        var adapter: MultiTypeAdapter
        /**
         * Holds exactly the entries shown, in grid order, so a click position indexes it directly.
         */
        var jsonArray: ArrayList<CommentaryList> = arrayListOf()
        var boundItem: ContentMainPageCommentary? = null

        init {
            txtSectionName.text = view.context.getString(R.string.main_page_commentary)

            adapter = MultiTypeAdapter().apply {
                register(ContentMainPageCommentaryItem::class.java, ContentMainPageCommentaryItemProvider{
                    // The lambda argument is the clicked position in the grid.
                    DimManager.getInstance().articleIdToSet = jsonArray[it].articleId

                    // The whole shown list is passed as JSON so the pager can page through every
                    // entry; position and totalPage index into it.
                    val jsonString = Gson().toJson(jsonArray)
                    val intent = Intent(itemView.context, ContentCommentaryPagerActivity::class.java)
                    intent.putExtra("configItemData", SiteMapIns.findTagByID(303))
                    intent.putExtra("jsonString", jsonString)
                    intent.putExtra("position", it)
                    intent.putExtra("totalPage", jsonArray.size)
                    intent.putExtra("isMain", true)
                    itemView.context.startActivity(intent)
                })
            }

            // The same drawable serves as both the horizontal and the vertical divider of the
            // two-column grid.
            recyclerView.layoutManager = GridLayoutManager(itemView.context, 2)
            recyclerView.adapter = adapter

            val divider = ContextCompat.getDrawable(view.context, R.drawable.divider_gray_light)
            recyclerView.addItemDecoration(GridDividerItemDecoration(divider, divider, 2))
        }

        fun setData(item: ContentMainPageCommentary) {
            txtSectionName.text = txtSectionName.context.resources.getString(R.string.main_page_commentary)
            btnMore.text = btnMore.context.resources.getString(R.string.main_page_more)

            jsonArray.clear()

            if (item.commentaryList != null) {
                val items = Items()
                // Shows at most maxNum entries: with maxNum 4, six commentaries show four, while
                // two commentaries show two.
                val maxNum = if (item.maxNum > item.commentaryList!!.size) item.commentaryList!!.size else item.maxNum

                for (i in 0 until maxNum) {
                    // commentaryTitle is asserted non-null, so an entry without one throws here.
                    items.add(
                        ContentMainPageCommentaryItem(
                        item.commentaryList!![i].commentaryTitle!!,
                        item.commentaryList!![i].authorname,
                        item.commentaryList!![i].title,
                        item.commentaryList!![i].articleId
                    ))

                    jsonArray.add(item.commentaryList!![i])
                }

                adapter.items = items
                adapter.notifyDataSetChanged()
            } else {
                // A null list clears the grid, so a recycled holder shows no stale entries.
                adapter.items = Items()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
