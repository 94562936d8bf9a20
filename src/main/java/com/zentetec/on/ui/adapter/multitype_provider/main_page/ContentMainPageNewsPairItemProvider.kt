/*
 * Binds one row that shows two news entries, each ContentMainPageNewsPairItem supplying item1 and
 * item2. The ViewHolder keeps each kind of view as a two-element list, where slot 0 belongs to
 * item1 and slot 1 to item2. Each setData call fills one slot with the same read-state colouring,
 * badge toggling and Glide thumbnail loading as the single-entry row. Unlike that row, the click
 * listener is attached inside setData, and it reports the slot index rather than the adapter
 * position.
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
import com.zentetec.on.customComponent.CusPlayIcon
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNewsItem
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageNewsPairItem
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.GlideUtil
import me.drakeet.multitype.ItemViewBinder

/**
 * The callback receives only 0 or 1, the slot tapped within the pair, and no adapter position.
 */
class ContentMainPageNewsPairItemProvider(
    private val onItemClick: (position: Int) -> Unit
) : ItemViewBinder<ContentMainPageNewsPairItem, ContentMainPageNewsPairItemProvider.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.item_main_page_news_pair_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: ContentMainPageNewsPairItem
    ) {
        // Both slots are filled on every bind, so neither keeps data from a pair that a recycled
        // holder showed earlier.
        holder.setData(item.item1, 0)
        holder.setData(item.item2, 1)
    }

    /**
     * The class is inner so that the click listeners in setData can reach the provider's
     * onItemClick.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every list is ordered by slot and indexed with the same index, so index must be 0 or 1;
         * any other value makes the list lookup throw IndexOutOfBoundsException.
         */
        var txtTitle = listOf<CusTranslateTextView>(
            itemView.findViewById<CusTranslateTextView>(R.id.txtTitle1),
            itemView.findViewById<CusTranslateTextView>(R.id.txtTitle2)
        )
        var container =
            listOf<ConstraintLayout>(
                itemView.findViewById(R.id.container1),
                itemView.findViewById(R.id.container2)
            )
        val thumbnail = listOf(
            itemView.findViewById<ImageView>(R.id.thumbnail1),
            itemView.findViewById<ImageView>(R.id.thumbnail2)
        )
        val playIcon = listOf(
            itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon1),
            itemView.findViewById<CusPlayIcon>(R.id.cusPlayIcon2),
        )
        val icon360 = listOf(
            itemView.findViewById<ImageView>(R.id.icon360_1),
            itemView.findViewById<ImageView>(R.id.icon360_2)
        )

        fun setData(item: ContentMainPageNewsItem, index: Int) {
            txtTitle[index].text = item.title
            // A colour is set in both branches so a recycled slot never keeps an earlier dim
            // shade. For example, with item1 unread and item2 read, title 1 gets
            // news_title_text_color and title 2 gets dim_color.
            if (DimManager.getInstance().checkArticleHasRead(item.articleId)) {
                txtTitle[index].setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.dim_color
                    )
                )
            } else {
                txtTitle[index].setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.news_title_text_color
                    )
                )
            }
            // A null hasVideo or has360 counts as absent and hides that slot's badge.
            if (item.hasVideo == true) {
                playIcon[index].visibility = View.VISIBLE
            } else {
                playIcon[index].visibility = View.GONE
            }
            if (item.has360 == true) {
                icon360[index].visibility = View.VISIBLE
            } else {
                icon360[index].visibility = View.GONE
            }
            // This slot's thumbnail uses the same drawable as both placeholder and error image,
            // with the host string prefixed to item.photo.
            GlideUtil().loadImageWithPlaceHolderAndError(
                itemView.context,
                IpConfigIns.getConfig()?.money18Host + item.photo,
                thumbnail[index],
                R.drawable.money18_preload_android,
                R.drawable.money18_preload_android
            )
            // This listener replaces any earlier one on each bind. It captures index, so tapping
            // container2 always calls onItemClick(1), whatever the row's position.
            container[index].setOnClickListener {
                onItemClick(index)
            }
        }
    }
}
