/*
 * Binds NewsList items to rows of a RecyclerView through the MultiType library. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder hands each item to the holder's bind. bind decides
 * for each item whether to show the section header, thumbnail, play icon and 360 icon, and it
 * fills in the date and title. It dims the text of articles that DimManager reports as read, and
 * it routes taps to onItemClick with the article id. titleRes and onItemClick are shared by every
 * row this binder creates.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.utilities.DimManager

import me.drakeet.multitype.ItemViewBinder

import on.racing.com.horseboss.extensions.loadImgByRatio

/**
 * onItemClick receives only the article id string, never the NewsList itself, and titleRes is read
 * each time a header row is bound.
 */
class DailyNewsProvider(val titleRes: Int = R.string.news_daily_news, private val onItemClick: (String) -> Unit) : ItemViewBinder<NewsList, DailyNewsProvider.DailyNewsViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DailyNewsViewHolder {
        val root = inflater.inflate(R.layout.daily_news_provider_item, parent, false)
        return DailyNewsViewHolder(root)
    }

    override fun onBindViewHolder(holder: DailyNewsViewHolder, item: NewsList) {
        holder.bind(item)
    }

    /**
     * The holder is an inner class so it can read the binder's titleRes and onItemClick, and its
     * views are looked up once and reused across rebinds.
     */
    inner class DailyNewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date = itemView.findViewById<CusTranslateTextView>(R.id.date_text)
        private val title = itemView.findViewById<CusTranslateTextView>(R.id.title_text)
        private val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
        private val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        private val typeContainer = itemView.findViewById<FrameLayout>(R.id.type_container)
        private val typeText = itemView.findViewById<CusTranslateTextView>(R.id.type_text)
        private val titleContainer = itemView.findViewById<LinearLayout>(R.id.title_container)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)
        private val thumbnailContainer = itemView.findViewById<FrameLayout>(R.id.thumbnail_container)
        private val icon360 = itemView.findViewById<ImageView>(R.id.icon360)

        fun bind(item: NewsList) {
            // Only the row flagged isFirstDailyNews shows the header, so the section title appears
            // once. The else branch matters because a recycled holder may still show the header
            // from an earlier item.
            if (item.isFirstDailyNews) {
                typeContainer.visibility = View.VISIBLE
                typeText.text = typeText.context.getString(titleRes)
            } else {
                typeContainer.visibility = View.GONE
            }

            val set = ConstraintSet()

            when {
                // A non-empty thumbnail string shows the image area, while an empty one hides the
                // whole container with GONE so that it takes no space.
                item.thumbnail.length > 0 -> {
                    thumbnailContainer.visibility = View.VISIBLE
                    set.clone(container)
                }
                else -> {
                    thumbnailContainer.visibility = View.GONE
                    set.clone(container)
                }
            }

            set.applyTo(container)

            date.text = CusDate().getValidDateFormat(item.pubDate, item.editTime)
            title.text = item.title
            thumbnail.loadImgByRatio(item.thumbnail)

            // The play icon appears only when video_ipad is non-null and non-empty, so both null
            // and "" hide it.
            item.video_ipad?.let {
                if (it.isNotEmpty())
                    playIcon.visibility = View.VISIBLE
                else
                    playIcon.visibility = View.GONE
            } ?: run {
                playIcon.visibility = View.GONE
            }

            if (item.has360)
                icon360.visibility = View.VISIBLE
            else
                icon360.visibility = View.GONE

            // Read state is checked on every bind, so a row turns dim once it is rebound after its
            // article was read. Both branches set colours so that a recycled row never keeps the
            // dim colour.
            if (DimManager.getInstance().checkArticleHasRead(item.articleId)) {
                date.setTextColor(ContextCompat.getColor(itemView.context, R.color.dim_color))
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.dim_color))
            } else {
                date.setTextColor(ContextCompat.getColor(itemView.context, R.color.date_color))
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.news_title_text_color))
            }

            // The listener is replaced on each bind, so a recycled row always reports the article
            // id of its current item.
            container.setOnClickListener {
                onItemClick(item.articleId)
            }
        }
    }
}
