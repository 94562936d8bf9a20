/*
 * Binds a QuoteDetailSingle, a single label and value pair, into a one-pair row for the multitype
 * adapter. It uses the same flow as the two-column detail row: the layout is inflated once per
 * holder and bound again on each reuse.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteDetailSingle
import me.drakeet.multitype.ItemViewBinder

/**
 * The holder has the same name as the one in QuoteDetailProvider but is a separate nested class.
 * It only knows this layout's container, label and value views.
 */
class QuoteDetailSingleProvider : ItemViewBinder<QuoteDetailSingle, QuoteDetailSingleProvider.QuoteDetailViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteDetailViewHolder {
        val root = inflater.inflate(R.layout.item_quote_detail_single, parent, false)
        return QuoteDetailViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: QuoteDetailViewHolder,
        item: QuoteDetailSingle
    ) {
        holder.bind(item)
    }

    inner class QuoteDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container: ConstraintLayout = itemView.findViewById(R.id.container)
        private val tag1: CusTranslateTextView = itemView.findViewById(R.id.tag1)
        private val text1: CusTranslateTextView = itemView.findViewById(R.id.text1)

        fun bind(item: QuoteDetailSingle) {
            container.setBackgroundColor(ContextCompat.getColor(itemView.context, item.backgroundColor))
            tag1.text = item.tag1
            // text1 is read without a null check, so only an empty string falls back to the dash.
            text1.text =  if (item.text1.isNotEmpty()) item.text1 else "-"
        }
    }
}
