/*
 * Reuses QuoteUsCodeProvider's binding with item_quote_uscode_big_font, which must contain the
 * same view ids the inherited holder looks up.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.ViewGroup

import com.zentetec.on.R

class QuoteUsCodeBigFontProvider : QuoteUsCodeProvider() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteUsCodeProvider.QuoteUsCodeViewHolder {
        val view = inflater.inflate(R.layout.item_quote_uscode_big_font, parent, false)
        return QuoteUsCodeViewHolder(view)
    }
}
