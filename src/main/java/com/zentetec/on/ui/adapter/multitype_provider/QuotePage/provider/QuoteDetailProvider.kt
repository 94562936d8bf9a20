/*
 * Binds a QuoteDetail into a two-column label/value row for a multitype RecyclerView adapter.
 * onCreateViewHolder inflates the row once per holder, and the holder looks up its views once.
 * onBindViewHolder then passes each item to that holder's bind, which can run many times on the
 * same recycled views, so bind must set every view each time.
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
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteDetail
import me.drakeet.multitype.ItemViewBinder

class QuoteDetailProvider : ItemViewBinder<QuoteDetail, QuoteDetailProvider.QuoteDetailViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteDetailViewHolder {
        val root = inflater.inflate(R.layout.item_quote_detail, parent, false)
        return QuoteDetailViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: QuoteDetailViewHolder,
        item: QuoteDetail
    ) {
        holder.bind(item)
    }

    inner class QuoteDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, so rebinding a recycled row needs no further
         * lookups.
         */
        private val container: ConstraintLayout = itemView.findViewById(R.id.container)
        private val tag1: CusTranslateTextView = itemView.findViewById(R.id.tag1)
        private val text1: CusTranslateTextView = itemView.findViewById(R.id.text1)
        private val tag2: CusTranslateTextView = itemView.findViewById(R.id.tag2)
        private val text2: CusTranslateTextView = itemView.findViewById(R.id.text2)
        private val midDivider: View = itemView.findViewById(R.id.midDivider)

        fun bind(item: QuoteDetail) {
            // backgroundColor is a color resource id, resolved through the row's own context.
            container.setBackgroundColor(ContextCompat.getColor(itemView.context, item.backgroundColor))
            tag1.text = item.tag1
            // Null and empty values both show a dash, so a value cell is never left blank.
            text1.text = if (item.text1?.isNotEmpty() == true) item.text1 else "-"
            tag2.text = item.tag2
            text2.text = if (item.text2?.isNotEmpty() == true) item.text2 else "-"
            // GONE, unlike INVISIBLE, also removes the divider's space from the layout. Each bind
            // sets the visibility one way or the other, so a recycled row never keeps the previous
            // item's setting.
            midDivider.visibility = if (item.hasMidDivider.not()) View.GONE else View.VISIBLE
        }
    }
}
