/*
 * Shows a main-page card with two ranked lists side by side, hot CBBCs on the left and hot
 * warrants on the right. Each bind asks a fresh MasterApiManager for both lists. The lambda that
 * receives them stores them on the bound item, and the first lambda disposes the manager and
 * pushes the item into the ViewHolder. The ViewHolder builds its two nested adapters and the two
 * "more" click handlers once, at creation, and setData fills them on every bind, capping each list
 * at item.maxNum.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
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
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageHotStock
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageHotStockItem

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Binds ContentMainPageHotStock items, passing every row tap up to onItemClick with that row's
 * stock code.
 */
class ContentMainPageHotStockProvider(
        val onItemClick: (stockCode: String) -> Unit
) : ItemViewBinder<ContentMainPageHotStock, ContentMainPageHotStockProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_main_page_hot_stock, parent, false))

    /**
     * No result is cached here, so every bind, including a rebind of a recycled holder, starts a
     * new request.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageHotStock) {
        loadData(holder, item)
    }

    private fun loadData(holder: ViewHolder, item: ContentMainPageHotStock) {
        // A new manager per call; the first and third lambdas both dispose it, so each request
        // releases its own manager.
        val manager = MasterApiManager.create()
        manager.getMainPageHotStock(
                {
                    manager.dispose()
                    // setData reads whatever lists the item holds at this moment, so fetched rows
                    // appear only if the list lambda has already stored them.
                    holder.setData(item)
                },
                { cbbcList: List<Top20StockData.top20Data>, warrantList: List<Top20StockData.top20Data> ->
                    item.cbbcStockList = cbbcList
                    // The lists are written onto the shared item object rather than the holder, so
                    // they stay on the item beyond this bind.
                    item.warrantStockList = warrantList
                },
                {
                    // This path only disposes the manager and leaves the holder's views as they
                    // were.
                    manager.dispose()
                }
        )
    }

    /**
     * Declared inner so the nested row providers can call the outer class's onItemClick.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var txtSectionNameLeft = view.findViewById<CusTranslateTextView>(R.id.txtSectionNameLeft)
        var btnMoreLeft = view.findViewById<CusTranslateTextView>(R.id.btnMoreLeft)
        var txtSectionNameRight = view.findViewById<CusTranslateTextView>(R.id.txtSectionNameRight)
        var btnMoreRight = view.findViewById<CusTranslateTextView>(R.id.btnMoreRight)
        var iconNowLeft = view.findViewById<ImageView>(R.id.iconNowLeft)
        var iconNowRight = view.findViewById<ImageView>(R.id.iconNowRight)
        var moreLeftContainer = itemView.findViewById<LinearLayout>(R.id.moreLeftContainer)
        var moreRightContainer = itemView.findViewById<LinearLayout>(R.id.moreRightContainer)

        /**
         * These four are assigned in init, which Kotlin requires for non-null properties without
         * initializers.
         */
        var recyclerViewLeft: RecyclerView
        var adapterLeft: MultiTypeAdapter
        var recyclerViewRight: RecyclerView
        var adapterRight: MultiTypeAdapter

        init {
            //set name
            val context = view.context
            txtSectionNameLeft.text = context.getString(R.string.main_page_hot_cbbc)
            recyclerViewLeft = view.findViewById(R.id.itemMainPageRecyclerViewLeft)
            adapterLeft = MultiTypeAdapter()
            // Each left-list row forwards its stock code unchanged to the outer onItemClick
            // callback.
            adapterLeft.register(ContentMainPageHotStockItem::class.java, ContentMainPageHotStockItemProvider { stockCode: String -> onItemClick(stockCode) })
            recyclerViewLeft.layoutManager = LinearLayoutManager(itemView.context)
            recyclerViewLeft.adapter = adapterLeft

            moreLeftContainer.setOnClickListener {
                val i = Intent(itemView.context, Layer2Activity::class.java)
                // The extra's key comes from a string resource and its value is the site map entry
                // found for ID 506; the right side uses ID 504.
                i.putExtra(itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(506))
                // With CLEAR_TOP, an existing Layer2Activity in the task is brought forward and
                // the activities above it are finished, instead of stacking a second copy.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                itemView.context.startActivity(i)
            }

            txtSectionNameRight.text = context.getString(R.string.main_page_hot_warrant)
            recyclerViewRight = view.findViewById(R.id.itemMainPageRecyclerViewRight)
            adapterRight = MultiTypeAdapter()
            adapterRight.register(ContentMainPageHotStockItem::class.java, ContentMainPageHotStockItemProvider { stockCode: String -> onItemClick(stockCode) })
            recyclerViewRight.layoutManager = LinearLayoutManager(itemView.context)
            recyclerViewRight.adapter = adapterRight


            moreRightContainer.setOnClickListener {
                val i = Intent(itemView.context, Layer2Activity::class.java)
                i.putExtra(itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(504))
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                itemView.context.startActivity(i)
            }
        }

        /**
         * Labels and icons are reapplied on every bind, not only once in init.
         */
        fun setData(item: ContentMainPageHotStock) {
            txtSectionNameLeft.text = txtSectionNameLeft.context.resources.getString(R.string.main_page_hot_cbbc)
            btnMoreLeft.text = btnMoreLeft.context.resources.getString(R.string.main_page_more)
            txtSectionNameRight.text = txtSectionNameRight.context.resources.getString(R.string.main_page_hot_warrant)
            btnMoreRight.text = btnMoreRight.context.resources.getString(R.string.main_page_more)

            // Both icons follow the same language flag, using the _tc drawable when isZh is true
            // and _sc otherwise.
            if (App.instance.settingHolder.isZh) {
                iconNowLeft.setImageResource(R.drawable.notice_now_tc)
                iconNowRight.setImageResource(R.drawable.notice_now_tc)
            } else {
                iconNowLeft.setImageResource(R.drawable.notice_now_sc)
                iconNowRight.setImageResource(R.drawable.notice_now_sc)
            }


            // When a list is null, this side's adapter keeps whatever rows it showed before.
            if (item.cbbcStockList != null) {
                val items = Items()
                var maxNum: Int
                // Takes the smaller of item.maxNum and the list size. For example, with maxNum 5,
                // a 20-entry list shows 5 rows and a 3-entry list shows 3. A maxNum of 0 or less
                // shows no rows.
                maxNum = if (item.maxNum <= item.cbbcStockList!!.size)
                    item.maxNum
                else
                    item.cbbcStockList!!.size
                for (i in 0 until maxNum) {
                    val s = item.cbbcStockList!![i].s
                    val cn = item.cbbcStockList!![i].cn
                    val price = item.cbbcStockList!![i].price
                    val chg = item.cbbcStockList!![i].chg
                    val chgP = item.cbbcStockList!![i].chgP
                    items.add(ContentMainPageHotStockItem(s, cn, price, chg, chgP))
                }
                // setItems replaces the whole row list, and notifyDataSetChanged then redraws
                // every row.
                adapterLeft.setItems(items)
                adapterLeft.notifyDataSetChanged()
            }

            // Warrants follow the same null check and maxNum cap as the CBBC list above.
            if (item.warrantStockList != null) {
                val items = Items()
                var maxNum: Int
                maxNum = if (item.maxNum <= item.warrantStockList!!.size)
                    item.maxNum
                else
                    item.warrantStockList!!.size
                for (i in 0 until maxNum) {
                    val s = item.warrantStockList!![i].s
                    val cn = item.warrantStockList!![i].cn
                    val price = item.warrantStockList!![i].price
                    val chg = item.warrantStockList!![i].chg
                    val chgP = item.warrantStockList!![i].chgP
                    items.add(ContentMainPageHotStockItem(s, cn, price, chg, chgP))
                }
                // The warrant rows go to the right-hand adapter only, leaving the left list
                // untouched.
                adapterRight.setItems(items)
                adapterRight.notifyDataSetChanged()
            }

        }
    }
}
