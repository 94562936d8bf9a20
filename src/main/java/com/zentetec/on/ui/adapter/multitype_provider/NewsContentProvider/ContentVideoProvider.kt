/*
 * Binds ContentVideo items into a list row that shows a thumbnail and a player container.
 * onCreateViewHolder inflates the row. onBindViewHolder loads the thumbnail and gives the
 * container a new id. A thumbnail tap then passes that container and the item's video, serialized
 * to JSON, to videoSelected, which handles playback.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentVideo
import com.zentetec.on.utilities.UniqueIdGenerator

import me.drakeet.multitype.ItemViewBinder

import on.racing.com.horseboss.extensions.loadImgByRatio

class ContentVideoProvider(
    var activity: Activity,
    var videoSelected: (FrameLayout, String) -> Unit
) : ItemViewBinder<ContentVideo, ContentVideoProvider.ContentVideoViewHolder>() {

    companion object {
        /**
         * Base value passed to UniqueIdGenerator.generate when assigning player container ids.
         */
        const val uniqueId_from = 2000
    }

    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the latest holder
     * created.
     */
    var holder: ContentVideoViewHolder? = null
    /**
     * Replaced on each bind, so it holds only the latest bound item.
     */
    var item: ContentVideo? = null

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ContentVideoViewHolder {
        val view = inflater.inflate(R.layout.item_content_video, parent, false)
        holder = ContentVideoViewHolder(view)
        return holder!!
    }


    override fun onBindViewHolder(holder: ContentVideoViewHolder, item: ContentVideo) {
        this.item = item
        holder.bind(item)
    }


    inner class ContentVideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val videoThumbnail = itemView.findViewById<ImageView>(R.id.videoThumbnail)
        val playerFrame = itemView.findViewById<FrameLayout>(R.id.playerFrame)
        fun bind(item: ContentVideo) {
            // The URL is domain and thumbnail joined as they are, with no separator added.
            videoThumbnail.loadImgByRatio(item.domain + item.video.thumbnail)
            // Reassigned on every bind, so a recycled row's container gets a fresh id.
            playerFrame.id=UniqueIdGenerator.generate(activity, uniqueId_from)
            videoThumbnail.setOnClickListener {
                videoSelected.invoke(playerFrame, Gson().toJson(item.video))

            }
        }
    }
}
