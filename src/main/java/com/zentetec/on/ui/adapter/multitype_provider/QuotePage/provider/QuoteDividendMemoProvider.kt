/*
 * Binds a DividendMemoData into a fixed block of four label/value rows for reminder, book close,
 * ex and payable dates. On every bind the holder sets the four labels from string resources. It
 * then fills each value from the first entry of the item's list, and shows a dash for any empty
 * field or when the list is null or empty. The class is marked deprecated in favour of the generic
 * detail rows.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.DividendMemoData
import me.drakeet.multitype.ItemViewBinder

@Deprecated (message = "Use QuoteDetail, QuoteDetailSingle instead")
class QuoteDividendMemoProvider :
    ItemViewBinder<DividendMemoData, QuoteDividendMemoProvider.QuoteDividendMemoViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteDividendMemoViewHolder {
        val root = inflater.inflate(R.layout.item_quote_diviedend_memo, parent, false)
        return QuoteDividendMemoViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: QuoteDividendMemoViewHolder,
        item: DividendMemoData
    ) {
        holder.bind(item)
    }

    inner class QuoteDividendMemoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val remindTag: CusTranslateTextView = itemView.findViewById(R.id.remindTag)
        private val remindTxt: CusTranslateTextView = itemView.findViewById(R.id.remindTxt)
        private val memoDateTag: CusTranslateTextView = itemView.findViewById(R.id.memoDateTag)
        private val memoDateTxt: CusTranslateTextView = itemView.findViewById(R.id.memoDateText)
        private val exDateTag: CusTranslateTextView = itemView.findViewById(R.id.exDateTag)
        private val exDateTxt: CusTranslateTextView = itemView.findViewById(R.id.exDateTxt)
        private val divDateTag: CusTranslateTextView = itemView.findViewById(R.id.divDateTag)
        private val divDateTxt: CusTranslateTextView = itemView.findViewById(R.id.divDateTxt)

        fun bind(item: DividendMemoData) {
            // Labels are resolved from resources through the row's context rather than taken from
            // the item, so they do not depend on the data.
            remindTag.text = itemView.context.getString(R.string.quote_detail_remind)
            memoDateTag.text = itemView.context.getString(R.string.quote_datail_book_close_date)
            exDateTag.text = itemView.context.getString(R.string.quote_datail_ex_date)
            divDateTag.text = itemView.context.getString(R.string.quote_datail_payable_date)

            // A null or empty list blanks all four values at once. Without this branch, items[0]
            // below would throw on an empty list.
            if (item.item.isNullOrEmpty()) {
                remindTxt.text = "-"
                memoDateTxt.text = "-"
                exDateTxt.text = "-"
                divDateTxt.text = "-"
            } else {
                // Only items[0] is shown. For a list of three entries, the second and third never
                // reach the screen.
                item.item?.let { items ->
                    remindTxt.text = if (items[0].value.isEmpty()) {
                        "-"
                    } else {
                        items[0].value
                    }
                    // Each field is checked on its own, so an entry with dates but an empty
                    // reminder shows a dash only in the reminder row.
                    memoDateTxt.text = if (items[0].closingDate.isEmpty()) {
                        "-"
                    } else {
                        items[0].closingDate
                    }
                    exDateTxt.text = if (items[0].exDate.isEmpty()) {
                        "-"
                    } else {
                        items[0].exDate
                    }
                    divDateTxt.text = if (items[0].divDate.isEmpty()) {
                        "-"
                    } else {
                        items[0].divDate
                    }
                }
            }
        }
    }
}
