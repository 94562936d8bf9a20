/*
 * Renders a latest-news block: a fixed title above a horizontal RecyclerView of ODN entries. Each
 * OdnLatestNewsMainViewHolder owns its own MultiTypeAdapter and Items list, set up once in init.
 * Its bind refills that list from the OdnLatestNewsItemData it receives. A tap on an inner card
 * travels through OdnLatestNewsSubItemProvider back to this binder's onItemClick.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.CusOdnListData
import com.zentetec.on.ui.adapter.LinearDividerItemDecoration
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class OdnLatestNewsMainProvider(
    private var onItemClick: ((id:String) -> Unit)
) : ItemViewBinder<OdnLatestNewsItemData, OdnLatestNewsMainProvider.OdnLatestNewsMainViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OdnLatestNewsMainViewHolder {
        val view = inflater.inflate(R.layout.latest_news_provider_item, parent, false)
        return OdnLatestNewsMainViewHolder(view)
    }

    override fun onBindViewHolder(holder: OdnLatestNewsMainViewHolder, item: OdnLatestNewsItemData) {
        holder.bind(item.newsList)
    }

    inner class OdnLatestNewsMainViewHolder(view :View) : RecyclerView.ViewHolder(view) {
        private val titleText = itemView.findViewById<CusTranslateTextView>(R.id.title_text)
        private val rList = itemView.findViewById<RecyclerView>(R.id.rList)
        private val _adpater = MultiTypeAdapter()
        private val items = Items()
        /**
         * Setup runs once per holder, not once per bind. The inner provider forwards each card's
         * articleId to the outer callback, and the list scrolls horizontally with a
         * divider_white_5dp decoration between cards.
         */
        init {
            _adpater.register(CusOdnListData::class.java,
                OdnLatestNewsSubItemProvider { this@OdnLatestNewsMainProvider.onItemClick.invoke(it) }
            )

            rList.layoutManager = LinearLayoutManager(itemView.context,LinearLayoutManager.HORIZONTAL,false)
            val drawable = ContextCompat.getDrawable(rList.context,R.drawable.divider_white_5dp)
            rList.addItemDecoration(LinearDividerItemDecoration(drawable))
            rList.adapter = _adpater
        }
        fun bind(item :ArrayList<CusOdnListData>){
            // The heading is the same string resource whatever data is bound.
            titleText.text = titleText.context.getString(R.string.news_lasted_news)
            // Items are replaced with the latest list on every bind, then the adapter is
            // refreshed.
            items.clear()
            items.addAll(item)
            _adpater.items = items
            // A full refresh redraws every inner card, with no tracking of which items changed.
            _adpater.notifyDataSetChanged()
        }
    }
}
