/*
 * Binds the main page overall section. Each bind fetches data through a new MasterApiManager,
 * fills the bound ContentMainPageOverall with three parallel lists, and shows them as cells in a
 * nested two-column grid. The ViewHolder owns that nested MultiTypeAdapter, and its cell binder
 * passes clicked symbols to the onItemClick callback given to this provider. setData shows only
 * what the item's lists hold when it runs, so the lists must be filled before it. The more
 * container opens Layer2Activity with a site map tag as its landing data.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.customComponent.GridDividerItemDecoration
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageOverall
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageOverallItem
import java.io.Serializable
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Main Overall Section
 */
class ContentMainPageOverallProvider(val onItemClick: (symbol: String) -> Unit) : ItemViewBinder<ContentMainPageOverall, ContentMainPageOverallProvider.ViewHolder>() {

    /**
     * Inflates without attaching to the parent, since the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ContentMainPageOverallProvider.ViewHolder {
        val root = inflater.inflate(R.layout.item_main_page_overall, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageOverall) {
        loadData(holder, item)
        // The listener is set again on every bind. The intent carries the tag found for ID 404
        // under the key read from the landing_data string resource, and that tag must be
        // Serializable for the cast to succeed.
        holder.moreContainer.setOnClickListener {
            val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
            intent.putExtra(holder.itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(404) as Serializable)
            holder.itemView.context.startActivity(intent)
        }
    }

    private fun loadData(holder: ViewHolder, item: ContentMainPageOverall) {
        // Every bind uses its own manager, which its callbacks dispose.
        val manager = MasterApiManager.Factory.create()
        // There are three callbacks. The first disposes the manager and shows the item, the second
        // rebuilds the item's lists from the fetched list, and the third only disposes the
        // manager.
        manager.getOverallFirstItem(
                {
                    manager.dispose()
                    holder.setData(item)
                }, {
            // The lists are replaced rather than appended to, so a rebind never doubles the
            // entries. With any size other than 4 they stay empty and the grid shows no cells; for
            // example, a 3-entry result leaves overallList empty.
            item.overallList = ArrayList()
            item.titleList = ArrayList()
            item.titleColorList = ArrayList()
            // Only a result of exactly 4 entries is mapped to the four overall sections
            if (it.size == 4) {
                // Entries are taken in order as up, down, volume and turnover. Each index adds one
                // element to all three lists, which keeps them the same length, and setData relies
                // on that. The color flag is 1 for up, -1 for down and 0 for the other two.
                item.overallList!!.add(it[0]);item.titleList!!.add(holder.itemView.resources.getString(R.string.overall_type_up));item.titleColorList!!.add(1)
                item.overallList!!.add(it[1]);item.titleList!!.add(holder.itemView.resources.getString(R.string.overall_type_down));item.titleColorList!!.add(-1)
                item.overallList!!.add(it[2]);item.titleList!!.add(holder.itemView.resources.getString(R.string.overall_type_volume));item.titleColorList!!.add(0)
                item.overallList!!.add(it[3]);item.titleList!!.add(holder.itemView.resources.getString(R.string.overall_type_turnover));item.titleColorList!!.add(0)
            }
        }, {
            manager.dispose()
        })
    }

    /**
     * Inner, so the nested cell binder can reach the provider's onItemClick.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        lateinit var txtSectionName: CusTranslateTextView
        lateinit var btnMore: CusTranslateTextView
        lateinit var iconDelay: ImageView
        lateinit var moreContainer: LinearLayout
        lateinit var recyclerView: RecyclerView
        lateinit var adapter: MultiTypeAdapter

        init {
            txtSectionName = view.findViewById(R.id.txtSectionName)
            btnMore = view.findViewById(R.id.btnMore)
            iconDelay = view.findViewById(R.id.iconDelay)
            moreContainer = itemView.findViewById(R.id.moreContainer)
            view.findViewById<CusTranslateTextView>(R.id.txtSectionName).text = view.context.getString(R.string.main_page_overall)

            recyclerView = view.findViewById<RecyclerView>(R.id.itemMainPageRecyclerView)!!
            adapter = MultiTypeAdapter()

            // A cell click passes the cell's value straight to the provider's callback.
            adapter.register(ContentMainPageOverallItem::class.java, ContentMainPageOverallItemProvider { onItemClick(it) })

            // Two columns, matching the span count given to the divider decoration below, so four
            // entries fill two rows.
            recyclerView.layoutManager = GridLayoutManager(itemView.context, 2)
            recyclerView.adapter = adapter

            val dividerDrawable = ContextCompat.getDrawable(view.context, R.drawable.divider_gray_light)
            recyclerView.addItemDecoration(GridDividerItemDecoration(dividerDrawable, dividerDrawable, 2))

        }

        fun setData(item: ContentMainPageOverall) {
            txtSectionName.text = txtSectionName.context.resources.getString(R.string.main_page_overall)
            btnMore.text = btnMore.context.resources.getString(R.string.main_page_more)
            // The delay notice image follows the app's isZh setting at bind time.
            if (App.instance.settingHolder.isZh) {
                iconDelay.setImageResource(R.drawable.notice_delay_tc)
            } else {
                iconDelay.setImageResource(R.drawable.notice_delay_sc)
            }

            val items = Items()
            // A null or empty overallList leaves items empty, which clears the grid. For each
            // index i, the title and color come from the parallel lists and the figures from
            // overallList[i]. Only the first element of activeSecurity is passed, so that list
            // must not be empty.
            item.overallList?.let {
                if (it.size > 0) {
                    for (i in 0..(it.size - 1)) {
                        items.add(ContentMainPageOverallItem(item.titleList!![i],
                                item.titleColorList!![i],
                                item.overallList!![i].sectorName,
                                item.overallList!![i].sectorId,
                                item.overallList!![i].diffChange,
                                item.overallList!![i].sectorTurnoverRatio,
                                item.overallList!![i].sectorTurnover,
                                item.overallList!![i].noOfUp,
                                item.overallList!![i].upPercentage,
                                item.overallList!![i].noOfUnchange,
                                item.overallList!![i].unchangePercentage,
                                item.overallList!![i].noOfDown,
                                item.overallList!![i].downPercentage,
                                item.overallList!![i].activeSecurity[0]))
                    }
                }
            }
            // The whole list is replaced, so a full refresh is signalled instead of per-item
            // changes.
            adapter.items = items
            adapter.notifyDataSetChanged()
        }

    }

}
