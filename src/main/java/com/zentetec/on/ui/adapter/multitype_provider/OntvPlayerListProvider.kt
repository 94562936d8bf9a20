/*
 * Binds each video of a player's list as a single RecyclerView row and highlights the video
 * currently playing. setData loads the thumbnail and date, then checks the shared
 * OntvHelper.videoPlaying. A match gets the video_playing colour and a visible overlay, then
 * returns early. Any other row is dimmed if read or shown in black, with the overlay hidden. The
 * highlight is decided only at bind time, so a change to videoPlaying shows only after rows are
 * rebound.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.GlideUtil
import com.zentetec.on.utilities.OntvHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.drakeet.multitype.ItemViewBinder

/**
 * The callback receives this binder instance together with the clicked video.
 */
class OntvPlayerListProvider(val onClickListener: (OntvPlayerListProvider, OntvVideoList.VideoList.ItemList.Video) -> Unit) :
        ItemViewBinder<OntvVideoList.VideoList.ItemList.Video, OntvPlayerListProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_ontv_player_list, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OntvVideoList.VideoList.ItemList.Video) {
        holder.setData(item)

        // The listener is reset on each bind so that a recycled container reports the video it is
        // bound to now.
        holder.itemContainer.setOnClickListener {
            onClickListener(this, item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemContainer: ConstraintLayout = itemView.findViewById(R.id.itemContainer)
        var imgThumbnail: ImageView = itemView.findViewById(R.id.imgThumbnail)
        var txtDuration: TextView = itemView.findViewById(R.id.duration)
        var txtDateTime: TextView = itemView.findViewById(R.id.txtDateTime)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtPlayingVideoOverlay: TextView = itemView.findViewById(R.id.playing_video_overlay_text)

        fun setData(item: OntvVideoList.VideoList.ItemList.Video) {
            val imgThumbnailUrl = "${IpConfigIns.getConfig()?.videoXmlHost}${item.thumbnail.trim()}"
            GlideUtil().loadImageWithPlaceHolderAndError(
                    itemView.context, imgThumbnailUrl,
                    imgThumbnail,
                    R.drawable.money18_preload_android,
                    R.drawable.money18_preload_android
            )

            // Epoch seconds become milliseconds, with a fallback of 0 when the text does not
            // parse.
            val createTime = item.createtime.trim().toLongOrNull()?.times(1000) ?: 0

            val dateFormat =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(createTime))
            txtDateTime.text = CusDate().getValidDateFormat(dateFormat)

            txtTitle.text = App.instance.getHtmlTextWithTranslate(item.title)

            // Videos are matched to the playing video by id. The early return keeps the
            // read-dimming step from overriding the playing colour. That is why the duration is
            // also set inside this branch.
            if (OntvHelper.videoPlaying != null && OntvHelper.videoPlaying!!.id == item.id) {
                txtTitle.setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.video_playing
                        )
                )
                setVideoPlayingText(true)
                var duration = item.duration.trim().toLongOrNull()?.times(1000) ?: 0
                txtDuration.text = App.instance.getHtmlTextWithTranslate(FormatFactory.timeFormat(duration))
                return
            }

            // Every non-playing path sets both the title colour and the overlay visibility,
            // clearing any highlight left from an earlier bind. An unread title is set to plain
            // black, not to a colour captured from the layout.
            if (DimManager.instance.checkArticleHasRead(item.id)) {
                txtTitle.setTextColor(ContextCompat.getColor(txtTitle.context, R.color.dim_color))
                setVideoPlayingText(false)
            } else {
                txtTitle.setTextColor(Color.BLACK)
                setVideoPlayingText(false)
            }

            var duration = item.duration.trim().toLongOrNull()?.times(1000) ?: 0
            txtDuration.text = App.instance.getHtmlTextWithTranslate(FormatFactory.timeFormat(duration))
        }

        /**
         * The translated label is set on every call, even when it is then hidden. GONE removes the
         * overlay from layout entirely rather than just hiding it.
         */
        private fun setVideoPlayingText(isPlaying: Boolean) {
            txtPlayingVideoOverlay.text = App.instance.translate(App.instance.getString(R.string.playing_video))
            if (isPlaying)
                txtPlayingVideoOverlay.visibility = View.VISIBLE
            else
                txtPlayingVideoOverlay.visibility = View.GONE
        }
    }
}
