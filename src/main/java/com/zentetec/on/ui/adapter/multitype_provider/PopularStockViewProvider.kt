/*
 * Renders one popular-stock section of a multi-type list: a translated type title, a "more" button
 * and a three-column grid of stock cells. Each bind builds a fresh MultiTypeAdapter whose items
 * are the section's search-stock warrant entries first, then stock entries filling the rest of the
 * quota. Taps on stock cells go to the onItemClick callback. Taps on warrant cells go to
 * GsWarrantsHelper.adClickAction with a landing link chosen by the warrant's type. The "more"
 * button opens Layer2Activity with a site map tag picked by stock type, and closes the host screen
 * when it is a SearchStockActivity.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.SearchStockActivity
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.SearchStockGsWarrant
import com.zentetec.on.ui.adapter.PopularStockSubAdItemProvider
import com.zentetec.on.ui.adapter.PopularStockSubItemProvider
import com.zentetec.on.ui.adapter.SpacesItemDecoration
import com.zentetec.on.utilities.GsWarrantsHelper
import java.io.Serializable
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * numberOfItems caps the grid size for sections whose location is neither "sh" nor "sz"; those two
 * use a fixed cap of 30.
 */
class PopularStockViewProvider(
    val numberOfItems: Int = 9,
    val onItemClick: (PopularStockListData.X) -> Unit,
) : ItemViewBinder<PopularStockListData, PopularStockViewProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.popular_stock_provider_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PopularStockListData) {
        holder.bind(item)
    }

    inner class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

        private val stockType = itemView.findViewById<CusTranslateTextView>(R.id.stockType)
        private val btnMoreContainer: RelativeLayout =
            itemView.findViewById(R.id.btnMoreContainer)
        private val _rList: RecyclerView = itemView.findViewById(R.id.rList)

        fun bind(item: PopularStockListData) {
            stockType.text = App.getInstance().popularStockTypeMap(item.stockType)
            btnMoreContainer.visibility = View.VISIBLE
            btnMoreContainer.setOnClickListener {
                btnMoreAction(item.stockType)
                // Runs after btnMoreAction has called startActivity, so the search screen closes
                // only after Layer2Activity has been requested.
                if (itemView.context is SearchStockActivity) {
                    (itemView.context as SearchStockActivity).finish()
                }
            }

            // The quota is the list size, capped at 30 for "sh"/"sz" and at numberOfItems
            // otherwise. For example, a section with another location, 20 entries and the default
            // cap of 9 gets 9, and one with 5 entries gets 5.
            val numberOfItem = when {
                item.location == "sh" || item.location == "sz" -> {
                    if (item.list.size < 30) item.list.size else 30
                }
                else -> {
                    if (item.list.size < numberOfItems) item.list.size else numberOfItems
                }
            }

            _rList.layoutManager = GridLayoutManager(itemView.context, 3)

            // Holders are recycled and bound again, so the spacing decoration is added only on the
            // first bind; adding it every time would stack the spacing.
            if (_rList.itemDecorationCount == 0) {
                val itemDecoration = SpacesItemDecoration(
                    App.getInstance().calcPx(1080.0, 10.0),
                    App.getInstance().calcPx(1080.0, 10.0),
                    App.getInstance().calcPx(1080.0, 10.0),
                    App.getInstance().calcPx(1080.0, 10.0),
                )
                _rList.addItemDecoration(itemDecoration)
            }

            val adapter = MultiTypeAdapter()
            val items = Items()

            item.searchStockGsWarrants?.forEach {
                items.add(it)
            }
            // Warrant entries count toward the quota: with a quota of 9 and 2 warrants, list
            // entries 0 to 6 are added, for 9 cells. If the warrants already meet the quota, the
            // range is empty. The index stays below the quota, which is at most list.size.
            for (i in 0 until numberOfItem - items.size) {
                items.add(item.list[i])
            }

            adapter.items = items
            adapter.register(PopularStockListData.X::class.java, PopularStockSubItemProvider {
                onItemClick(it)
            })
            adapter.register(SearchStockGsWarrant::class.java, PopularStockSubAdItemProvider {
                GsWarrantsHelper.adClickAction(
                    itemView.context,
                    it.code,
                    getLink(it.type),
                    AdvertConfigIns.config?.searchStockAdvert?.tracking!!,
                    false
                )
            })

            _rList.adapter = adapter

        }

        /**
         * Chooses the landing link for a warrant cell from its type: the first pair of type values
         * maps to cbbcLanding, the second pair to warrantLanding, and any other type gets an empty
         * link.
         */
        fun getLink(type: String): String {
            return when (type) {
                "牛", "熊" -> {
                    AdvertConfigIns.config?.searchStockAdvert?.cbbcLanding!!
                }
                "購", "沽" -> {
                    AdvertConfigIns.config?.searchStockAdvert?.warrantLanding!!
                }
                else -> ""
            }
        }

        /**
         * Maps the trimmed stock type to a fixed site map tag, passed under the landing_data key.
         * A type that matches none of the five cases still starts Layer2Activity, only without
         * that extra.
         */
        private fun btnMoreAction(type: String) {
            val intent = Intent(itemView.context, Layer2Activity::class.java)
            when (type.trim()) {
                "EQTY" -> {
                    intent.putExtra(
                        itemView.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(409) as Serializable
                    )
                }
                "WRNT" -> {
                    intent.putExtra(
                        itemView.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(505) as Serializable
                    )

                }
                "CBBC" -> {
                    intent.putExtra(
                        itemView.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(507) as Serializable
                    )

                }
                "sh" -> {
                    intent.putExtra(
                        itemView.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(607) as Serializable
                    )
                }
                "sz" -> {
                    intent.putExtra(
                        itemView.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(609) as Serializable
                    )
                }
            }
            itemView.context.startActivity(intent)
        }

    }

}
