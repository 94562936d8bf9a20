/*
 * Binds one NewsList entry to a latest_news_sub_item row. The thumbnail URL is loaded as given,
 * the title is set, and the play icon, the read-state title colour and the 360 badge are each
 * switched from the item's fields. The binder only inflates the row and hands the item on.
 * LatestSubItemViewHolder looks up its views once when it is built, and bind resets each of them,
 * so a recycled row keeps nothing from the item it showed before. Taps report the item's articleId
 * to the callback passed in.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.loadImage

class LatestNewsSubItemProvider(
    private var onItemClick: (id: String) -> Unit
) : ItemViewBinder<NewsList, LatestNewsSubItemProvider.LatestSubItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LatestSubItemViewHolder {
        val view = inflater.inflate(R.layout.latest_news_sub_item, parent, false)
        return LatestSubItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: LatestSubItemViewHolder, item: NewsList) {
        holder.bind(item)
    }

    inner class LatestSubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
        private val title = itemView.findViewById<CusTranslateTextView>(R.id.title_text)
        private val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        private val icon360: ImageView = itemView.findViewById(R.id.icon360)
        fun bind(item: NewsList){
            thumbnail.loadImage(
               item.thumbnail
            )
            title.text = item.title
            //影片icon
            if(item.video_ipad != null){
                if(item.video_ipad!!.length >0){
                    playIcon.visibility = View.VISIBLE
                }else{
                    playIcon.visibility = View.GONE
                }
            }else{
                playIcon.visibility = View.GONE
            }
            //已點擊過一次的內容字色會變深
            if(DimManager.instance.checkArticleHasRead(item.articleId)){
                title.setTextColor(ContextCompat.getColor(itemView.context,R.color.dim_color))
            }else{
                title.setTextColor(ContextCompat.getColor(itemView.context,R.color.news_title_text_color))
            }
            // Rebinding replaces the listener, so a recycled row reports the articleId of the item
            // it now shows.
            itemView.setOnClickListener {
                onItemClick.invoke(item.articleId)
            }
            if(item.has360){
                icon360.visibility = View.VISIBLE
            }else{
                icon360.visibility = View.GONE
            }
        }
    }
}
