/*
 * Shows either a short-put or a bulk-trade summary row, chosen by item.isShortPut, with the first
 * trade record spread over up to four label/value columns. Holders are reused for both kinds of
 * row, so both bind methods reset the background, column visibility, labels and values on every
 * call. Each also attaches a row click that hands isShortPut back to the constructor's callback. A
 * null or empty trade list shows "-" in every value column.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteClickActionData

import me.drakeet.multitype.ItemViewBinder

/**
 * btnMoreClickAction receives true when the clicked row was bound as a short-put row and false
 * when it was bound as a bulk-trade row.
 */
class QuoteClickActionItemProvider(
    val btnMoreClickAction: (shortPut: Boolean) -> Unit,
) : ItemViewBinder<QuoteClickActionData, QuoteClickActionItemProvider.QuoteClickActionItemViewHolder>() {
    override fun onBindViewHolder(
        holder: QuoteClickActionItemViewHolder,
        item: QuoteClickActionData,
    ) {
        if (item.isShortPut) {
            holder.bindShortPut(item)
        } else {
            holder.bindBulkTrade(item)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): QuoteClickActionItemViewHolder =
        QuoteClickActionItemViewHolder(inflater.inflate(R.layout.item_quote_click_action, parent, false))

    inner class QuoteClickActionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tag1 = itemView.findViewById<CusTranslateTextView>(R.id.tag1)
        private val text1 = itemView.findViewById<CusTranslateTextView>(R.id.text1)
        private val tag2 = itemView.findViewById<CusTranslateTextView>(R.id.tag2)
        private val text2 = itemView.findViewById<CusTranslateTextView>(R.id.text2)
        private val tag3 = itemView.findViewById<CusTranslateTextView>(R.id.tag3)
        private val text3 = itemView.findViewById<CusTranslateTextView>(R.id.text3)
        private val tag4 = itemView.findViewById<CusTranslateTextView>(R.id.tag4)
        private val text4 = itemView.findViewById<CusTranslateTextView>(R.id.text4)
        private val container = itemView.findViewById<RelativeLayout>(R.id.container)
        private val moreBtnContainer = itemView.findViewById<FrameLayout>(R.id.moreBtnContainer)
        private val bottomPadding = itemView.findViewById<View>(R.id.bottomPadding)

        // A short put uses all four columns on a white background. Column 3 is made visible again
        // because an earlier bulk-trade bind on this holder may have hidden it.
        fun bindShortPut(item: QuoteClickActionData) {
            // bg
            container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bg_white))
            // extra column
            text3.visibility = View.VISIBLE
            tag3.visibility = View.VISIBLE
            text4.visibility = View.VISIBLE
            tag4.visibility = View.VISIBLE
            // tag
            tag1.text = itemView.context.getString(R.string.quote_datail_short_put_date)
            tag2.text = itemView.context.getString(R.string.quote_datail_short_put_price)
            tag3.text = itemView.context.getString(R.string.quote_datail_short_put_amount)
            tag4.text = itemView.context.getString(R.string.quote_datail_short_put_qty)
            // bottom
            bottomPadding.visibility = View.VISIBLE
            // data
            val shortPutData = item.shortPutData
            // The ?. chain yields null when shortPutData is null, and isNullOrEmpty treats that as
            // empty. So the !! below only runs when a first trade exists.
            if (shortPutData?.trade.isNullOrEmpty().not()) {
                val trade0 = shortPutData?.trade!![0]
                text1.text = trade0.date
                text2.text = trade0.price
                // Only trade0 is shown. Its qty goes to column 3 and its amount to column 4, each
                // passed to FormatFactory with 2 as the second argument.
                text3.text = FormatFactory.formatPriceValueForStock(trade0.qty, 2)
                text4.text = FormatFactory.formatPriceValueForDollar(trade0.amount, 2)
            } else {
                text1.text = "-"
                text2.text = "-"
                text3.text = "-"
                text4.text = "-"
            }
            // The listener is replaced on each bind, so it reports the current item's mode rather
            // than one from an earlier bind of this holder.
            itemView.setOnClickListener {
                btnMoreClickAction.invoke(item.isShortPut)
            }
        }

        // A bulk trade hides column 3 and uses columns 1, 2 and 4 for date, amount and price, on
        // the quote detail background.
        fun bindBulkTrade(item: QuoteClickActionData) {
            // bg
            container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.quote_detail_bg))
            // extra column
            text3.visibility = View.GONE
            tag3.visibility = View.GONE
            // bottom
            bottomPadding.visibility = View.VISIBLE
            // tag
            tag1.text = itemView.context.getString(R.string.quote_datail_bulk_trade_date)
            tag4.text = itemView.context.getString(R.string.quote_datail_bulk_trade_price)
            tag2.text = itemView.context.getString(R.string.quote_datail_bulk_trade_amount)
            // data
            val bulkTrade = item.bulkTrade
            if (bulkTrade?.trade.isNullOrEmpty().not()) {
                val trade0 = bulkTrade?.trade!![0]
                text1.text = trade0.date
                // Without a first transaction, columns 2 and 4 show "-" while the date in column 1
                // is still shown.
                if (trade0.transaction != null && trade0.transaction.isNotEmpty()) {
                    val transaction0 = trade0.transaction[0]
                    // qtyPrice is split on "-", with the quantity first and the price second. For
                    // "12-3.5", column 2 shows "12萬股" and column 4 shows "3.5元".
                    val valArray = transaction0.qtyPrice!!.split("-")
                    text4.text = "${valArray[1]}元"
                    text2.text = "${valArray[0]}萬股"
                } else {
                    text4.text = "-"
                    text2.text = "-"
                }
            } else {
                text1.text = "-"
                text4.text = "-"
                text2.text = "-"
            }

            // This path runs only when isShortPut is false, so the callback here always receives
            // false.
            itemView.setOnClickListener {
                btnMoreClickAction.invoke(item.isShortPut)
            }
        }
    }
}
