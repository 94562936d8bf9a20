/*
 * Renders one entry of an article's photo list as a thumbnail with an optional caption. Each
 * ContentThumbnail carries the whole photo list and a photoPos index; the binder reads only the
 * entry at that index. A tap passes both the index and the full list to photoSelect, so the
 * receiver gets the chosen position together with every photo.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ContentData
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentThumbnail
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.loadImage

class ContentThumbnailProvider(private var photoSelect: (Int, ArrayList<ContentData.Photo>) -> Unit) : ItemViewBinder<ContentThumbnail, ContentThumbnailProvider.ContentThumbnailViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = ContentThumbnailViewHolder(inflater.inflate(R.layout.item_content_thumbnail, parent, false))

    override fun onBindViewHolder(holder: ContentThumbnailViewHolder, item: ContentThumbnail) {
        holder.bind(item)
    }

    inner class ContentThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        private val caption: CusTranslateTextView = itemView.findViewById(R.id.caption)
        private val captionContainer: FrameLayout = itemView.findViewById(R.id.caption_container)
        fun bind(item: ContentThumbnail) {
            // photoPos must be a valid index into item.photo, or get throws. The thumbnail path is
            // prefixed with money18Host from the config.
            thumbnail.loadImage("${IpConfigIns.config?.run { money18Host }}${item.photo.get(item.photoPos).thumbnail}")
            val photoCaption = item.photo.get(item.photoPos).caption
            // A null or empty caption hides the whole container, not just the text, so no empty
            // caption frame is left on the thumbnail.
            if (photoCaption != null && photoCaption.isNotEmpty()) {
                caption.text = photoCaption
                captionContainer.visibility = View.VISIBLE
            } else {
                captionContainer.visibility = View.GONE
            }
            // The listener is set again on each bind so it carries the current item's index and
            // list.
            thumbnail.setOnClickListener {
                photoSelect(item.photoPos, item.photo)
            }
        }
    }
}
