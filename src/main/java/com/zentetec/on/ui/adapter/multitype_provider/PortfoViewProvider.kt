/*
 * Binds each PortfoStock into one portfolio row of a multitype RecyclerView list, showing the
 * quote summary, up to two status indicators, an expandable block of holding details and, in edit
 * mode, a delete button. onCreateViewHolder inflates the row and the ViewHolder caches its views;
 * onBindViewHolder hands the item to setData, which fills every field on each bind. Expand and
 * delete taps are only reported through the two constructor callbacks; the item's isExpand value
 * and the shared companion flag isEditMode are read at bind time, so the owner must change them
 * and then rebind rows for the display to follow.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusIndicatorIconView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.PortfoStock
import com.zentetec.on.ui.BtnExpand
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import java.math.RoundingMode
import me.drakeet.multitype.ItemViewBinder

/**
 * expandAction receives the row's adapter position at tap time; deleteOnClick receives the
 * position captured at bind plus the item's code and name. Neither is handled here beyond the
 * call.
 */
open class PortfoViewProvider(
    var expandAction: (Int) -> Unit,
    var deleteOnClick: (Int, String, String) -> Unit,
) : ItemViewBinder<PortfoStock, PortfoViewProvider.ViewHolder>() {
    /**
     * Measures both strings with App.measureTextWidth at their dimension sizes rather than reading
     * the TextViews' laid-out widths. The budget is half the screen width minus additionOffset
     * minus the label's width: on a 1080 px screen, offset 30 px and a 200 px label give 540 - 30
     * - 200 = 310, so a 320 px value returns false.
     */
    open fun isTextWithinLength(labelTextView: TextView, textView: TextView, additionOffset: Int): Boolean {
        val labelText = labelTextView.text.toString()
        val labelWidth = App.instance.measureTextWidth(labelText, R.dimen.portfo_stock_label_text_size)

        val maxAllowedWidth = (App.instance.getScreenWidth() * 0.5 - additionOffset) - labelWidth

        // Measure the width of the input text
        val text = textView.text.toString()
        val textWidth = App.instance.measureTextWidth(text, R.dimen.portfo_stock_value_text_size)

        // Return true if text width does not exceed the allowed maximum width
        return textWidth <= maxAllowedWidth
    }

    /**
     * Inner so each holder can reach the provider's callbacks and isTextWithinLength.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainContainer: ConstraintLayout = view.findViewById(R.id.mainContainer)
        // ===== stock info =====
        val txtStockCode: CusTranslateTextView = view.findViewById(R.id.txtStockCode)
        val txtStockName: CusTranslateTextView = view.findViewById(R.id.txtStockName)
        val txtStockPrice: CusTranslateTextView = view.findViewById(R.id.txtStockPrice)
        val txtStockPriceChange: CusTranslateTextView = view.findViewById(R.id.txtStockPriceChange)
        val txtStockHighLow: CusTranslateTextView = view.findViewById(R.id.txtStockHighLow)
        val txtStockPctPriceChange: CusTranslateTextView = view.findViewById(R.id.txtStockPctPriceChange)
        val txtTurnover: CusTranslateTextView = view.findViewById(R.id.txtTurnover)
        val txtVolume: CusTranslateTextView = view.findViewById(R.id.txtVolume)
        val imgStockChange: ImageView = view.findViewById(R.id.imgStockChange)
        val indicator1: CusIndicatorIconView = itemView.findViewById(R.id.indicator1)
        val indicator2: CusIndicatorIconView = itemView.findViewById(R.id.indicator2)
        val btnExpand: BtnExpand = view.findViewById(R.id.btnExpand)
        // ===== portfo info =====
        val expandContainer: ConstraintLayout = view.findViewById(R.id.expandContainer)
        val txtHeldAmount: CusTranslateTextView = view.findViewById(R.id.txtHeldAmount)
        val txtAveragePrice: CusTranslateTextView = view.findViewById(R.id.txtAveragePrice)
        val txtCost: CusTranslateTextView = view.findViewById(R.id.txtCost)
        val txtHeldValue: CusTranslateTextView = view.findViewById(R.id.txtHeldValue)
        val txtEarn: CusTranslateTextView = view.findViewById(R.id.txtEarn)
        val txtEarnPct: CusTranslateTextView = view.findViewById(R.id.txtEarnPct)

        val layoutEdit: ConstraintLayout = view.findViewById(R.id.layoutEdit)
        val btnDelete: ImageView = view.findViewById(R.id.btnDelete)
        val labelEarnPct: CusTranslateTextView = view.findViewById(R.id.labelEarnPct)
        val labelAveragePrice: CusTranslateTextView = view.findViewById(R.id.labelAveragePrice)

        // Set icon for the status for the current stock
        private fun setIndicatorIcon(indicatorList: ArrayList<QuoteIndicatorData.IndicatorItem>?) {
            // At most two indicators are shown and any further entries are ignored; INVISIBLE
            // rather than GONE keeps their space so the row layout does not shift. Each shown
            // entry must have a non-null indicatorType or the !! throws.
            if (indicatorList.isNullOrEmpty()) {
                // Hide indicators
                indicator1.visibility = View.INVISIBLE
                indicator2.visibility = View.INVISIBLE
            } else if (indicatorList.size == 1) {
                indicator1.visibility = View.VISIBLE
                indicator2.visibility = View.INVISIBLE
                // Show the first item
                indicator1.setType(indicatorList[0].indicatorType!!, indicatorList[0].date)
            } else if (indicatorList.size > 1) {
                indicator1.visibility = View.VISIBLE
                indicator2.visibility = View.VISIBLE
                // Show two items
                indicator1.setType(indicatorList[0].indicatorType!!, indicatorList[0].date)
                indicator2.setType(indicatorList[1].indicatorType!!, indicatorList[1].date)
            } else {
                indicator1.visibility = View.INVISIBLE
                indicator2.visibility = View.INVISIBLE
            }
        }

        /**
         * Rewrites every view on each bind, since holders are recycled and would otherwise keep
         * values from an earlier item.
         */
        open fun setData(position: Int, item: PortfoStock) {
            // Background
            if ((adapterPosition % 2) == 0) {
                mainContainer.setBackgroundColor(Color.WHITE)
            } else {
                mainContainer.setBackgroundColor(
                    ContextCompat.getColor(
                        this.itemView.context, R.color.padding_color
                    )
                )
            }
            // The intent is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set; Android needs it when starting an activity from
            // outside an Activity.
            mainContainer.setOnClickListener {
                val intent = Intent(App.instance, QuoteActivity::class.java)
                intent.putExtra("stockCode", item.code)
                intent.putExtra("onRecordFragment", true)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.instance.startActivity(intent)
            }

            txtStockCode.text = item.code
            txtStockName.text = item.name
            txtStockPrice.text = FormatFactory.formatPriceValue(item.price, 3)

            // A leading minus is stripped so the sign comes only from getOpearator, which reads
            // the raw value; for "-1.25" the getOpearator result for "-1.25" is joined to the
            // formatted "1.25".
            var newPriceChange = item.priceChange
            if (newPriceChange.isNotEmpty() && newPriceChange[0] == '-') {
                newPriceChange = newPriceChange.substring(1)
            }
            txtStockPriceChange.text = FormatFactory.getOpearator(item.priceChange) + FormatFactory.formatPriceValue(
                newPriceChange, 3
            )
            val newLow = FormatFactory.formatPriceValue(item.low, 3)
            val newHigh = FormatFactory.formatPriceValue(item.high, 3)
            // Both sides are compared as formatted text against a formatted "0", so a zero in
            // either low or high shows "-" instead of a range.
            txtStockHighLow.text = if (newLow.equals(FormatFactory.formatPriceValue("0", 3)) ||
                newHigh.equals(FormatFactory.formatPriceValue("0", 3))
            ) "-" else "$newLow - $newHigh"

            var newPctPriceChange = "(" + FormatFactory.formatPercentageValue(item.pctPriceChange, 3) + ")"
            // When formatPercentageValue yields an empty string the bracket text is just "()",
            // which is replaced with a fixed zero percentage.
            if (newPctPriceChange == "()") newPctPriceChange = "(+0.000%)"

            txtStockPctPriceChange.text = newPctPriceChange
            txtTurnover.text = FormatFactory.formatPriceValueForDollar(item.turnover, 2)
            txtVolume.text = FormatFactory.formatPriceValueForStock(item.volume, 2)

            // Set indicator
            if (item.sspnFlag != null && item.sspnFlag.equals("Y", true)) {
                val n = item.indicatorList.firstOrNull { it.indicatorType == QuoteIndicatorData.IndicatorType.TYPE_NOTICE_STOP }
                if (n == null) {
                    // Insert SSPN indicator to the first
                    item.indicatorList.add(0, QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE_STOP))
                }
            }
            setIndicatorIcon(item.indicatorList)

            // One colour resource, chosen from the raw priceChange string, is applied to price,
            // change and percentage, and the arrow icon comes from the same value.
            val colorRes = FormatFactory.getPriceTextColor(item.priceChange)
            txtStockPrice.setTextColor(ContextCompat.getColor(this.itemView.context, colorRes))
            txtStockPriceChange.setTextColor(ContextCompat.getColor(this.itemView.context, colorRes))
            txtStockPctPriceChange.setTextColor(ContextCompat.getColor(this.itemView.context, colorRes))
            imgStockChange.setImageResource(FormatFactory.getPriceChangeIcon(item.priceChange))

            btnExpand.setText(
                itemView.context.getString(R.string.btn_detail), itemView.context.getString(R.string.btn_hide)
            )
            // The holder does not toggle the row itself; the callback gets the current
            // adapterPosition, and the expanded state shown below comes only from item.isExpand.
            btnExpand.setOnClickListener { expandAction?.invoke(adapterPosition) }
            btnExpand.expand(item.isExpand)
            if (item.isExpand) {
                expandContainer.visibility = View.VISIBLE
            } else {
                expandContainer.visibility = View.GONE
            }

            txtHeldAmount.text = FormatFactory.getHeldAmount(item.heldAmount) + itemView.context.getString(R.string.portfo_amount)
            txtAveragePrice.text = FormatFactory.formatPriceValue(item.averageInPrice, 3)
            // Exactly zero earnings are black. Otherwise both earn and earnPct are coloured by the
            // sign of earn, not of earnPct.
            if (item.earn == 0.0) {
                txtEarn.setTextColor(Color.BLACK)
                txtEarnPct.setTextColor(Color.BLACK)
            } else {
                // Color the earn by its sign
                txtEarn.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, FormatFactory.getPriceTextColor(item.earn.toString())
                    )
                )
                txtEarnPct.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, FormatFactory.getPriceTextColor(item.earn.toString())
                    )
                )
            }
            txtCost.text = FormatFactory.formatPortfoPriceValue(item.cost, 3)
            txtHeldValue.text = FormatFactory.formatPortfoPriceValue(item.heldValue, 3)
            txtEarn.text = FormatFactory.formatPortfoPriceValue(item.earn, 3)
            txtEarnPct.text = FormatFactory.formatPercentageValue(item.earnPct.toString(), 3)

            // Check if the text exceeds the allowed length
            if (!isTextWithinLength(labelEarnPct, txtEarn, App.instance.dpToPx(10.0f))) {
                txtEarn.text = FormatFactory.formatPriceValueForDollar(item.earn.toString(), 3, RoundingMode.DOWN)
            }
            if (!isTextWithinLength(labelEarnPct, txtHeldValue, App.instance.dpToPx(10.0f))) {
                txtHeldValue.text = FormatFactory.formatPriceValueForDollar(item.heldValue.toString(), 3, RoundingMode.DOWN)
            }
            if (!isTextWithinLength(labelAveragePrice, txtCost, App.instance.dpToPx(30.0f))) {
                txtCost.text = FormatFactory.formatPriceValueForDollar(item.cost.toString(), 3, RoundingMode.DOWN)
            }
            if (!isTextWithinLength(labelAveragePrice, txtHeldAmount, App.instance.dpToPx(30.0f))) {
                txtHeldAmount.text = FormatFactory.formatPriceValueForStock(item.heldAmount, 3, RoundingMode.DOWN)
            }

            // isEditMode is shared by all rows, so toggling it affects only rows bound afterwards.
            // INVISIBLE keeps the edit area's space, and the delete listener is set only when the
            // area is visible.
            if (isEditMode) {
                layoutEdit.visibility = View.VISIBLE
                btnDelete.setOnClickListener { deleteOnClick(position, item.code, item.name) }
            } else {
                layoutEdit.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        /**
         * Companion state, read by every ViewHolder at bind time across all instances of this
         * provider.
         */
        var isEditMode = false
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = inflater.inflate(R.layout.item_portfo, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PortfoStock) {
        // The holder's adapterPosition is passed as setData's position, the value that
        // deleteOnClick later reports.
        holder.setData(holder.adapterPosition, item)
    }
}
