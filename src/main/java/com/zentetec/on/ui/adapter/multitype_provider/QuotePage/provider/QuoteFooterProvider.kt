/*
 * Binds a QuoteFooter into a single text row for the multitype adapter. The layout is inflated
 * once per holder, and each bind copies the footer's text into its one text view.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteFooter
import me.drakeet.multitype.ItemViewBinder

class QuoteFooterProvider : ItemViewBinder<QuoteFooter, QuoteFooterProvider.QuoteFooterViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteFooterViewHolder {
        val root = inflater.inflate(R.layout.item_quote_footer, parent, false)
        return QuoteFooterViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: QuoteFooterViewHolder,
        item: QuoteFooter
    ) {
        holder.bind(item)
    }

    inner class QuoteFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val footer: CusTranslateTextView = itemView.findViewById(R.id.txt_footer_left)

        fun bind(item: QuoteFooter) {
            // The text is set as given with no dash fallback, so an empty value leaves the row
            // blank.
            footer.text = item.text
        }
    }
}
