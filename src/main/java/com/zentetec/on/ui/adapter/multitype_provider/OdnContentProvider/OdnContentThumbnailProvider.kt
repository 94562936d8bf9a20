/*
 * Shows one photo from a list as a thumbnail with its caption, and reports taps through the
 * photoSelect callback given to the constructor. On bind, the holder loads the image from a URL
 * built from the configured ODN host. Once the image arrives, it resizes the view to keep the
 * image's aspect ratio at the view's current width. The item's position picks both the image and
 * the caption, and it is passed back with the whole list on a click.
 */
package com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ContentData
import me.drakeet.multitype.ItemViewBinder
import java.util.ArrayList
import on.racing.com.horseboss.extensions.loadOdnXmlImage

/**
 * show photo thumbnail
 * @param photoSelect position what user select photo
 *        photos array all photo information
 */
class OdnContentThumbnailProvider(
    private val photoSelect: (position: Int, photos: ArrayList<ContentData.Photo>) -> Unit
) : ItemViewBinder<OdnContentThumbnail, OdnContentThumbnailProvider.OdnContentThumbnailViewHolder>() {

    override fun onBindViewHolder(holder: OdnContentThumbnailViewHolder, item: OdnContentThumbnail) = holder.bind(item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OdnContentThumbnailViewHolder {

        val v = inflater.inflate(R.layout.item_content_thumbnail, parent, false)
        return OdnContentThumbnailViewHolder(v)
    }

    inner class OdnContentThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        private val caption: CusTranslateTextView = view.findViewById(R.id.caption)


        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: OdnContentThumbnail) {

            // item.position must be a valid index into item.photo, because the same index is read
            // here and for the caption.
            thumbnail.loadOdnXmlImage(IpConfigIns.getConfig()?.odnHost + "odntsn/${item.photo[item.position].original}") {
                // The height is converted to a float so the ratio is not cut by integer division.
                // For example, an 800x600 drawable gives 1.333, so a 1080-wide view gets a height
                // of 810.
                val whRatio = (it.intrinsicWidth / it.intrinsicHeight.toFloat())
                val realWidth = thumbnail.width
                val realHeight = (realWidth / whRatio).toInt()
                thumbnail.minimumWidth = realWidth
                thumbnail.minimumHeight = realHeight
                thumbnail.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                thumbnail.layoutParams.height = realHeight
            }

            caption.text = item.photo[item.position].caption

            // The callback gets the full list together with the chosen index, not just the single
            // photo.
            thumbnail.setOnClickListener { photoSelect(item.position, item.photo) }
        }
    }

}
