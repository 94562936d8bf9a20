/*
 * Fills one related-commentary row from a ContentRelatedCommItem: the formatted publish date, the
 * title, a thumbnail fetched from the related-commentary host, a play icon when the item has a
 * video, and dimmed text once DimManager reports the article as read. A tap on the row hands the
 * item's articleId to the callback given to the constructor, and the caller decides what happens
 * next. The view holder keeps the text views' original colours so that each bind can restore or
 * dim them.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommItem
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.loadImgByRatio

class ContentRelatedCommItemProvider(private val onItemClick: (String) -> Unit) : ItemViewBinder<ContentRelatedCommItem, ContentRelatedCommItemProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.item_related_comm_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, relatedCommItem: ContentRelatedCommItem) {
        holder.bind(relatedCommItem)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var leftContainer = view.findViewById<ConstraintLayout>(R.id.leftContainer)
        var thumbnail = view.findViewById<ImageView>(R.id.imgView_thumbnail)
        var playIcon = view.findViewById<ImageView>(R.id.playIcon)
        var rightContainer = view.findViewById<LinearLayout>(R.id.rightContainer)
        var pubDatetime = view.findViewById<CusTranslateTextView>(R.id.textView_date)
        var commTitle = view.findViewById<CusTranslateTextView>(R.id.textView_title)
        /**
         * These are read once when the holder is built, before any bind has dimmed the views, so
         * the unread branch can restore the layout's own colours on a row that was recycled from a
         * read article.
         */
        private val pubDatetimeDefaultColors = pubDatetime.textColors
        private val commTitleDefaultColors = commTitle.textColors

        fun bind(item: ContentRelatedCommItem) {
            pubDatetime.text = CusDate().getValidDateFormat(item.pubDate, "")
            commTitle.text = item.title
            // Thumbnail paths are relative, so the related-commentary host from the config is put
            // in front. An empty path skips loading and clears the image.
            if (item.thumbnail.isNotEmpty()) {
                val imageUrl = "${IpConfigIns.config?.run {
                    relatedCommHost }}${item.thumbnail}"
                thumbnail.loadImgByRatio(imageUrl)
            } else {
                thumbnail.setImageDrawable(null)
            }
            // Both branches set the visibility because rows are recycled, so a row that once
            // showed a video would otherwise keep its icon.
            if (item.video.isEmpty()) {
                playIcon.visibility = View.GONE

            } else {
                playIcon.visibility = View.VISIBLE
            }
            // The read state is checked again on every bind, so the dim colour follows whatever
            // DimManager holds at the time the row is bound.
            if (DimManager.getInstance().checkArticleHasRead(item.articleId)) {
                pubDatetime.setTextColor(ContextCompat.getColor(pubDatetime.context, R.color.dim_color))
                commTitle.setTextColor(ContextCompat.getColor(commTitle.context, R.color.dim_color))
            } else {
                pubDatetime.setTextColor(pubDatetimeDefaultColors)
                commTitle.setTextColor(commTitleDefaultColors)
            }
            // The listener is replaced on each bind, so it always captures the articleId of the
            // item now shown rather than that of an earlier, recycled item.
            itemView.setOnClickListener {
                onItemClick(item.articleId)
            }
        }
    }

}
