/*
 * Shows site map tags as clickable text cells and shrinks each cell's text to fit the width its
 * span takes out of a 12-column screen width. A tap passes the tag to onItemClick only when the
 * tag has landing data. Each bind restarts from the dimension's text size, so a recycled holder
 * does not keep a smaller size from an earlier row.
 */
package com.zentetec.on.ui.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.config.SiteMapConfig

class SiteMapViewSubItemAdapter(
    _data: List<SiteMapConfig.Overview.Tag>,
    _onItemClick: (SiteMapConfig.Overview.Tag) -> Unit,
) : RecyclerView.Adapter<SiteMapViewSubItemAdapter.SubItemViewHolder>() {

    private val data = _data
    var onItemClick = _onItemClick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubItemViewHolder {
        return SubItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.site_map_sub_item, parent, false)
        )
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: SubItemViewHolder, position: Int) {
        if (data.isNotEmpty()) {
            holder.overViewItem.text = data[position].title

            // The listener captures the bind-time position and indexes data with it when clicked.
            holder.overViewItem.setOnClickListener {
                // Taps on tags with no landingId, or with a null or empty landingParm, are
                // ignored.
                if (data[position].landingId != null && data[position].landingParm !=null
                    && data[position].landingParm!!.isNotEmpty()) {
                    onItemClick.invoke(data[position])
                }
            }

            val span = data[position].span

            // Shrink the text one pixel at a time until it fits the span width
            var maxWidth = App.instance.screenWidth * span / 12
            maxWidth -= App.instance.dpToPx(16f)
            var maxIterations = 15
            while (maxIterations > 0) {
                // Pass one uses the base dimension, and each later pass is one pixel smaller, down
                // to base minus 14 on the fifteenth pass; if nothing fits, that smallest size
                // stays.
                val textSize = holder.itemView.context.resources.getDimension(R.dimen.site_map_item_text_size) - (15 - maxIterations)
                holder.overViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                val width = App.instance.measureTextWidth(holder.overViewItem, holder.overViewItem.text.toString())
                // Measurement uses the size just applied, so the check matches what will be drawn.
                if (width <= maxWidth) {
                    break
                }
                maxIterations--
            }
        }
    }

    inner class SubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val overViewItem: CusTranslateTextView = itemView.findViewById(R.id.overview_item)
    }

}
