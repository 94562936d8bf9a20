/*
 * Binds and handles clicks exactly as QuoteIndicatorSubProvider does, but inflates
 * item_quote_indicator_sub_big_font, which must also contain cusIndicatorIcon because the
 * inherited holder looks it up.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.ViewGroup

import com.zentetec.on.R
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

class QuoteIndicatorSubBigFontProvider(onItemClick: (QuoteIndicatorData.IndicatorItem) -> Unit) :
    QuoteIndicatorSubProvider(onItemClick) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteIndicatorSubViewHolder {
        val view = inflater.inflate(R.layout.item_quote_indicator_sub_big_font, parent, false)

        return QuoteIndicatorSubViewHolder(view)
    }
}
