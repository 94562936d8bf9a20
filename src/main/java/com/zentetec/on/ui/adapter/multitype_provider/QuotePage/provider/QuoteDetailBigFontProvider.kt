/*
 * Binds QuoteDetail items into a large-font row of two tag-and-value pairs. Each bind sets the row
 * background from the item's colour resource and fills both tags and values, using "-" for a
 * missing value. It shows or removes the middle divider, then shrinks each value to fit 30% of the
 * screen width less 5dp. For example, on a 1080px screen at density 3 that is 324 − 15 = 309px.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteDetail
import com.zentetec.on.utilities.ResizeTextHelper

import me.drakeet.multitype.ItemViewBinder

class QuoteDetailBigFontProvider : ItemViewBinder<QuoteDetail, QuoteDetailBigFontProvider.QuoteDetailViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteDetailViewHolder {
        val view = inflater.inflate(R.layout.item_quote_detail_big_font, parent, false)
        return QuoteDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteDetailViewHolder, item: QuoteDetail) {
        holder.bind(item)
    }

    /**
     * Views are looked up once here, and bind resets every one of them so a recycled row keeps
     * nothing from its previous item.
     */
    inner class QuoteDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)

        private val tag1 = itemView.findViewById<CusTranslateTextView>(R.id.tag1)
        private val text1 = itemView.findViewById<CusTranslateTextView>(R.id.text1)

        private val tag2 = itemView.findViewById<CusTranslateTextView>(R.id.tag2)
        private val text2 = itemView.findViewById<CusTranslateTextView>(R.id.text2)

        private val midDivider = itemView.findViewById<View>(R.id.midDivider)

        fun bind(item: QuoteDetail) {
            // backgroundColor is a colour resource id resolved through ContextCompat.getColor, not
            // a colour value; an unknown id makes getColor throw.
            container.setBackgroundColor(
                ContextCompat.getColor(itemView.context, item.backgroundColor)
            )

            tag1.setText(item.tag1)
            // A null or empty value shows "-" so the column never appears blank.
            text1.text = if (item.text1.isNullOrEmpty()) "-" else item.text1

            tag2.setText(item.tag2)
            text2.text = if (item.text2.isNullOrEmpty()) "-" else item.text2

            // GONE, unlike INVISIBLE, also frees the divider's space in the layout.
            midDivider.visibility = if (!item.hasMidDivider) View.GONE else View.VISIBLE

            // Unlike the current-price row, no label width is subtracted, and both values share
            // the same limit and the same large-font cap.
            val availableWidthText1 = (App.getInstance().screenWidth* 0.3) - App.getInstance().dpToPx(5f)
            val maxTextSize = itemView.context.resources.getDimensionPixelSize(R.dimen.quote_detail_price_value_text_size_large).toFloat()
            ResizeTextHelper.resizeTextSize(text1, maxTextSize, availableWidthText1)
            ResizeTextHelper.resizeTextSize(text2, maxTextSize, availableWidthText1)
        }
    }
}
