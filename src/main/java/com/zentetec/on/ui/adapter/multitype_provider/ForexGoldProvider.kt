/*
 * Binds ForexData.ForexItem rows for a multitype RecyclerView. On each bind the holder sets fixed
 * label texts and applies a value text size from the overridable getValueTextSize. It then fills
 * name, rate, change, percent change, high and low, and colours the first three by the sign
 * FormatFactory reads from the change values. Finally it posts, per value view, a task that drops
 * trailing zeros while the text is wider than the view. Subclasses swap the layout and value size
 * through onCreateViewHolder and getValueTextSize.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.ForexData
import me.drakeet.multitype.ItemViewBinder

open class ForexGoldProvider(val onItemClick: () -> Unit) :
	ItemViewBinder<ForexData.ForexItem, ForexGoldProvider.ViewHolder>() {

	override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
		val view = inflater.inflate(R.layout.item_forex_gold, parent, false)
		return ViewHolder(view)
	}

	override fun onBindViewHolder(holder: ViewHolder, item: ForexData.ForexItem) {
		holder.bind(item)
	}

	open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		open fun bind(item: ForexData.ForexItem) {

			priceLabel.text = priceLabel.context.getString(R.string.forex_price)
			upDownLabel.text = upDownLabel.context.getString(R.string.forex_upDown)
			upDownPercentLabel.text =
				upDownPercentLabel.context.getString(R.string.forex_upDownPercent)
			highestLabel.text = highestLabel.context.getString(R.string.forex_highest)
			lowestLabel.text = lowestLabel.context.getString(R.string.forex_lowest)

			// The size is reapplied on every bind, so any size left on a reused view by an earlier
			// bind is first replaced by the dimension.
			val valueTextSize =
				itemView.resources.getDimensionPixelSize(getValueTextSize()).toFloat()
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)
			upDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)
			upDownPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)
			highest.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)
			lowest.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)

			forexName.text = item.name
			price.text = item.rate
			price.setTextColor(
				ContextCompat.getColor(
					price.context,
					FormatFactory.getPriceTextColor(item.upDown)
				)
			)
			// A leading minus is stripped so the formatter gets only the magnitude, and
			// getOpearator supplies the prefix from the original value. For example, "-0.0123" is
			// formatted as "0.0123". An empty string passes through unchanged.
			var withNoMinus = item.upDown
			withNoMinus =
				if (withNoMinus.isNotEmpty() && withNoMinus[0] == '-') withNoMinus.substring(1)
				else item.upDown
			upDown.text =
				FormatFactory.getOpearator(item.upDown) + FormatFactory.formatPriceValueEng(
					withNoMinus,
					4
				)
			upDown.setTextColor(
				ContextCompat.getColor(
					upDown.context,
					FormatFactory.getPriceTextColor(item.upDown)
				)
			)
			// The percentage is formatted to 3 places and coloured by its own sign, independently
			// of upDown.
			upDownPercent.text = FormatFactory.formatPercentageValue(item.upDownPercent, 3)
			upDownPercent.setTextColor(
				ContextCompat.getColor(
					upDownPercent.context,
					FormatFactory.getPriceTextColor(item.upDownPercent)
				)
			)
			highest.text = item.high
			lowest.text = item.low

			// Posted so the view's width is known; before layout the width is 0 and every text
			// would count as too wide.
			price.post {
				removeLastZeroIfAvailable(price)
			}
			upDown.post {
				removeLastZeroIfAvailable(upDown)
			}
			upDownPercent.post {
				removeLastZeroIfAvailable(upDownPercent)
			}
			highest.post {
				removeLastZeroIfAvailable(highest)
			}
			lowest.post {
				removeLastZeroIfAvailable(lowest)
			}
		}

		/**
		 * Removes one trailing '0' per pass while the measured text is wider than the view. It
		 * stops once the text fits, the last character is not '0', or the character before it is
		 * '.'. So "1.2300" can shrink to "1.23", but "5.0" is left as is. A one-character or empty
		 * text makes the index or last() call throw; the catch ends trimming and the text stays
		 * unchanged.
		 */
		private fun removeLastZeroIfAvailable(textView: TextView) {
			try {
				while (
					App.instance.measureTextWidth(
						textView,
						textView.text.toString()
					) > textView.width
				) {
					val string = textView.text.toString()
					if (string.last() != '0' || string[string.lastIndex - 1] == '.') break
					textView.text = string.substring(0, string.lastIndex)
				}
			} catch (e: Exception) {
				// Do nothing
			}
		}

		/**
		 * Default value dimension; the big-font holder overrides it with the large one.
		 */
		open fun getValueTextSize() = R.dimen.forex_gold_value_text_size

		/**
		 * These views are looked up during construction, so they are ready before the first bind.
		 */
		var forexName: CusTranslateTextView = view.findViewById(R.id.forexName)
		var price: CusTranslateTextView = view.findViewById(R.id.price)
		var upDown: CusTranslateTextView = view.findViewById(R.id.upDown)
		var upDownPercent: CusTranslateTextView = view.findViewById(R.id.upDownPercent)
		var highest: CusTranslateTextView = view.findViewById(R.id.highest)
		var lowest: CusTranslateTextView = view.findViewById(R.id.lowest)
		var priceLabel: CusTranslateTextView = view.findViewById(R.id.priceLabel)
		var upDownLabel: CusTranslateTextView = view.findViewById(R.id.upDownLabel)
		var upDownPercentLabel: CusTranslateTextView =
			view.findViewById(R.id.upDownPercentLabel)
		var highestLabel: CusTranslateTextView = view.findViewById(R.id.highestLabel)
		var lowestLabel: CusTranslateTextView = view.findViewById(R.id.lowestLabel)
	}
}
