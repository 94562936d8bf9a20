/*
 * Binds a main-page section that shows a short stock ranking under four tabs, and fills it from
 * the network on every bind. Binding first calls getIndicatorList, whose callbacks lead to
 * loadData, which fetches top-20 data into the item's four lists and redraws the holder. Tab
 * clicks change currentType and redraw from the lists already cached on the item. currentType
 * lives on the binder, so every holder it binds shares the selected tab. The inner list picks a
 * normal or big-font row layout from the display setting.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.TabBar
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageTop5
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ContentMainPageTop5Provider(val onItemClick: ((String) -> Unit)) : ItemViewBinder<ContentMainPageTop5, ContentMainPageTop5Provider.ViewHolder>() {
    /**
     * Tab index 0 to 3, shared by every holder this binder binds and kept across binds.
     */
    private var currentType = 0
    /**
     * Only its size is read, as the upper bound that loadData checks currentType against.
     */
    private val typeList = listOf("_up", "_down", "_volume", "_turnover")

    lateinit var apiManager: MasterApiManager
    /**
     * Stays null until getIndicatorList's second callback sets it, and may still be null when
     * passed to indicationMapping.
     */
    private var indicatorList: IndicatorDataList? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val v = inflater.inflate(R.layout.item_main_page_top_5, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageTop5) {
        // Starts the network chain, and the holder is redrawn again when the data arrives.
        getIndicatorList(holder, item)
        holder.maxNum = item.maxNum
        holder.tabBar.clear()
        // Shows whatever the item already holds for the current tab before the fetch returns.
        holder.setData(setListItemByCurrentPosition(item))
        // The first tab is added as selected, so setItemSelected below must run to restore a
        // different saved tab.
        holder.tabBar.addTabItem(holder.itemView.resources.getString(R.string.tab_up), true) {
            currentType = 0
            holder.setData(setListItemByCurrentPosition(item))
        }
        holder.tabBar.addTabItem(holder.itemView.resources.getString(R.string.tab_down), false) {
            currentType = 1
            holder.setData(setListItemByCurrentPosition(item))
        }
        holder.tabBar.addTabItem(holder.itemView.resources.getString(R.string.tab_volume), false) {
            currentType = 2
            holder.setData(setListItemByCurrentPosition(item))
        }
        holder.tabBar.addTabItem(holder.itemView.resources.getString(R.string.tab_turnover), false) {
            currentType = 3
            holder.setData(setListItemByCurrentPosition(item))
        }
        holder.tabBar.setItemSelected(currentType)
        holder.moreContainer.setOnClickListener {
            val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
            intent.putExtra(holder.itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(408))
            holder.itemView.context.startActivity(intent)
        }
    }

    /**
     * The first and third callbacks both go on to loadData, and the second only stores the
     * indicator list.
     */
    private fun getIndicatorList(holder: ViewHolder, item: ContentMainPageTop5) {
        apiManager = MasterApiManager.Factory.create()
        apiManager.getIndicatorList({
            loadData(holder, item)
        }, {
            indicatorList = it
        }, {
            loadData(holder, item)
        })
    }

    private fun loadData(holder: ViewHolder, item: ContentMainPageTop5) {
        // Keeps any out-of-range index from carrying into later tab lookups.
        if (currentType >= typeList.size) {
            currentType = 0
        }
        val manager = MasterApiManager.Factory.create()
        apiManager = manager
        // The first callback copies the four response lists into new ArrayLists on the item, maps
        // indicators onto it, and redraws. The other two callbacks only dispose this manager.
        manager.getTop20DataList("hk", "stock", {
            item.upList = ArrayList(it.up)
            item.downList = ArrayList(it.down)
            item.volumeList = ArrayList(it.vol)
            item.turnoverList = ArrayList(it.to)
            App.instance.indicationMapping(item, indicatorList)
            holder.setData(setListItemByCurrentPosition(item))
        }, {
            manager.dispose()
        }, {
            manager.dispose()
        })
    }

    /**
     * Any index outside 0 to 3 falls back to the up list.
     */
    private fun setListItemByCurrentPosition(item: ContentMainPageTop5) = when (currentType) {
        0 -> item.upList
        1 -> item.downList
        2 -> item.volumeList
        3 -> item.turnoverList
        else -> item.upList
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var txtSectionName: CusTranslateTextView
        lateinit var btnMore: CusTranslateTextView
        lateinit var iconNow: ImageView
        lateinit var tabBar: TabBar
        /**
         * Overwritten with the item's maxNum on every bind.
         */
        var maxNum = 5
        lateinit var moreContainer: LinearLayout
        lateinit var recyclerView: RecyclerView
        lateinit var adapter: MultiTypeAdapter

        init {
            txtSectionName = view.findViewById(R.id.txtSectionName)
            btnMore = view.findViewById(R.id.btnMore)
            iconNow = view.findViewById(R.id.iconNow)
            tabBar = itemView.findViewById(R.id.tabBar)
            maxNum = 5   // default 5
            moreContainer = itemView.findViewById(R.id.moreContainer)
            txtSectionName.text = view.context.resources.getString(R.string.main_page_top5)
            recyclerView = view.findViewById<RecyclerView>(R.id.itemMainPageRecyclerView)!!
            adapter = MultiTypeAdapter()
            // The click callback passes straight through to the binder's onItemClick.
            val top5Provider = ContentMainPageTop5ItemProvider({ onItemClick(it) })
            val top5BigFontProvider = ContentMainPageTop5BigFontItemProvider({ onItemClick(it) })
            // index 1 selects the big-font layout, index 0 the normal one
            adapter.register(Top20StockData.top20Data::class.java).to(top5Provider, top5BigFontProvider).withLinker { _, _ ->
                when (SettingHolder(PreferenceManager.getDefaultSharedPreferences(itemView.context)).layoutDisplay) {
                    "big_font" -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView.adapter = adapter
        }

        fun setData(item: ArrayList<Top20StockData.top20Data>) {
            // Texts are set again on each call, so they follow the current string resources.
            txtSectionName.text = txtSectionName.context.resources.getString(R.string.main_page_top5)
            btnMore.text = btnMore.context.resources.getString(R.string.main_page_more)
            // The icon variant depends on the isZh setting.
            if (App.instance.settingHolder.isZh) {
                iconNow.setImageResource(R.drawable.notice_now_tc)
            } else {
                iconNow.setImageResource(R.drawable.notice_now_sc)
            }
            val items = Items()
            // Caps the list at maxNum. With maxNum 5, a list of 20 shows 5 rows and a list of 3
            // shows 3.
            val maxCount = if (maxNum <= item.size) maxNum else item.size
            for (i in 0 until maxCount) {
                items.add(item[i])
            }
            adapter.items = items
            // Replaces the items and refreshes the whole inner list.
            adapter.notifyDataSetChanged()
        }
    }
}
