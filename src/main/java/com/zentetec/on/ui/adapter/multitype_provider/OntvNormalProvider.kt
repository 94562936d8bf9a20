/*
 * Binds a channel row to a RecyclerView through the MultiType ItemViewBinder. Each row shows the
 * channel name and up to two video slots. onBindViewHolder fills both slots through
 * ViewHolder.setData, which calls setUI once per present video. setUI loads the thumbnail, formats
 * the time and duration, and dims text for videos that DimManager reports as read. Each slot's
 * click then forwards the channel id and that slot's video id to the supplied callback.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.ui.adapter.multitype_provider.bean.OntvNormalItem
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.GlideUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.drakeet.multitype.ItemViewBinder

/**
 * The callback receives the row's channelId first and the clicked video's id second.
 */
class OntvNormalProvider(val onClickListener: (String, String) -> Unit) :
        ItemViewBinder<OntvNormalItem, OntvNormalProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_ontv_normal, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OntvNormalItem) {
        holder.setData(item)

        // The listeners are set again on every bind, so a recycled holder always reports the item
        // it currently shows. getOrNull makes a tap on a slot with no video do nothing instead of
        // throwing.
        holder.layout1.setOnClickListener {
            item.videoList.getOrNull(0)?.let { onClickListener(item.channelId, it.id) }
        }
        holder.layout2.setOnClickListener {
            item.videoList.getOrNull(1)?.let { onClickListener(item.channelId, it.id) }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtSectionName: CusTranslateTextView = itemView.findViewById(R.id.txtSectionName)

        var layout1: RelativeLayout = itemView.findViewById(R.id.layout1)
        var imgThumbnail1: ImageView = itemView.findViewById(R.id.imgThumbnail1)
        var txtDateTime1: TextView = itemView.findViewById(R.id.txtDateTime1)
        var txtTitle1: TextView = itemView.findViewById(R.id.txtTitle1)
        var txtDuration1: TextView = itemView.findViewById(R.id.duration1)

        var layout2: RelativeLayout = itemView.findViewById(R.id.layout2)
        var imgThumbnail2: ImageView = itemView.findViewById(R.id.imgThumbnail2)
        var txtDateTime2: TextView = itemView.findViewById(R.id.txtDateTime2)
        var txtTitle2: TextView = itemView.findViewById(R.id.txtTitle2)
        var txtDuration2: TextView = itemView.findViewById(R.id.duration2)

        /**
         * These colour lists are read once from the freshly inflated layout, before any dimming.
         * setUI uses them to restore the original look when a recycled holder shows an unread
         * video.
         */
        private val defaultDateColors = txtDateTime1.textColors
        private val defaultTitleColors = txtTitle1.textColors

        fun setData(item: OntvNormalItem) {
            txtSectionName.text = item.channelName
            // INVISIBLE keeps the slot's space, so a channel with one video still lays out as a
            // two-slot row. For a one-element list, layout1 is visible and layout2 is invisible.
            layout1.visibility = if (item.videoList.isNullOrEmpty().not()) View.VISIBLE else View.INVISIBLE
            layout2.visibility = if (item.videoList.size >= 2) View.VISIBLE else View.INVISIBLE
            // A hidden slot is not refreshed, so it keeps whatever a previous bind left in it.
            // Only visible slots get new content.
            if (item.videoList.isNullOrEmpty().not()) {
                val item1 = item.videoList[0]
                setUI(item1, imgThumbnail1, txtDateTime1, txtTitle1, txtDuration1)
            }

            if (item.videoList.size >= 2) {
                val item2 = item.videoList[1]
                setUI(item2, imgThumbnail2, txtDateTime2, txtTitle2, txtDuration2)
            }
        }

        private fun setUI(
            item: OntvVideoList.VideoList.ItemList.Video,
            imgThumbnail: ImageView,
            txtDateTime: TextView,
            txtTitle: TextView,
            txtDuration: TextView
        ) {
            // The thumbnail URL is the configured video host followed by the trimmed thumbnail
            // path. The same drawable is used both while loading and on error.
            GlideUtil().loadImageWithPlaceHolderAndError(
                    itemView.context,
                    "${IpConfigIns.getConfig()?.videoXmlHost}${item.thumbnail.trim()}",
                    imgThumbnail,
                    R.drawable.money18_preload_android,
                    R.drawable.money18_preload_android
            )

            // createtime holds epoch seconds as text, so it is multiplied by 1000 to get
            // milliseconds; for example, "1600000000" becomes 1600000000000. Blank or non-numeric
            // text falls back to 0. Locale.US fixes only the format symbols, and the time zone is
            // the device default.
            val createTime = item.createtime.trim().toLongOrNull()?.times(1000) ?: 0
            val dateFormat =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(createTime))
            txtDateTime.text = CusDate().getValidDateFormat(dateFormat)

            txtTitle.text = App.instance.getHtmlTextWithTranslate(item.title)

            // duration is also in seconds, so "90" becomes 90000 ms before it is passed to
            // FormatFactory.timeFormat.
            val durationValue = item.duration.trim().toLongOrNull()?.times(1000) ?: 0

            txtDuration.text =
                    App.instance.getHtmlTextWithTranslate(FormatFactory.timeFormat(durationValue))

            // Both branches set colours explicitly because holders are reused. Without the else
            // branch, a dimmed row would stay dim after being rebound to an unread video.
            if (DimManager.instance.checkArticleHasRead(item.id)) {
                txtDateTime.setTextColor(
                        ContextCompat.getColor(
                                txtDateTime.context,
                                R.color.dim_color
                        )
                )
                txtTitle.setTextColor(ContextCompat.getColor(txtTitle.context, R.color.dim_color))
            } else {
                txtDateTime.setTextColor(defaultDateColors)
                txtTitle.setTextColor(defaultTitleColors)
            }
        }
    }
}
