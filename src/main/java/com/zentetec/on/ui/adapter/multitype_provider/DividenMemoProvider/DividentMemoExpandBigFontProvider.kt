/*
 * Reuses the standard dividend memo row binding but inflates the big-font layout instead. Its
 * holder subclass looks up the same view ids, so that layout must define closingDateTag,
 * divDateTag, divDateTxt, closingDateTxt and valueTxt.
 */
package com.zentetec.on.ui.adapter.multitype_provider.DividenMemoProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentetec.on.R
import com.zentetec.on.data.gson.DividendMemoData

class DividentMemoExpandBigFontProvider : DividentMemoExpandProvider() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DividentMemoExpandViewHolder {
        val view = inflater.inflate(R.layout.item_dividen_memo_expand_view_big_font, parent, false)
        return DividentMemoExpandViewHolder(view)
    }

    /**
     * Extends the parent's inner holder, so the parent's onBindViewHolder reaches this class
     * through the inherited bind.
     */
    inner class DividentMemoExpandViewHolder(view: View) : DividentMemoExpandProvider.DividentMemoExpandViewHolder(view) {

        override fun bind(item: DividendMemoData.Item) {
            super.bind(item)
        }
    }
}
