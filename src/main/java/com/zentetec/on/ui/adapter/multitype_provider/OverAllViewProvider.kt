/*
 * Binds one Overall sector summary to a row of a multi-type RecyclerView list. The binder inflates
 * item_overall, and its inner holder looks up every view once when it is created. Each later bind
 * then refills those views from one Overall, formatting numbers through FormatFactory and
 * colouring text and bars from the item's values and an app setting. A flag on the item chooses
 * whether the row shows turnover or volume figures. Taps on the news button or the detail area are
 * passed back to the owner through btnClick, together with the sector id.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.Overall
import me.drakeet.multitype.ItemViewBinder

/**
 * btnClick gets the row's sectorId plus a flag: true when the news button is tapped, false when
 * the detail area is tapped.
 */
class OverAllViewProvider(val btnClick: (String,Boolean) -> Unit) :
    ItemViewBinder<Overall, OverAllViewProvider.OverAllViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): OverAllViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here as
        // well would make it throw.
        val view = inflater.inflate(R.layout.item_overall, parent, false)
        return OverAllViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: OverAllViewHolder,
        item: Overall
    ) {
        holder.bind(item)
    }

    /**
     * Inner, so the click listeners set in bind can reach the outer btnClick. Each findViewById
     * runs once per holder, not once per bind.
     */
    inner class OverAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtSectorName = itemView.findViewById<CusTranslateTextView>(R.id.txtSectorName)
        var txtDiffChange = itemView.findViewById<CusTranslateTextView>(R.id.txtDiffChange)
        var txtSectorTurnoverRatio =itemView.findViewById<CusTranslateTextView>(R.id.txtSectorTurnoverRatio)
        var txtSectorTurnover =itemView.findViewById<CusTranslateTextView>(R.id.txtSectorTurnover)
        var txtSecurity =itemView.findViewById<CusTranslateTextView>(R.id.txtSecurity)
        var txtUp=itemView.findViewById<CusTranslateTextView>(R.id.txtUp)
        var txtUnchange=itemView.findViewById<CusTranslateTextView>(R.id.txtUnchange)
        var txtDown=itemView.findViewById<CusTranslateTextView>(R.id.txtDown)
        var txtAveragePrice = itemView.findViewById<CusTranslateTextView>(R.id.txtAveragePrice)
        var txtTurnOver5Day =itemView.findViewById<CusTranslateTextView>(R.id.txtTurnOver5Day)
        var txtPreDiffChange = itemView.findViewById<CusTranslateTextView>(R.id.txtPreDiffChange)
        var container = itemView.findViewById<LinearLayout>(R.id.container)
        var btnNews =itemView.findViewById<CusTranslateTextView>(R.id.btnNews)
        var btnMoreContainer =itemView.findViewById<FrameLayout>(R.id.btnMoreContainer)
        var labelDiffChange =itemView.findViewById<CusTranslateTextView>(R.id.labelDiffChange)
        var labelPreDiffChange =itemView.findViewById<CusTranslateTextView>(R.id.labelPreDiffChange)
        var labelSectorTurnover =itemView.findViewById<CusTranslateTextView>(R.id.labelSectorTurnover)
        var labelSecurity = itemView.findViewById<CusTranslateTextView>(R.id.labelSecurity)
        var labelSectorTurnoverRatio =itemView.findViewById<CusTranslateTextView>(R.id.labelSectorTurnoverRatio)
        var labelTurnOver5Day = itemView.findViewById<CusTranslateTextView>(R.id.labelTurnOver5Day)
        var labelAveragePrice =itemView.findViewById<CusTranslateTextView>(R.id.labelAveragePrice)
        var detailContainer =itemView.findViewById<ConstraintLayout>(R.id.detailContainer)

        /**
         * Holders are recycled, so every label, colour, layout param and listener is set again on
         * each call; anything skipped would keep the previous item's value.
         */
        fun bind(item: Overall) {
            btnNews.text="新聞"
            labelDiffChange.text = labelDiffChange.context.getString(R.string.overall_diffChange)
            labelPreDiffChange.text =
                labelPreDiffChange.context.getString(R.string.overall_pre_diffChange)
            labelSecurity.text      = labelSecurity.context.getString(R.string.overall_activeSecurity)
            labelSectorTurnoverRatio.text =
                labelSectorTurnoverRatio.context.getString(R.string.overall_sectorTurnoverRatio)
            labelAveragePrice.text =
                labelAveragePrice.context.getString(R.string.overall_average_price)
            // Rows alternate backgrounds by position parity: position 0 gets bg_white and position
            // 1 gets padding_color. A holder with no position (-1) gives -1 % 2 = -1, so it falls
            // to padding_color.
            if (adapterPosition % 2 == 0)
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.bg_white
                    )
                )
            else
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.padding_color
                    )
                )
            txtSectorName.text = item.sectorName
            txtDiffChange.text = FormatFactory.formatPercentageValue(item.diffChange, 3)
            // The "%%" in the pattern prints a literal percent sign after the value, which is
            // rounded down to two decimals.
            txtSectorTurnoverRatio.text = String.format(
                "%s%%",
                FormatFactory.getValueStrRoundDown(item.sectorTurnoverRatio, 2)
            )
            txtSectorTurnover.text = FormatFactory.formatPriceValue(
                FormatFactory.getValueStrRoundDown(
                    item.sectorTurnover,
                    2
                ), 2
            )
            // Only the first active security is shown, so activeSecurity must hold at least one
            // entry or indexing throws. Its turnover is rounded down to two decimals and formatted
            // before the fixed suffix.
            txtSecurity.text = item.activeSecurity[0].name + " (${FormatFactory.formatPriceValue(
                FormatFactory.getValueStrRoundDown(
                    item.activeSecurity[0].turnover,
                    2
                ), 2
            )}元)"
            txtPreDiffChange.text = FormatFactory.formatPercentageValue(item.previousChange, 3)

            // FormatFactory returns colour resource ids, not colours, so each is resolved through
            // the view's context before being applied.
            val color1 = FormatFactory.getPriceTextColor(item.diffChange)
            val color2 = FormatFactory.getPriceTextColor(item.previousChange)

            txtDiffChange.setTextColor(ContextCompat.getColor(itemView.context, color1))
            txtPreDiffChange.setTextColor(ContextCompat.getColor(itemView.context, color2))
            txtAveragePrice.text =
                FormatFactory.getValueStrRoundDown(item.averagePE, 2) + "倍"
            txtTurnOver5Day.text = FormatFactory.formatPriceValue(FormatFactory.getValueStrRoundDown(item.averageTurnover, 2),2)
                // The up, unchanged and down counts arrive as strings and are shown as they are.
                txtUp.text = item.noOfUp
            txtUnchange.text = item.noOfUnchange
            txtDown.text = item.noOfDown
            // The setting swaps which of the raise and drop backgrounds goes to the up bar and
            // which goes to the down bar.
            if (App.getInstance().settingHolder.isHkColorTag) {
                txtUp.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_raise))
                txtDown.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_drop))
            } else {
                txtUp.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_drop))
                txtDown.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_raise))
            }

            // isVol swaps both labels, and the sector and five-day figures switch from turnover
            // fields formatted as dollars to volume fields formatted for stock. Each branch writes
            // txtSectorTurnover and txtTurnOver5Day last, so its text is what the row shows.
            if (item.isVol) {
                labelTurnOver5Day.text = itemView.context.getString(R.string.overall_volume_5day)
                labelSectorTurnover.text = itemView.context.getString(R.string.overall_sectorVolume)
                txtSectorTurnover.text =
                    FormatFactory.formatPriceValueForStock(
                        FormatFactory.getValueStrRoundDown(
                            item.sectorVolume,
                            2
                        ), 2
                    )
                txtTurnOver5Day.text =
                    FormatFactory.formatPriceValueForStock(
                        FormatFactory.getValueStrRoundDown(
                            item.averageVolume,
                            2
                        ), 2
                    )
            } else {
                labelTurnOver5Day.text = itemView.context.getString(R.string.overall_turnover_5day)
                labelSectorTurnover.text = itemView.context.getString(R.string.overall_sectorTurnover)
                txtSectorTurnover.text = FormatFactory.formatPriceValueForDollar(
                    FormatFactory.getValueStrRoundDown(item.sectorTurnover, 2), 2
                )
                txtTurnOver5Day.text =
                    FormatFactory.formatPriceValueForDollar(
                        FormatFactory.getValueStrRoundDown(
                            item.averageTurnover,
                            2
                        ), 2
                    )
            }

            // Up/unchanged/down bar widths follow the percentages, each kept at a minimum weight of 0.1
            val upRate = FormatFactory.strToFloat(item.upPercentage)
            val unchangeRate = FormatFactory.strToFloat(item.unchangePercentage)
            val downRate = FormatFactory.strToFloat(item.downPercentage)
            // Worked example: up 60, unchanged 0.05, down 39.95 becomes weights 60, 0.1 and 39.95.
            // Only relative size matters, so a zero share still leaves a thin visible bar, and an
            // unparsable or missing percentage still gets a bar.
            val upW = if (upRate < 0.1f) 0.1f else upRate
            val unchangeW = if (unchangeRate < 0.1f) 0.1f else unchangeRate
            val downW = if (downRate < 0.1f) 0.1f else downRate

            // A width of 0 with a weight makes the parent LinearLayout split its width among the
            // three bars in proportion to their weights. Fresh params on each bind replace the
            // ones left by the last item.
            val mUpParam = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            mUpParam.weight = upW
            txtUp.layoutParams = mUpParam

            val mUnChangeParam = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            mUnChangeParam.weight = unchangeW
            txtUnchange.layoutParams = mUnChangeParam

            val mDownParam = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            mDownParam.weight = downW
            txtDown.layoutParams = mDownParam
            // The listeners are replaced on every bind, so a recycled holder reports the sectorId
            // of the item it now shows.
            btnNews.setOnClickListener{
                    btnClick(item.sectorId,true)
            }
            detailContainer.setOnClickListener{
                btnClick(item.sectorId,false)
            }
        }
    }
}
