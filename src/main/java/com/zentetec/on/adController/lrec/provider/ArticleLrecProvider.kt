/*
 * Binds ArticleLrecDivider items in a multitype list to a row inflated from the divider layout.
 * Each bind sets the row's label text and shows the label only for header items.
 */
package com.zentetec.on.adController.lrec.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.adController.lrec.bean.ArticleLrecDivider
import com.zentetec.on.customComponent.CusTranslateTextView
import me.drakeet.multitype.ItemViewBinder

class ArticleLrecProvider : ItemViewBinder<ArticleLrecDivider, ArticleLrecProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Inflated against the parent with attach set to false, so the RecyclerView adds the row
        // itself.
        val root = inflater.inflate(R.layout.item_article_lrec_divider, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ArticleLrecDivider) {
        holder.bind(item)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var adText: CusTranslateTextView = view.findViewById(R.id.ad_text)

        fun bind(item: ArticleLrecDivider) {
            adText.text = adText.context.getString(R.string.article_lrec_divider_text)
            // Both branches set visibility because holders are recycled, and a row first bound to
            // a header would otherwise keep its label.
            if (item.isHeader) {
                adText.visibility = View.VISIBLE
            } else {
                adText.visibility = View.GONE
            }
        }
    }
}
