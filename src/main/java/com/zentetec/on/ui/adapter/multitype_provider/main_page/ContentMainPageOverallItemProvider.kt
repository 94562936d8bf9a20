/*
 * Renders one row of a market overview list, showing a title, sector figures and a three-part up,
 * unchanged and down bar, and opens Layer2Activity when the row is tapped. onCreateViewHolder
 * inflates the row layout and looks up its views once per holder. onBindViewHolder passes each
 * item to ViewHolder.setData, which fills the texts, colors and bar weights and installs the click
 * listener. The bar colors depend on the app-wide isHkColorTag setting, which is read again on
 * every bind.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageOverallItem
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.wrapContent

class ContentMainPageOverallItemProvider(val onItemClick: (String) -> Unit) :
    ItemViewBinder<ContentMainPageOverallItem, ContentMainPageOverallItemProvider.ViewHolder>() {
    /**
     * Every bind runs setData, which overwrites all texts, colors, layout params and the click
     * listener, so a recycled holder keeps nothing from its previous item.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageOverallItem) {
        holder.setData(item)
    }

    /**
     * attachToRoot is false because RecyclerView adds the returned view to the parent itself; a
     * view that is already attached would be rejected.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.item_main_page_overall_item,
                parent,
                false
            )
        )
    }

    /**
     * The findViewById lookups below run once per holder, so later binds only set values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtType = view.findViewById<CusTranslateTextView>(R.id.txtType)
        var txtSectorName = view.findViewById<CusTranslateTextView>(R.id.txtSectorName)
        var txtDiffChange = view.findViewById<CusTranslateTextView>(R.id.txtDiffChange)
        var txtSectorTurnoverRatio =
            view.findViewById<CusTranslateTextView>(R.id.txtSectorTurnoverRatio)
        var txtSectorTurnover = view.findViewById<CusTranslateTextView>(R.id.txtSectorTurnover)
        var txtSecurity = view.findViewById<CusTranslateTextView>(R.id.txtSecurity)
        var txtUp = view.findViewById<CusTranslateTextView>(R.id.txtUp)
        var txtUnchange = view.findViewById<CusTranslateTextView>(R.id.txtUnchange)
        var txtDown = view.findViewById<CusTranslateTextView>(R.id.txtDown)

        var labelDiffChange = view.findViewById<CusTranslateTextView>(R.id.labelDiffChange)
        var labelSectorTurnoverRatio =
            view.findViewById<CusTranslateTextView>(R.id.labelSectorTurnoverRatio)
        var labelSectorTurnover = view.findViewById<CusTranslateTextView>(R.id.labelSectorTurnover)
        var labelSecurity = view.findViewById<CusTranslateTextView>(R.id.labelSecurity)


        fun setData(item: ContentMainPageOverallItem) {
            // The labels are re-read from string resources on every bind, so they follow the
            // resources of the current context.
            labelDiffChange.text = labelDiffChange.context.getString(R.string.overall_diffChange)
            labelSectorTurnoverRatio.text =
                labelSectorTurnoverRatio.context.getString(R.string.overall_sectorTurnoverRatio)
            labelSectorTurnover.text =
                labelSectorTurnover.context.getString(R.string.overall_sectorTurnover)
            labelSecurity.text = labelSecurity.context.getString(R.string.overall_activeSecurity)

            txtType.text = item.title
            // getMainOverallColor maps the item's titleColor to a color resource ID, which
            // ContextCompat then resolves to a color.
            txtType.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    FormatFactory.getMainOverallColor(item.titleColor)
                )
            )
            txtSectorName.text = item.sectorName

            txtDiffChange.text = FormatFactory.formatPercentageValue(item.diffChange, 3)
            // The ratio is shown as received, with only a percent sign appended, so "12.5" becomes
            // "12.5%".
            txtSectorTurnoverRatio.text = "${item.sectorTurnoverRatio}%"
            // The turnover is formatted with the ten-thousand and hundred-million unit strings
            // passed in.
            txtSectorTurnover.text = FormatFactory.formatPriceValue(
                item.sectorTurnover, 2, R.string.ten_thousand_money, R.string.hundred_million_money
            )
            txtSecurity.text = item.activeSecurity.name

            // The diffChange text color is picked from the value itself, so rises and falls are
            // colored differently.
            val txtColor = FormatFactory.getPriceTextColor(item.diffChange)
            txtDiffChange.setTextColor(ContextCompat.getColor(itemView.context, txtColor))


            txtUp.text = item.noOfUp
            txtUnchange.text = item.noOfUnchange
            txtDown.text = item.noOfDown

            // The parsed percentages serve only as layout weights below; the texts show the
            // counts.
            var upPe = FormatFactory.strToFloat(item.upPercentage)
            var unchangePe = FormatFactory.strToFloat(item.unchangePercentage)
            var downPe = FormatFactory.strToFloat(item.downPercentage)

            // Minimum weight so every segment of the bar stays visible
            upPe = if (upPe < 0.1f) 0.1f else upPe
            // For example, parsed values 0, 0 and 2 become weights 0.1, 0.1 and 2, so each small
            // segment gets about 0.1/2.2, roughly 4.5%, of the bar width.
            unchangePe = if (unchangePe < 0.1f) 0.1f else unchangePe
            downPe = if (downPe < 0.1f) 0.1f else downPe

            // A width of 0 plus a weight makes the parent LinearLayout share its width in
            // proportion to the weights; these params only apply if the three views sit in a
            // LinearLayout.
            var upParams = LinearLayout.LayoutParams(0, wrapContent)
            upParams.weight = upPe
            txtUp.layoutParams = upParams


            var unchangeParams = LinearLayout.LayoutParams(0, wrapContent)
            unchangeParams.weight = unchangePe
            txtUnchange.layoutParams = unchangeParams

            var downParams = LinearLayout.LayoutParams(0, wrapContent)
            downParams.weight = downPe
            txtDown.layoutParams = downParams

            // Both branches set both backgrounds, so a recycled row never keeps a color from the
            // other setting; txtUnchange keeps its layout background.
            if (!App.getInstance().settingHolder.isHkColorTag) {
                txtUp.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_drop))
                txtDown.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_raise))
            } else {
                txtUp.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_raise))
                txtDown.setBackgroundColor(ContextCompat.getColor(txtUp.context, R.color.bg_drop))
            }

            val holder = this
            // The listener captures this item, so a tap always acts on the item most recently
            // bound to the holder.
            itemView.setOnClickListener {
                // The item title is compared with localized strings, so a title written in another
                // language, or one matching none of the four types, does nothing on tap.
                if (item.title == holder.txtType.context.getString(R.string.overall_type_up)) {
                    val intent =
                        Intent(holder.txtType.context, Layer2Activity::class.java)
                    // The extra key is itself a string resource, and the value is the site-map tag
                    // that findTagByID returns for that ID.
                    intent.putExtra(
                        holder.txtType.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(404)
                    )
                    // The overall_type extra is the only value that differs between the four
                    // branches; it tells Layer2Activity which list to show.
                    intent.putExtra("overall_type", "up")
                    // CLEAR_TOP means an existing Layer2Activity in the task is brought forward
                    // with the activities above it removed, instead of a new one being stacked on
                    // top.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    holder.txtType.context.startActivity(intent)
                } else if (item.title == holder.txtType.context.getString(R.string.overall_type_down)) {
                    val intent =
                        Intent(holder.txtType.context, Layer2Activity::class.java)
                    intent.putExtra(
                        holder.txtType.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(404)
                    )
                    intent.putExtra("overall_type", "down")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    holder.txtType.context.startActivity(intent)
                } else if (item.title == holder.txtType.context.getString(R.string.overall_type_volume)) {
                    val intent =
                        Intent(holder.txtType.context, Layer2Activity::class.java)
                    intent.putExtra(
                        holder.txtType.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(404)
                    )
                    intent.putExtra("overall_type", "volume")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    holder.txtType.context.startActivity(intent)
                } else if (item.title == holder.txtType.context.getString(R.string.overall_type_turnover)) {
                    val intent =
                        Intent(holder.txtType.context, Layer2Activity::class.java)
                    intent.putExtra(
                        holder.txtType.context.getString(R.string.landing_data),
                        SiteMapIns.findTagByID(404)
                    )
                    intent.putExtra("overall_type", "turnover")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    holder.txtType.context.startActivity(intent)
                }
            }


        }
    }
}
