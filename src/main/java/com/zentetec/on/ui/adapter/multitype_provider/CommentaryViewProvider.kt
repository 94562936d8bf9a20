/*
 * Binds a commentary entry into a list row. A play icon appears only when the entry has a video
 * link, and the thumbnail URL is the configured image host joined to the entry's path. The heading
 * joins title and author and colours them with spans, unless DimManager reports the article as
 * read, in which case the heading is dimmed instead. Each row pads its thumbnail on one side
 * depending on isLeftItem, and a tap on the container hands the article id to the constructor's
 * callback.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.loadImage

/**
 * onItemClick receives the articleId of the tapped row and is called only from the container's
 * click listener.
 */
class CommentaryViewProvider(private val onItemClick: (String) -> Unit) :
    ItemViewBinder<CommentaryList, CommentaryViewProvider.CommentaryViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CommentaryViewHolder {
        val view = inflater.inflate(R.layout.item_commentary, parent, false)
        return CommentaryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentaryViewHolder, item: CommentaryList) {
        holder.bind(item)
    }

    inner class CommentaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val commenTitle = itemView.findViewById<TextView>(R.id.commenTitle)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)
        private val title = itemView.findViewById<CusTranslateTextView>(R.id.titleText)
        private val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
        private val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        private val thumbnailContainer = itemView.findViewById<ConstraintLayout>(R.id.thumbnail_container)

        fun bind(item: CommentaryList) {
            // True only for a non-null, non-empty video_ipad. An empty string counts as no video,
            // so the icon is set to GONE and takes no space.
            val hasVideo = item.video_ipad != null && (item.video_ipad?.length ?: 0) > 0
            when {
                hasVideo -> {
                    playIcon.visibility = View.VISIBLE
                }
                else -> {
                    playIcon.visibility = View.GONE
                }
            }
            // Title and author are joined with "&#160;-&#160;" before HTML and translation. The
            // spans below use the raw commentaryTitle length as the split point, so they line up
            // only while conversion leaves the title's characters unchanged.
            val text =
                App.instance.getHtmlTextWithTranslate(item.commentaryTitle + "&#160;-&#160;" + item.authorname)
            val spannable = SpannableString(text)
            // Both colours are resolved here but attached only in the unread branch. In the read
            // branch the spannable keeps no spans, and commenTitle's dim text colour applies.
            val blueSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.bg_m18))
            val blackSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.text_color_black))

            thumbnail.loadImage("${IpConfigIns.config?.m18CommentaryImageHost}${item.thumbnail}")

            if (DimManager.instance.checkArticleHasRead(item.articleId)){
                // dim color
                commenTitle.setTextColor(ContextCompat.getColor(commenTitle.context,R.color.dim_color))
                title.setTextColor(ContextCompat.getColor(title.context,R.color.dim_color))
            } else {
                // Blue covers the title, from index 0 to the title length, and black covers the
                // rest: separator and author. For a 5-character title in an 11-character text,
                // blue spans 0..5 and black spans 5..11. commentaryTitle!! throws if the title is
                // null.
                spannable.setSpan(
                    blueSpan,
                    0,
                    item.commentaryTitle!!.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spannable.setSpan(
                    blackSpan,
                    item.commentaryTitle.length,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                title.setTextColor(ContextCompat.getColor(title.context,R.color.text_color_black))
            }



            val dp = App.instance.dpToPx(2f)
            // Left items get 2dp, in pixels, of right padding, and other items get the same on the
            // left, so each thumbnail pads only one edge.
            if (item.isLeftItem) thumbnailContainer.setPadding(0, 0, dp, 0) else thumbnailContainer.setPadding(
                dp,
                0,
                0,
                0
            )
            commenTitle.text = spannable

            title.text = item.title
            container.setOnClickListener {
                onItemClick(item.articleId)
            }
        }
    }
}
