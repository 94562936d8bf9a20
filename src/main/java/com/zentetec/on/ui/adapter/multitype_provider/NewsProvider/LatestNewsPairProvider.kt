/*
 * Binds a LatestNewsItemData to a row that shows at most two news cards side by side under a
 * heading taken from titleRes. bind fills the left card from the first list entry and the right
 * card from the second. Each card gets a thumbnail, a translated title, optional play and 360
 * icons, read dimming and a tap handler that sends the article id to onItemClick. An entry that is
 * missing leaves its card INVISIBLE, so the row keeps its size, and entries after the second are
 * never shown.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayIcon
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.utilities.DimManager

import me.drakeet.multitype.ItemViewBinder

import on.racing.com.horseboss.extensions.loadImage

class LatestNewsPairProvider(val titleRes: Int = R.string.news_lasted_news, private var onItemClick: (String) -> Unit) : ItemViewBinder<LatestNewsItemData, LatestNewsPairProvider.NewsMainViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NewsMainViewHolder {
        val root = inflater.inflate(R.layout.item_latest_news_pair, parent, false)
        return NewsMainViewHolder(root)
    }

    override fun onBindViewHolder(holder: NewsMainViewHolder, item: LatestNewsItemData) {
        holder.bind(item)
    }

    inner class NewsMainViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleText = itemView.findViewById<CusTranslateTextView>(R.id.title_text)

        init {
            // The heading is set once per holder and passed through App.translate, and it is not
            // refreshed when the holder is rebound.
            titleText.text = App.getInstance().translate(titleText.context.getString(titleRes))
        }

        fun bind(item: LatestNewsItemData) {
            // With no items both cards are hidden with INVISIBLE rather than GONE, which keeps the
            // row's space. The early return skips all image loading.
            if (item.newsList.isEmpty()) {
                itemView.findViewById<ConstraintLayout>(R.id.left_container).visibility = View.INVISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.right_container).visibility = View.INVISIBLE
                return
            }

            // The left card is made visible again explicitly because a recycled holder may have
            // hidden it while bound to an empty list.
            itemView.findViewById<ConstraintLayout>(R.id.left_container).visibility = View.VISIBLE

            // The first entry always fills the left card once the list is known to be non-empty.
            item.newsList[0].let { news ->
                itemView.findViewById<ImageView>(R.id.thumbnail_1).loadImage(news.thumbnail)
                // The title goes through App.translate before display, unlike the daily rows,
                // which assign the raw title.
                itemView.findViewById<CusTranslateTextView>(R.id.title_text_1).text = App.getInstance().translate(news.title)

                // The left play icon is shown only when video_ipad is non-null and non-empty.
                news.video_ipad?.let {
                    if (it.isNotEmpty())
                        itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon_1).visibility = View.VISIBLE
                    else
                        itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon_1).visibility = View.GONE
                } ?: run {
                    itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon_1).visibility = View.GONE
                }

                // Read state is checked again on each bind, and both branches set a colour so a
                // recycled card loses any stale dimming.
                if (DimManager.getInstance().checkArticleHasRead(news.articleId))
                    itemView.findViewById<CusTranslateTextView>(R.id.title_text_1).setTextColor(ContextCompat.getColor(itemView.context, R.color.dim_color))
                else
                    itemView.findViewById<CusTranslateTextView>(R.id.title_text_1).setTextColor(ContextCompat.getColor(itemView.context, R.color.news_title_text_color))

                // The listener is replaced on each bind, so a tap always sends the id of the entry
                // currently shown.
                itemView.findViewById<ConstraintLayout>(R.id.left_container).setOnClickListener {
                    onItemClick(news.articleId)
                }

                if (news.has360)
                    itemView.findViewById<ImageView>(R.id.icon360_1).visibility = View.VISIBLE
                else
                    itemView.findViewById<ImageView>(R.id.icon360_1).visibility = View.GONE
            }

            // With exactly one item, the right card goes INVISIBLE so the left card keeps its
            // place and width. For example, a list of five shows entries 0 and 1 and ignores
            // entries 2 to 4.
            if (item.newsList.size < 2) {
                itemView.findViewById<ConstraintLayout>(R.id.right_container).visibility = View.INVISIBLE
                return
            }

            // The right card is made visible again for a recycled holder that was earlier bound to
            // a one-item list.
            itemView.findViewById<ConstraintLayout>(R.id.right_container).visibility = View.VISIBLE

            // The second entry follows the same steps as the left card, using the views whose ids
            // end in _2.
            item.newsList[1].let { news ->
                itemView.findViewById<ImageView>(R.id.thumbnail_2).loadImage(news.thumbnail)
                itemView.findViewById<CusTranslateTextView>(R.id.title_text_2).text = App.getInstance().translate(news.title)

                news.video_ipad?.let {
                    if (it.isNotEmpty())
                        itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon_2).visibility = View.VISIBLE
                    else
                        itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon_2).visibility = View.GONE
                } ?: run {
                    itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon_2).visibility = View.GONE
                }

                if (DimManager.getInstance().checkArticleHasRead(news.articleId))
                    itemView.findViewById<CusTranslateTextView>(R.id.title_text_2).setTextColor(ContextCompat.getColor(itemView.context, R.color.dim_color))
                else
                    itemView.findViewById<CusTranslateTextView>(R.id.title_text_2).setTextColor(ContextCompat.getColor(itemView.context, R.color.news_title_text_color))

                // A tap on the right card sends the second entry's article id, and the listener is
                // replaced on every bind.
                itemView.findViewById<ConstraintLayout>(R.id.right_container).setOnClickListener {
                    onItemClick(news.articleId)
                }

                if (news.has360)
                    itemView.findViewById<ImageView>(R.id.icon360_2).visibility = View.VISIBLE
                else
                    itemView.findViewById<ImageView>(R.id.icon360_2).visibility = View.GONE
            }
        }
    }
}
