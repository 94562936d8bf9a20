/*
 * Binds DividendNoticeData items to rows of a multitype RecyclerView list, showing a stock label,
 * sale period and meeting date in the item_dividend_notice layout. onCreateViewHolder inflates the
 * row, and the holder looks up its views once; onBindViewHolder then hands each item to the
 * holder's bind, which restyles the reused row every time. Tapping a row's container passes the
 * item's stockCode to the onItemClick callback given to the constructor.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.DividendNoticeData
import me.drakeet.multitype.ItemViewBinder

open class DividendNoticeProvider(
	val onItemClick: (String) -> Unit
) :
	ItemViewBinder<DividendNoticeData, DividendNoticeProvider.DividendNoticeViewHolder>() {
	override fun onCreateViewHolder(
		inflater: LayoutInflater,
		parent: ViewGroup
	): DividendNoticeViewHolder {
		val view = inflater.inflate(R.layout.item_dividend_notice, parent, false)
		return DividendNoticeViewHolder(view)
	}

	override fun onBindViewHolder(holder: DividendNoticeViewHolder, item: DividendNoticeData) {
		holder.bind(item)
	}

	open inner class DividendNoticeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val padding = view.findViewById<View>(R.id.padding)
		val container = view.findViewById<ConstraintLayout>(R.id.container)
		val stockCode = view.findViewById<CusTranslateTextView>(R.id.stockCode)
		val salePeriod = view.findViewById<CusTranslateTextView>(R.id.salePeriodTxt)
		val meetingDate = view.findViewById<CusTranslateTextView>(R.id.meetingDateTxt)
		val salePeriodTag = view.findViewById<CusTranslateTextView>(R.id.salePeriodTag)
		val meetingDateTag = view.findViewById<CusTranslateTextView>(R.id.meetingDateTag)

		open fun bind(item: DividendNoticeData) {
			// Tag labels are read from string resources again on every bind rather than once per
			// holder.
			salePeriodTag.text = salePeriodTag.context.getString(R.string.sale_period)
			meetingDateTag.text = meetingDateTag.context.getString(R.string.meeting_date)
			// backgroundColor is used as a color resource id and must be non-null; a null value
			// throws at bind time because of the !!.
			container.setBackgroundColor(
				ContextCompat.getColor(
					itemView.context,
					item.backgroundColor!!
				)
			)
			// Even adapter positions (0, 2, …) show the padding view and odd ones hide it. Both
			// branches set visibility because holders are reused. NO_POSITION (-1) gives -1 % 2 =
			// -1, so the padding is hidden.
			if (adapterPosition % 2 == 0) padding.visibility = View.VISIBLE else padding.visibility =
				View.GONE
			// Only a remark of "true" (any case) adds the asterisk, e.g. code 0001 and name ABC
			// give "*0001 ABC".
			if (item.remark.toBoolean())
				stockCode.text = "*${item.stockCode} ${item.stockName}"
			else stockCode.text = "${item.stockCode} ${item.stockName}"
			salePeriod.text = item.stockPeriod
			// The "-" placeholder is shown unchanged; any other value has every dash turned into a
			// slash, e.g. "12-34" becomes "12/34".
			meetingDate.text =
				if (item.meetingDate != "-") item.meetingDate.replace(
					"-",
					"/"
				) else item.meetingDate
			// The listener is replaced on each bind, so a reused row reports the stock code of the
			// item it currently shows.
			container.setOnClickListener {
				onItemClick.invoke(item.stockCode)
			}
		}
	}
}
