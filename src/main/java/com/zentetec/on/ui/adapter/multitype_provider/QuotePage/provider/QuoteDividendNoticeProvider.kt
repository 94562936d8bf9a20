/*
 * Binds a DividendNoticeData into a two-row block showing the period and the meeting date, each
 * with a label from resources. The meeting date is reformatted before display, while the period is
 * shown as given. The class is marked deprecated in favour of QuoteDetail.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.DividendNoticeData
import me.drakeet.multitype.ItemViewBinder

@Deprecated (message = "Use QuoteDetail instead")
class QuoteDividendNoticeProvider :
    ItemViewBinder<DividendNoticeData, QuoteDividendNoticeProvider.QuoteDividendNoticeViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteDividendNoticeViewHolder {
        val root = inflater.inflate(R.layout.item_quote_dividend_notice, parent, false)
        return QuoteDividendNoticeViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: QuoteDividendNoticeViewHolder,
        item: DividendNoticeData
    ) {
        holder.bind(item)
    }

    inner class QuoteDividendNoticeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val periodText: CusTranslateTextView = itemView.findViewById(R.id.periodTxt)
        private val meetingDateText: CusTranslateTextView =
            itemView.findViewById(R.id.meetingDateTxt)
        private val periodTag: CusTranslateTextView = itemView.findViewById(R.id.periodTag)
        private val meetingDateTag: CusTranslateTextView = itemView.findViewById(R.id.meetingDateTag)

        fun bind(item: DividendNoticeData) {
            // A value of exactly "-" is kept as is. Any other value has every hyphen replaced by a
            // slash, so a string in yyyy-MM-dd form is shown as yyyy/MM/dd.
            val meedingDate = if (item.meetingDate != "-") {
                item.meetingDate.replace("-", "/")
            } else {
                "-"
            }
            periodTag.text = itemView.context.getString(R.string.quote_performance_period_tag)
            meetingDateTag.text = itemView.context.getString(R.string.quote_meeting_date_tag)
            // stockPeriod is shown exactly as received, with no dash fallback, unlike the meeting
            // date.
            periodText.text = item.stockPeriod
            meetingDateText.text = meedingDate
        }
    }
}
