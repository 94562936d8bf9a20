/*
 * Binds one CusOdnListData entry to a latest_news_sub_item card inside the horizontal latest-news
 * list. The holder finds the thumbnail, title and play icon once. Its bind sets the title colour
 * from read state, loads the thumbnail from odnHost, sets the title text and switches the play
 * icon. Taps hand the item's articleId to the callback supplied by the enclosing provider.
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
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.CusOdnListData
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.loadImage

class OdnLatestNewsSubItemProvider(
    private var onItemClick: (id: String) -> Unit
) : ItemViewBinder<CusOdnListData, OdnLatestNewsSubItemProvider.OdnLatestSubItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OdnLatestSubItemViewHolder {
        val view = inflater.inflate(R.layout.latest_news_sub_item, parent, false)
        return OdnLatestSubItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: OdnLatestSubItemViewHolder, item: CusOdnListData) {
        holder.bind(item)
    }

    inner class OdnLatestSubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
        private val title = itemView.findViewById<CusTranslateTextView>(R.id.title_text)
        private val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        fun bind(item: CusOdnListData){
            //已點擊過一次的內容字色會變深
            if(DimManager.instance.checkArticleHasRead(item.articleId)){
                title.setTextColor(ContextCompat.getColor(itemView.context,R.color.dim_color))
            }else{
                title.setTextColor(ContextCompat.getColor(itemView.context,R.color.news_title_text_color))
            }
            // Unlike the daily-news row, this URL puts a slash between odnHost and the thumbnail
            // path.
            thumbnail.loadImage(
                "${IpConfigIns.getConfig()?.odnHost}/${item.thumbnail}"
            )
            title.text = item.title
            //檢查影片
            if(item.videoPath != null){
                if(item.videoPath.length >0){
                    playIcon.visibility = View.VISIBLE
                }else{
                    playIcon.visibility = View.GONE
                }
            }else{
                playIcon.visibility = View.GONE
            }
            // Each bind replaces the listener, so the card reports its current articleId.
            itemView.setOnClickListener {
                onItemClick.invoke(item.articleId)
            }
        }
    }
}
