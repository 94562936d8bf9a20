/*
 * Binds market-index rows for MarqueeView from a JSON array whose objects hold index, index_val,
 * diff, turnover and turnover_val strings. Rows alternate between the first and second objects,
 * and a fixed item count lets the ticker keep scrolling through that repeating pair. The sign of
 * diff sets the colour of the value and difference texts, and through FormatFactory it also sets
 * the indicator icon.
 */
package com.zentetec.on.customComponent

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import org.json.JSONArray

class MarqueeViewAdapter () : RecyclerView.Adapter<MarqueeViewAdapter.ViewHolder>() {
    /**
     * Null until setIndexData is called; the caller must notify the adapter afterwards, as
     * MarqueeView.refresh does.
     */
    private var indexData : JSONArray? = null
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var indexLabel: CusTranslateTextView = view.findViewById(R.id.index_label)
        var indicator: ImageView = view.findViewById(R.id.index_indicator)
        var indexValue: CusTranslateTextView = view.findViewById(R.id.index_value)
        var indexDiff: CusTranslateTextView = view.findViewById(R.id.index_diff)
        var turnoverLabel : CusTranslateTextView = view.findViewById(R.id.turnover_lable)
        var turnoverValue : CusTranslateTextView = view.findViewById(R.id.turnover_value)
    }

    fun setIndexData(data: JSONArray) {
        indexData = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_marquee_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With no data, recycled holders keep whatever they showed last.
        if (indexData == null || indexData!!.length() == 0) return
        // position%2 picks object 0 for even rows and object 1 for odd rows; for example, position
        // 7 reads object 1. The array is read only at those two indexes.
        holder.indexLabel.text = indexData?.getJSONObject(position%2)!!.optString("index")
        // A diff that does not parse as a number counts as 0.0, so "abc" gives " ", "0.5" gives
        // "+" and "-1.2" gives "-".
        val chgText = if ((indexData?.getJSONObject(position%2)!!.optString("diff").toDoubleOrNull() ?: 0.0) > 0) {
                "+"
            } else if ((indexData?.getJSONObject(position%2)!!.optString("diff").toDoubleOrNull() ?: 0.0) < 0) {
                "-"
            } else {
                " "
            }

        when(chgText) {
            "+" -> {
                // Passes a positive or negative sample string so FormatFactory picks the colour by
                // sign; the unchanged case reuses the positive colour.
                holder.indexValue.setTextColor(ContextCompat.getColor(holder.indexValue.context, FormatFactory.getPriceTextColor("123")))
                holder.indexDiff.setTextColor(ContextCompat.getColor(holder.indexDiff.context, FormatFactory.getPriceTextColor("123")))
            }
            "-" -> {
                holder.indexValue.setTextColor(ContextCompat.getColor(holder.indexValue.context, FormatFactory.getPriceTextColor("-123")))
                holder.indexDiff.setTextColor(ContextCompat.getColor(holder.indexDiff.context, FormatFactory.getPriceTextColor("-123")))
            }
            else -> {
                holder.indexValue.setTextColor(ContextCompat.getColor(holder.indexValue.context, FormatFactory.getPriceTextColor("123")))
                holder.indexDiff.setTextColor(ContextCompat.getColor(holder.indexDiff.context, FormatFactory.getPriceTextColor("123")))
            }
        }

        holder.indicator.setImageDrawable(ContextCompat.getDrawable(holder.indicator.context, FormatFactory.getPriceChangeIcon(indexData?.getJSONObject(position%2)!!.optString("diff"))))
        holder.indexValue.text = indexData?.getJSONObject(position%2)!!.optString("index_val")
        holder.indexDiff.text = indexData?.getJSONObject(position%2)!!.optString("diff")

        holder.turnoverLabel.text = indexData?.getJSONObject(position%2)!!.optString("turnover")
        holder.turnoverValue.setTextColor(Color.BLACK)
        holder.turnoverValue.text = indexData?.getJSONObject(position%2)!!.optString("turnover_val")
    }

    override fun getItemCount(): Int {
        // The count is fixed and does not depend on the array length, so MarqueeView can keep
        // scrolling down while the content repeats every two rows.
        return 1000
    }
}
