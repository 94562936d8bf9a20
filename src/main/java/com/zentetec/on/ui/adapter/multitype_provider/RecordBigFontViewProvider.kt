/*
 * Large-font variant of RecordViewProvider that passes every constructor argument through
 * unchanged. It inflates item_record_big_font instead. After the base setData fills the row, it
 * shrinks text sizes so the row fits the screen. Two independent loops run in order. The first
 * fits the stock name plus high/low into the left share of the screen width. The second fits the
 * percentage change into the right share.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.ui.adapter.multitype_provider.bean.Record

open class RecordBigFontViewProvider(
    onSortListener: (RecyclerView.ViewHolder) -> Unit,
    onLockListener: (RecyclerView.ViewHolder, Record) -> Unit,
    onDeleteListener: (RecyclerView.ViewHolder, Record) -> Unit,
    pageType: RecordViewProvider.PageType,
    expandAction: ((Record) -> Unit)?
) : RecordViewProvider(
    onSortListener, onLockListener, onDeleteListener, pageType, expandAction
) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_record_big_font, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecordViewProvider.ViewHolder(view) {
        /**
         * super.setData runs first so the texts being measured are already final.
         */
        override fun setData(item: Record) {
            super.setData(item)
            // Shrink the text one pixel at a time (at most 15 steps) until it fits the available width
            var index = 0
            do {
                // Each pass sets the size from the base dimension minus index. A recycled holder
                // therefore starts again from full size rather than from a previously shrunk one.
                txtStockName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources
                        .getDimensionPixelSize(R.dimen.record_item_stock_name_text_size_large)
                        .toFloat() - index
                )
                txtStockHighLow.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources
                        .getDimensionPixelSize(R.dimen.record_item_stock_high_low_text_size_large)
                        .toFloat() - index
                )
                // Both texts are measured together, and they shrink by the same number of pixels
                // on each pass.
                val measureWidth = App.getInstance().measureTextWidth(
                    txtStockName, txtStockName.text.toString()
                ) + App.getInstance().measureTextWidth(
                    txtStockHighLow, txtStockHighLow.text.toString()
                )
                // The left budget is 73% of the screen width minus 20dp. For example, with a 1080
                // px screen at density 3, that is 788.4 − 60 = 728.4 px.
                val maxWidth = App.getInstance().screenWidth * 0.73 -
                        App.getInstance().dpToPx(20f)
                // index is incremented before the check, so up to 15 sizes are tried, from base
                // down to base − 14 px. The last size tried is kept even if the text is still too
                // wide.
                index += 1
            } while (measureWidth > maxWidth && index < 15)

            // Reset so that the percentage-change loop starts from full size.
            index = 0
            do {
                txtStockPctPriceChange.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources
                        .getDimensionPixelSize(R.dimen.record_item_stock_pct_price_change_text_size_large)
                        .toFloat() - index
                )
                val measureWidth = App.getInstance().measureTextWidth(
                    txtStockPctPriceChange, txtStockPctPriceChange.text.toString()
                )
                // The right budget is 27% of the screen width minus 15dp. On the same 1080 px
                // screen at density 3, that is 291.6 − 45 = 246.6 px, so the two shares cover the
                // full width.
                val maxWidth = App.getInstance().screenWidth * 0.27 -
                        App.getInstance().dpToPx(15f)
                index += 1
            } while (measureWidth > maxWidth && index < 15)
        }
    }
}
