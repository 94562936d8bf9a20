/*
 * Runs the base dividend notice binding first, then passes the stock code view, a large standard
 * text size from a dimension resource and an available width to ResizeTextHelper. Only the
 * inflated layout and this resizing step differ from the base provider.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.utilities.ResizeTextHelper

class DividendNoticeBigFontProvider(onItemClick: (code: String) -> Unit) :
    DividendNoticeProvider(onItemClick) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DividendNoticeViewHolder {
        val view = inflater.inflate(R.layout.item_dividend_notice_big_font, parent, false)
        return DividendNoticeViewHolder(view)
    }

    inner class DividendNoticeViewHolder(view: View) : DividendNoticeProvider.DividendNoticeViewHolder(view) {
        override fun bind(item: DividendNoticeData) {
            super.bind(item)
            // Width is 47% of the screen width minus 5dp in pixels. On a 1080-pixel screen where
            // dpToPx(5f) gives 15, that is 507.6 - 15 = 492.6.
            val stockCodeNameAreaWidth =
                App.instance.screenWidth * 0.47 - App.instance.dpToPx(5f)

            val standardTextSize = itemView.context.resources
                .getDimensionPixelSize(R.dimen.dividend_notice_item_stock_code_text_size_large).toFloat()

            ResizeTextHelper.resizeTextSize(stockCode, standardTextSize, stockCodeNameAreaWidth)
        }
    }
}
