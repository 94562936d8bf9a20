/*
 * Binds one news entry to each RecyclerView row for a MultiType adapter. onCreateViewHolder
 * inflates the row, and the ViewHolder looks up its views once. onBindViewHolder then fills them
 * through setData and attaches the row click. setData colours the title by read state from
 * DimManager, shows or hides the video and 360 badges, and loads the thumbnail through GlideUtil
 * from the configured host plus the item's photo path.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNewsItem
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.GlideUtil
import me.drakeet.multitype.ItemViewBinder

/**
 * onItemClick receives the adapter position of the tapped row, read at the moment of the click.
 */
class ContentMainPageNewsItemProvider(
    private val onItemClick: (position: Int) -> Unit
) : ItemViewBinder<ContentMainPageNewsItem, ContentMainPageNewsItemProvider.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to parent itself; parent is
        // still passed so the layout's params resolve against it.
        val root = inflater.inflate(R.layout.item_main_page_news_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: ContentMainPageNewsItem
    ) {
        holder.setData(item)
        // Setting the listener on every bind replaces the one a recycled holder had. Reading
        // adapterPosition inside the lambda gives the position at click time, not at bind time.
        holder.container.setOnClickListener {
            onItemClick(holder.adapterPosition)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These views are looked up once per holder and reused for every later bind.
         */
        var txtTitle = itemView.findViewById<CusTranslateTextView>(R.id.txtTitle)
        var container = itemView.findViewById<ConstraintLayout>(R.id.container)
        val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
        val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        val icon360 = itemView.findViewById<ImageView>(R.id.icon360)

        fun setData(item: ContentMainPageNewsItem) {
            txtTitle.text = item.title
            // A colour is set in both branches because holders are recycled; otherwise the dim
            // colour of a read article could stay on an unread one.
            if (DimManager.getInstance().checkArticleHasRead(item.articleId)) {
                txtTitle.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.dim_color
                    )
                )
            } else {
                txtTitle.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.news_title_text_color
                    )
                )
            }
            // Comparing with true means a null flag counts as absent and hides the badge. GONE
            // also frees the badge's space.
            if (item.hasVideo == true) {
                playIcon.visibility = View.VISIBLE
            } else {
                playIcon.visibility = View.GONE
            }
            if (item.has360 == true) {
                icon360.visibility = View.VISIBLE
            } else {
                icon360.visibility = View.GONE
            }
            // The same drawable serves as the placeholder while loading and as the fallback on
            // error. The URL is the configured host string with item.photo appended.
            GlideUtil().loadImageWithPlaceHolderAndError(
                itemView.context,
                IpConfigIns.getConfig()?.money18Host + item.photo,
                thumbnail,
                R.drawable.money18_preload_android,
                R.drawable.money18_preload_android
            )
        }
    }
}
