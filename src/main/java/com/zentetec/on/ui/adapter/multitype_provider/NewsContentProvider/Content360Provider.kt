/*
 * Shows a thumbnail for one item of 360-degree content and opens its viewer page when the
 * thumbnail is tapped. Both addresses are built from the item's file360uuid on each bind, and the
 * click starts an ACTION_VIEW intent from the row's context.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.Content360Data

import me.drakeet.multitype.ItemViewBinder

import on.racing.com.horseboss.extensions.loadImage

class Content360Provider(
    val onItemClick: (String) -> Unit
) : ItemViewBinder<Content360Data, Content360Provider.Content360ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Content360ViewHolder {
        val view = inflater.inflate(R.layout.item_content_360, parent, false)
        return Content360ViewHolder(view)
    }

    override fun onBindViewHolder(holder: Content360ViewHolder, item: Content360Data) {
        holder.bind(item)
    }

    inner class Content360ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image360: ImageView = itemView.findViewById(R.id.image360)

        fun bind(item: Content360Data) {
            // Both URLs embed file360uuid: one points to the thumbnail image, and the other is the
            // viewer page, whose id parameter prefixes the uuid with ohk.
            val imageUrl = "http://360-cdn.example/content/${item.file360uuid}/thumbnail.jpg"
            val imagePath360 = "http://360-cdn.example/content.html?id=ohk${item.file360uuid}"

            image360.loadImage(imageUrl)
            // The listener is replaced on every bind, so a recycled row opens the page for its
            // current item. The page goes to whatever app handles ACTION_VIEW for that URL.
            image360.setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(imagePath360)
                itemView.context.startActivity(intent)
            }
        }
    }
}
