/*
 * Binds a CusOdnListData entry to a daily_news_provider_item row that shows an optional section
 * label, a formatted publish date, the title, a thumbnail and a play icon. OdnDailyNewsViewHolder
 * finds its views once. Its bind then decides the label, rebuilds the title's horizontal
 * constraints through a ConstraintSet, colours the date and title by read state, loads the image
 * from the configured odnHost and switches the play icon. Row taps pass the item's articleId to
 * the callback given to the binder.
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
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.CusOdnListData
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.loadImgByRatio

class OdnDailyNewsProvider(
    private val onItemClick: (String) -> Unit
) : ItemViewBinder<CusOdnListData, OdnDailyNewsProvider.OdnDailyNewsViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OdnDailyNewsViewHolder {
        val view = inflater.inflate(R.layout.daily_news_provider_item, parent, false)
        return OdnDailyNewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: OdnDailyNewsViewHolder, item: CusOdnListData) {
        holder.bind(item)
    }

    inner class OdnDailyNewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date = itemView.findViewById<CusTranslateTextView>(R.id.date_text)
        private val title = itemView.findViewById<CusTranslateTextView>(R.id.title_text)
        private val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
        private val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        private val typeContainer = itemView.findViewById<FrameLayout>(R.id.type_container)
        private val typeText = itemView.findViewById<CusTranslateTextView>(R.id.type_text)
        private val titleContainer = itemView.findViewById<LinearLayout>(R.id.title_container)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)
        private val thumbnailContainer = itemView.findViewById<FrameLayout>(R.id.thumbnail_container)
        fun bind(item: CusOdnListData){
            // Only an item flagged isFirstDailyNews shows the daily-news label, so the label
            // appears once above the run of daily items and is hidden again on recycled rows.
            if(item.isFirstDailyNews){
                typeContainer.visibility = View.VISIBLE
                typeText.text = typeText.context.getString(R.string.news_daily_news)
            }else{
                typeContainer.visibility = View.GONE
            }
            // The thumbnail container is made visible before clone because clone records each
            // child's visibility along with its constraints, and applyTo later puts back what was
            // recorded. The title container is then pinned between the thumbnail's end (5 px
            // margin) and the parent's end (no margin).
            val set = ConstraintSet().apply {
                thumbnailContainer.visibility = View.VISIBLE
                clone(container)
                connect(titleContainer.id,START,thumbnailContainer.id,END,5)
                connect(titleContainer.id,END,PARENT_ID,END,0)
                date.text = CusDate().getOdnValidDateFormat(item.pubDate)
            }
            //更改日期色
            if(DimManager.instance.checkArticleHasRead(item.articleId)){
                date.setTextColor(ContextCompat.getColor(itemView.context,R.color.dim_color))
                title.setTextColor(ContextCompat.getColor(itemView.context,R.color.dim_color))
            }else{
                date.setTextColor(ContextCompat.getColor(itemView.context,R.color.date_color))
                title.setTextColor(ContextCompat.getColor(itemView.context,R.color.news_title_text_color))
            }
            set.applyTo(container)
            title.text = item.title
            // The image URL is odnHost followed directly by the item's thumbnail path, with no
            // separator added here.
            thumbnail.loadImgByRatio(
                "${IpConfigIns.getConfig()?.odnHost}${item.thumbnail}"
            )
            if(item.videoPath != null){
                if(item.videoPath.length >0){
                    playIcon.visibility = View.VISIBLE
                }else{
                    playIcon.visibility = View.GONE
                }
            }else{
                playIcon.visibility = View.GONE
            }
            container.setOnClickListener {
                onItemClick.invoke(item.articleId)
            }
        }
    }
}
