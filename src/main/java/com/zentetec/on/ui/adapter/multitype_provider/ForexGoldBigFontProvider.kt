/*
 * Inflates the big-font forex row and supplies a holder that reports the larger value dimension to
 * the base bind. After the base bind sets the texts and sizes and queues its zero trimming, this
 * holder queues one more task per value view. Each task passes the same large dimension, converted
 * to pixels, to ResizeTextHelper.resizeTextSizeRelative.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.data.gson.ForexData
import com.zentetec.on.utilities.ResizeTextHelper

class ForexGoldBigFontProvider(onItemClick: () -> Unit) : ForexGoldProvider(onItemClick) {

	override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
		val view = inflater.inflate(R.layout.item_forex_gold_big_font, parent, false)
		return ViewHolder(view)
	}

	inner class ViewHolder(view: View) : ForexGoldProvider.ViewHolder(view) {
		/**
		 * The base bind reads this, so all five value fields are first set to the large size
		 * before the extra resizing tasks run.
		 */
		override fun getValueTextSize() = R.dimen.forex_gold_value_text_size_large

		override fun bind(item: ForexData.ForexItem) {
			super.bind(item)

			val targetSizePx = itemView.context.resources
				.getDimensionPixelSize(R.dimen.forex_gold_value_text_size_large)
				.toFloat()

			// Posting defers the call until the view has been laid out. It is queued after the
			// base class's trimming task for the same view, so it runs on the already trimmed
			// text.
			price.post {
				ResizeTextHelper
					.resizeTextSizeRelative(
						textView = price,
						target = targetSizePx
					)
			}
			upDown.post {
				ResizeTextHelper
					.resizeTextSizeRelative(
						textView = upDown,
						target = targetSizePx
					)
			}
			highest.post {
				ResizeTextHelper
					.resizeTextSizeRelative(
						textView = highest,
						target = targetSizePx
					)
			}
			upDownPercent.post {
				ResizeTextHelper
					.resizeTextSizeRelative(
						textView = upDownPercent,
						target = targetSizePx
					)
			}
			lowest.post {
				ResizeTextHelper
					.resizeTextSizeRelative(
						textView = lowest,
						target = targetSizePx
					)
			}

		}
	}
}
