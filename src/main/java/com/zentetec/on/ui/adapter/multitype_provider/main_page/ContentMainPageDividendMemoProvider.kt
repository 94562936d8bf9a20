/*
 * Shows the dividend memo section of the main page as one row that holds its own nested list of
 * dividend entries, plus a "more" link. On bind, the row uses the list already stored on the item
 * if it has entries; otherwise it asks MasterApiManager for the data and fills the row from the
 * callbacks. The fetched list is written back onto the item, so later binds of the same item skip
 * the network call. The ViewHolder keeps a copy of the shown entries so the nested provider's
 * expand callback can switch entries open and shut by position.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.ui.adapter.multitype_provider.DividendMemoProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageDividendMemo

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ContentMainPageDividendMemoProvider :
        ItemViewBinder<ContentMainPageDividendMemo, ContentMainPageDividendMemoProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup)
            : ContentMainPageDividendMemoProvider.ViewHolder {
        val v = inflater.inflate(R.layout.item_main_page, parent, false)
        return ContentMainPageDividendMemoProvider.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ContentMainPageDividendMemoProvider.ViewHolder,
                                  item: ContentMainPageDividendMemo) {
        // A null list and an empty list both lead to a fetch; only a list with entries is shown
        // directly.
        if (item.dataList != null) {
            if (item.dataList!!.size > 0) {
                holder.setData(item)
            } else {
                loadData(holder, item)
            }
        } else {
            loadData(holder, item)
        }
        holder.moreContainer.setOnClickListener {
            val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
            // The extra key comes from a string resource, and its value is the site map tag found
            // for that fixed ID.
            intent.putExtra(holder.itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(415))
            holder.itemView.context.startActivity(intent)
        }
    }

    /**
     * A new manager is created for each fetch. The first and third callbacks each dispose it; only
     * the first one fills the holder.
     */
    private fun loadData(holder: ContentMainPageDividendMemoProvider.ViewHolder, item: ContentMainPageDividendMemo) {
        val manager = MasterApiManager.create()
        manager.getDividendMemoData({
            manager.dispose()
            holder.setData(item)
        }, { item.dataList = it }, {
            manager.dispose()
        })
    }

    class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
        lateinit var txtSectionName: CusTranslateTextView
        lateinit var btnMore: CusTranslateTextView
        lateinit var moreContainer: LinearLayout
        lateinit var recyclerView: RecyclerView
        lateinit var adapter: MultiTypeAdapter
        /**
         * Holds the same entries, in the same order, as the nested adapter's items, so an index
         * passed to expandAction is also an adapter position.
         */
        var itemList: ArrayList<DividendMemoData> = ArrayList()

        init {
            txtSectionName = view.findViewById(R.id.txtSectionName)
            btnMore = view.findViewById(R.id.btnMore)
            moreContainer = itemView.findViewById(R.id.moreContainer)
            view.findViewById<CusTranslateTextView>(R.id.txtSectionName).text = view.context.getString(R.string.main_page_dividend)
            recyclerView = view.findViewById<RecyclerView>(R.id.itemMainPageRecyclerView)!!
            adapter = MultiTypeAdapter()
            adapter.register(DividendMemoData::class.java, DividendMemoProvider(expandAction = {
                // Toggle the tapped entry and collapse every other expanded one
                for (i in itemList.indices) {
                    if (i == it) {
                        itemList[i].isExpand = !itemList[i].isExpand
                        adapter.notifyItemChanged(i)
                    } else {
                        // Only entries that were open are redrawn; entries that were already shut
                        // need no refresh.
                        if (itemList[i].isExpand) {
                            adapter.notifyItemChanged(i)
                        }
                        itemList[i].isExpand = false
                    }
                }
            }, onItemClick = {
                App.instance.goToQuoteActivity(itemView.context, it)
            }))
            recyclerView.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView.adapter = adapter
        }

        fun setData(item: ContentMainPageDividendMemo) {
            txtSectionName.text = txtSectionName.context.resources.getString(R.string.main_page_dividend)
            btnMore.text = btnMore.context.resources.getString(R.string.main_page_more)

            // The list is cleared first so its indices stay in step with the adapter items
            // replaced below.
            itemList.clear()
            if (item.dataList != null) {
                val its = Items()
                // Caps the count at maxNum. With maxNum 5, a list of 8 shows 5 entries and a list
                // of 3 shows all 3.
                val size = if (item.maxNum > item.dataList!!.size) item.dataList!!.size else item.maxNum
                for (i in 0 until size) {
                    its.add(item.dataList!![i])
                    itemList.add(item.dataList!![i])
                }
                adapter.items = its
                adapter.notifyDataSetChanged()
            }
        }

    }
}
