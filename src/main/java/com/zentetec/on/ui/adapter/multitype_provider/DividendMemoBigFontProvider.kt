/*
 * Reuses the dividend memo binding unchanged but inflates a big-font layout. That layout must
 * contain every id the base holder looks up, because those non-null fields fail on a missing view.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.data.gson.DividendMemoData

class DividendMemoBigFontProvider(expandAction: (Int) -> Unit, onItemClick: (String) -> Unit) :
    DividendMemoProvider(expandAction, onItemClick) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DividendMemoViewHolder {
        val view = inflater.inflate(R.layout.item_dividend_memo_big_font, parent, false)
        return DividendMemoViewHolder(view)
    }

    inner class DividendMemoViewHolder(view: View) : DividendMemoProvider.DividendMemoViewHolder(view) {
        override fun bind(item: DividendMemoData) {
            super.bind(item)
        }
    }
}
