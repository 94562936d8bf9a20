/*
 * Binds a search row for a multitype RecyclerView adapter: the provider inflates
 * item_quote_search, and bind writes the QuoteSearch's nameChi into a text view and its code into
 * an editable field.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteSearch

import me.drakeet.multitype.ItemViewBinder

class QuoteSearchProvider : ItemViewBinder<QuoteSearch, QuoteSearchProvider.QuotePriceViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuotePriceViewHolder {
        val view = inflater.inflate(R.layout.item_quote_search, parent, false)
        return QuotePriceViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuotePriceViewHolder, item: QuoteSearch) {
        holder.bind(item)
    }

    /**
     * This is a member extension, so it can be called only inside this provider and its inner
     * holder. It wraps the string in a new Editable from the shared Editable.Factory, ready for
     * EditText.setText.
     */
    fun String.toEditable() = Editable.Factory.getInstance().newEditable(this)

    inner class QuotePriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainContainer = itemView.findViewById<ConstraintLayout>(R.id.main_container)
        val stockCode = itemView.findViewById<EditText>(R.id.edt_quote_stock_code)
        val stockName = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_stock_name)
        val btnAddStock = itemView.findViewById<ImageView>(R.id.btn_quote_add)


        fun bind(item: QuoteSearch) {
            stockName.setText(item.nameChi)
            // Setting the text replaces anything typed into a recycled row with this item's code.
            stockCode.setText(item.code.toEditable())
        }
    }
}
