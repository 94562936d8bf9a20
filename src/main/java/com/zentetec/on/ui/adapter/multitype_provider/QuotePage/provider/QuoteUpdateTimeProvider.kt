/*
 * Binds the update-time footer row of a quote list: the provider inflates item_quote_updatetime,
 * and bind writes a QuoteUpdateTime's left and right texts into two footer views.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUpdateTime

import me.drakeet.multitype.ItemViewBinder

class QuoteUpdateTimeProvider : ItemViewBinder<QuoteUpdateTime, QuoteUpdateTimeProvider.QuoteUpdateTimeViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteUpdateTimeViewHolder {
        val view = inflater.inflate(R.layout.item_quote_updatetime, parent, false)
        return QuoteUpdateTimeViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteUpdateTimeViewHolder, item: QuoteUpdateTime) {
        holder.bind(item)
    }

    /**
     * Both footer views are looked up once when the holder is created and reused on every bind.
     */
    inner class QuoteUpdateTimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val footer_left = itemView.findViewById<CusTranslateTextView>(R.id.txt_footer_left)
        private val footer_right = itemView.findViewById<CusTranslateTextView>(R.id.txt_footer_right)


        fun bind(item: QuoteUpdateTime) {
            footer_left.setText(item.leftText)
            // Only the right text is trimmed: "  abc " shows as "abc", while the left text keeps
            // any surrounding whitespace.
            footer_right.setText(item.rightText.trim())
        }
    }

}
