/*
 * Turns NewsList items into rows of item_quote_news for a MultiType list. onCreateViewHolder
 * inflates the row, and onBindViewHolder hands each item to the holder's bind. bind fills in the
 * date and title, stripes the background and wires up the click. Read state is looked up in
 * DimManager at bind time, so a row changes colour only when it is bound again. A click passes the
 * article id to the onItemClick callback supplied by the owner.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.utilities.DimManager

import me.drakeet.multitype.ItemViewBinder

class QuoteNewsViewProvider(
    val onItemClick: (String) -> Unit,
) : ItemViewBinder<NewsList, QuoteNewsViewProvider.QuoteNewsViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteNewsViewHolder {
        val view = inflater.inflate(R.layout.item_quote_news, parent, false)
        return QuoteNewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteNewsViewHolder, item: NewsList) {
        holder.bind(item)
    }

    inner class QuoteNewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date = itemView.findViewById<CusTranslateTextView>(R.id.dateText)
        private val title = itemView.findViewById<CusTranslateTextView>(R.id.titleText)
        private val container = itemView.findViewById<RelativeLayout>(R.id.container)

        fun bind(item: NewsList) {
            // Stripes follow adapterPosition: positions 0, 2 and 4 are white, and 1, 3 and 5 use
            // bg_gray. A row that moves without being rebound keeps its old stripe.
            container.setBackgroundColor(
                if (adapterPosition % 2 == 0) Color.WHITE
                else ContextCompat.getColor(itemView.context, R.color.bg_gray)
            )
            // The shown date is built by CusDate from both pubDate and editTime.
            date.text = CusDate().getValidDateFormat(item.pubDate, item.editTime)
            title.text = item.title
            // Both branches set a colour because holders are reused; without the else, a dimmed
            // colour would carry over to an unread article.
            if (DimManager.getInstance().checkArticleHasRead(item.articleId)) {
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.dim_color))
            } else {
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.news_title_text_color))
            }
            // The listener is replaced on every bind, so it captures the current item's articleId
            // rather than that of an earlier recycled row.
            container.setOnClickListener {
                onItemClick.invoke(item.articleId)
            }
        }
    }
}
