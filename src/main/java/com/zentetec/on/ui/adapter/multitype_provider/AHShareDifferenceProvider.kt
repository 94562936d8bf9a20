/*
 * Binds AH share members, which pair an H-share and an A-share quote, into list rows through an
 * ItemViewBinder. The holder's bind sets the four labels and trims the code-and-name text to a
 * width. It also shows the A-share code with the tag from getShSzStockType and fills in prices and
 * the difference, coloured by FormatFactory. Empty strings, nulls and the literal text "null" show
 * a dash instead. The holder is an open inner class, so the big-font subclass reuses its fields
 * and bind and can still reach onItemClick.
 */
package com.zentetec.on.ui.adapter.multitype_provider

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
import com.zentetec.on.data.gson.AHShareData
import me.drakeet.multitype.ItemViewBinder

open class AHShareDifferenceProvider(val onItemClick: (String) -> Unit) : ItemViewBinder<AHShareData.Member, AHShareDifferenceProvider.AHShareDifferenceViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AHShareDifferenceViewHolder {
        val root = inflater.inflate(R.layout.item_ah_share_difference, parent, false)
        return AHShareDifferenceViewHolder(root)
    }

    override fun onBindViewHolder(holder: AHShareDifferenceViewHolder, item: AHShareData.Member) {
        holder.bind(item)
    }

    // Drops trailing characters until the text fits the given width
    private fun setText(textView: TextView, text: String, width: Int) {
        // At most 20 lengths are tried, from the full text down to the text minus 19 characters;
        // if none fits, the shortest one stays.
        var counter = 0
        while (counter < 20) {
            textView.text = text.substring(0, text.length - counter)
            val txtWidth = App.instance.measureTextWidth(textView, textView.text.toString())
            if (txtWidth <= width) {
                break
            }
            counter++
        }
    }

    private fun getStockCodeOnly(stockCodeStr: String): String {
        // Removes every non-digit, so "00700.HK" becomes "00700".
        return Regex("[^0-9]").replace(stockCodeStr, "")
    }

    open inner class AHShareDifferenceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelPrice = itemView.findViewById<CusTranslateTextView>(R.id.tag_price)
        val labelDifference = itemView.findViewById<CusTranslateTextView>(R.id.tag_difference)
        val labelPriceRMB = itemView.findViewById<CusTranslateTextView>(R.id.tag_price_rmb)
        val labelDifferencePct = itemView.findViewById<CusTranslateTextView>(R.id.tag_difference_pct)
        val stockCodeName = itemView.findViewById<CusTranslateTextView>(R.id.stock_code_name)
        val aShareCode = itemView.findViewById<CusTranslateTextView>(R.id.aShare_code)
        val leftPrice = itemView.findViewById<CusTranslateTextView>(R.id.left_price)
        val differnece = itemView.findViewById<CusTranslateTextView>(R.id.difference)
        val priceRmb = itemView.findViewById<CusTranslateTextView>(R.id.price_rmb)
        val differencePct = itemView.findViewById<CusTranslateTextView>(R.id.difference_pct)

        val hkStockOnClick = itemView.findViewById<View>(R.id.hkStockOnClick)

        open fun bind(item: AHShareData.Member) {

            labelPrice.text = App.instance.getString(R.string.ah_price)
            labelDifference.text = App.instance.getString(R.string.ah_difference)
            labelPriceRMB.text = App.instance.getString(R.string.ah_rmb)
            labelDifferencePct.text = App.instance.getString(R.string.ah_difference_pct)

            // The H-share code is asserted non-null, and only its digits are shown, followed by
            // the name.
            val stockCodeNameString =  "${getStockCodeOnly(item.hStockCode!!)} ${item.hName}"
            // The limit is 48% of the screen width minus 20 dp, truncated by toInt; on a 1080 px
            // screen this is 518.4 px minus 20 dp.
            setText(stockCodeName, stockCodeNameString, (App.instance.screenWidth * 0.48 - App.instance.dpToPx(20f)).toInt())

            // The A code is stripped to digits twice: once for display, and once as the input to
            // getShSzStockType, whose result goes in the brackets.
            aShareCode.text = "${getStockCodeOnly(item.aStockCode!!)}(${App.instance.getShSzStockType(getStockCodeOnly(item.aStockCode!!))})"
            leftPrice.text = item.hPrice

            val color: Int
            // The literal text "null" counts as missing, just like null or empty.
            if (item.difference != null && item.difference!!.isNotEmpty() && item.difference != "null") {
                differnece.text = "${item.difference}元"
                color = FormatFactory.getPriceTextColor(item.difference!!)
            } else {
                differnece.text = "-"
                // The color value is passed to ContextCompat.getColor as a resource id, so both
                // branches must produce a color resource id.
                color = R.color.news_title_text_color
            }
            if (item.percentage != null && item.percentage!!.isNotEmpty() && item.percentage != "null") {
                // The percentage is formatted to 2 decimal places. It takes the same color as the
                // difference, so a missing difference gives the percentage the neutral color as
                // well.
                differencePct.text = FormatFactory.formatPercentageValue(item.percentage, 2)
            } else {
                differencePct.text = "-%"
            }
            differnece.setTextColor(ContextCompat.getColor(itemView.context, color))
            differencePct.setTextColor(ContextCompat.getColor(itemView.context, color))

            if (item.aPriceRMB != null && item.aPriceRMB!!.isNotEmpty() && item.aPriceRMB != "null") {
                priceRmb.text = "${item.aPriceRMB}元"
            } else {
                priceRmb.text = "-"
            }
            // The listener is set on every bind, which replaces the previous item's listener when
            // the holder is recycled; only the H-share code's digits are passed on.
            hkStockOnClick.setOnClickListener { onItemClick(getStockCodeOnly(item.hStockCode!!)) }
        }
    }

}
