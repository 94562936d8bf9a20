/*
 * Binds one list row that shows up to two stock radar entries side by side, for a multitype
 * RecyclerView list. onCreateViewHolder inflates the two-column layout, and onBindViewHolder
 * passes the pair to ViewHolder.setData. setData fills the left and right halves through one
 * shared setUI routine. Each half shows a code, a name, an up or down icon and at most two dated
 * indicators. A click on a half passes that entry's stock code to onItemCLick. Indicator dates are
 * reformatted with the two date formats held by the outer provider.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusIndicatorIconView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadarItem
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadarItemPair

import java.text.SimpleDateFormat

import me.drakeet.multitype.ItemViewBinder

class ContentMainPageRadarItemProvider (
    val onItemCLick: (String) -> Unit
) :
    ItemViewBinder<ContentMainPageRadarItemPair, ContentMainPageRadarItemProvider.ViewHolder>() {

    /**
     * The holders are inner classes, so they all share these two formatters through formatDate. A
     * "yyyy-MM-dd" date is parsed and printed again as day and month only.
     */
    private val dateFormatInput = SimpleDateFormat("yyyy-MM-dd")
    private val dateFormatOutput = SimpleDateFormat("dd/MM")

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(
            R.layout.item_main_page_radar_item_pair,
            parent,
            false
        )
        return ViewHolder(root)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The left and right views are kept as separate field sets so that setUI can take either
         * half as plain arguments.
         */
        var leftContainer: ConstraintLayout = view.findViewById(R.id.left_item)
        var leftImgRadarUpDown: ImageView = view.findViewById(R.id.imgRadarUpOrDown_left)
        var leftTxtStockCode: CusTranslateTextView =
            view.findViewById(R.id.txtStockCode_left)
        var leftTxtStockName: CusTranslateTextView =
            view.findViewById(R.id.txtStockName_left)
        var leftIndicator1: CusIndicatorIconView = view.findViewById(R.id.indicator1_left)
        var leftIndicator2: CusIndicatorIconView = view.findViewById(R.id.indicator2_left)

        var rightContainer: ConstraintLayout = view.findViewById(R.id.right_item)
        var rightImgRadarUpDown: ImageView = view.findViewById(R.id.imgRadarUpOrDown_right)
        var rightTxtStockCode: CusTranslateTextView =
            view.findViewById(R.id.txtStockCode_right)
        var rightTxtStockName: CusTranslateTextView =
            view.findViewById(R.id.txtStockName_right)
        var rightIndicator1: CusIndicatorIconView = view.findViewById(R.id.indicator1_right)
        var rightIndicator2: CusIndicatorIconView = view.findViewById(R.id.indicator2_right)

        /**
         * Both halves go through the same routine, so a change to how one half renders also
         * applies to the other.
         */
        fun setData(item: ContentMainPageRadarItemPair) {
            setUI(
                item.leftRadarItem, leftContainer,
                leftImgRadarUpDown, leftTxtStockCode, leftTxtStockName,
                leftIndicator1, leftIndicator2,
            )
            setUI(
                item.rightRadarItem, rightContainer,
                rightImgRadarUpDown, rightTxtStockCode, rightTxtStockName,
                rightIndicator1, rightIndicator2,
            )
        }

        private fun setUI(
            contentMainPageRadarItem: ContentMainPageRadarItem?,
            container: ViewGroup,
            imgRadarUpDown: ImageView,
            txtStockCode: CusTranslateTextView,
            txtStockName: CusTranslateTextView,
            indicator1: CusIndicatorIconView,
            indicator2: CusIndicatorIconView
        ) {
            // A null entry hides its whole half. Otherwise every view's content and visibility is
            // set again, because holders are recycled and would still show an earlier row.
            contentMainPageRadarItem?.let {
                txtStockCode.text = it.radarItem.stockCode
                txtStockName.text = it.radarItem.stockName
                imgRadarUpDown.setImageResource(
                    FormatFactory.getRadarIcon(it.isUp)
                )
                // Only the first two indicators are shown and any others are ignored. An empty
                // list hides both slots, and a list of one hides only the second.
                if (it.radarItem.indicators!!.size > 0) {
                    indicator1.setType(it.radarItem.indicators!![0].indicatorType!!,
                        formatDate(it.radarItem.indicators!![0].date))
                    indicator1.visibility = View.VISIBLE
                } else {
                    indicator1.visibility = View.GONE
                }
                if (it.radarItem.indicators!!.size > 1) {
                    indicator2.setType(it.radarItem.indicators!![1].indicatorType!!,
                        formatDate(it.radarItem.indicators!![1].date))
                    indicator2.visibility = View.VISIBLE
                } else {
                    indicator2.visibility = View.GONE
                }
                // The listener is replaced on each bind. This keeps a recycled container reporting
                // the stock code of its current entry.
                container.setOnClickListener { _ ->
                    onItemCLick(it.radarItem.stockCode)
                }
                container.visibility = View.VISIBLE
            } ?: kotlin.run {
                container.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageRadarItemPair) {
        holder.setData(item)
    }

    // Returns the input unchanged when it cannot be parsed.
    fun formatDate(date: String): String {
        // An empty date gives an empty label without parsing. Any parse failure returns the raw
        // string, so the indicator still gets some text.
        return if (date.isEmpty()) {
            ""
        } else {
            try {
                dateFormatOutput.format(dateFormatInput.parse(date))
            } catch (ex: Exception) {
                date
            }
        }
    }

}
