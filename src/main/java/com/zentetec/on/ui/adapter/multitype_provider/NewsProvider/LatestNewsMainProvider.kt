/*
 * Binds a LatestNewsItemData to one row holding a title and a horizontal RecyclerView of news
 * items. Each holder builds its own MultiTypeAdapter and Items list once in init, registering
 * LatestNewsSubItemProvider for NewsList and forwarding its clicks to onItemClick. bind then
 * copies the incoming list into Items when it has changed and refreshes the adapter. getDp and
 * getPx convert between pixels and dp using the system display density.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.ui.adapter.LinearDividerItemDecoration

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class LatestNewsMainProvider(val titleRes: Int = R.string.news_lasted_news, private var onItemClick: (String) -> Unit) : ItemViewBinder<LatestNewsItemData, LatestNewsMainProvider.NewsMainViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NewsMainViewHolder {
        val root = inflater.inflate(R.layout.latest_news_provider_item, parent, false)
        return NewsMainViewHolder(root)
    }

    override fun onBindViewHolder(holder: NewsMainViewHolder, item: LatestNewsItemData) {
        holder.bind(item)
    }

    inner class NewsMainViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleText = itemView.findViewById<CusTranslateTextView>(R.id.title_text)
        private val rList = itemView.findViewById<RecyclerView>(R.id.rList)
        private val _adpater = MultiTypeAdapter()
        /**
         * Items is kept across binds and compared with the incoming list to decide whether to
         * refill it.
         */
        private val items = Items()

        /**
         * Setup runs once per holder rather than per bind: the title is fixed from titleRes, and
         * the nested list's layout manager, divider and adapter are attached here.
         */
        init {
            titleText.text = titleText.context.getString(titleRes)
            _adpater.register(NewsList::class.java, LatestNewsSubItemProvider { onItemClick(it) })
            rList.setLayoutManager(LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false))
            val divider = ContextCompat.getDrawable(rList.context, R.drawable.divider_white_5dp)
            rList.addItemDecoration(LinearDividerItemDecoration(divider))
            rList.setAdapter(_adpater)
        }

        fun bind(item: LatestNewsItemData) {
            // The cached items are refilled only when the incoming list differs from them.
            if (item.newsList != items) {
                items.clear()
            }

            // The list is empty either after the clear above or on the first bind. When the
            // contents are unchanged the refill is skipped, and an empty incoming list leaves the
            // nested list with no items.
            if (items.isEmpty()) {
                for (i in 0 until item.newsList.size)
                    items.add(item.newsList[i])
            }

            _adpater.items = items
            // The notify runs on every bind even when the items were left unchanged, so the whole
            // nested list is redrawn each time.
            _adpater.notifyDataSetChanged()
        }
    }

    /**
     * Both helpers truncate toward zero using the system density; at density 1.5, getPx(5) gives 7
     * (from 7.5) and getDp(7) gives 4 (from about 4.67).
     */
    fun getDp(dp: Int) = (dp / Resources.getSystem().getDisplayMetrics().density).toInt()
    fun getPx(px: Int) = (px * Resources.getSystem().getDisplayMetrics().density).toInt()
}
