/*
 * Binds the header of a news article: a date row with a share button, and a headline. The date is
 * formatted inside a try block. Because the holder is reused, the row is made visible first and
 * hidden again only when formatting throws. The hosting fragment is passed to the share action,
 * and the title size follows FontSizeManager.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentHeader
import com.zentetec.on.utilities.FontSizeManager

import me.drakeet.multitype.ItemViewBinder

class ContentHeaderProvider(var fragment: Fragment) : ItemViewBinder<ContentHeader, ContentHeaderProvider.ContentHeaderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ContentHeaderViewHolder {
        val view = inflater.inflate(R.layout.item_content_header, parent, false)
        return ContentHeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContentHeaderViewHolder, item: ContentHeader) {
        holder.bind(item)
    }

    inner class ContentHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val dateContainer: RelativeLayout = itemView.findViewById(R.id.container)
        private val date: CusTranslateTextView = itemView.findViewById(R.id.dateText)
        private val title: CusTranslateTextView = itemView.findViewById(R.id.title_text)
        private val btn_Share: CusTranslateTextView = itemView.findViewById(R.id.btn_Share)

        fun bind(item: ContentHeader) {
            // Hide the date row if the date can't be formatted
            try {
                // VISIBLE is set before formatting because a recycled holder may still be GONE
                // from an earlier item whose date failed.
                dateContainer.visibility = View.VISIBLE
                date.text = CusDate().getContentValidDateFormat(item.pubDate, item.edittime)
                // The share listener is set inside the try block after the date, so it is attached
                // only when formatting succeeds.
                btn_Share.setOnClickListener {
                    App.instance.shareFB(fragment, item.link)
                }
            } catch (e: Exception) {
                dateContainer.visibility = View.GONE
            }
            // Unlike the commentary header's plain title, this headline passes through the
            // HTML-and-translate conversion.
            title.text = App.instance.getHtmlTextWithTranslate(item.title)

            // The title takes fontSize_2 exactly and is reapplied on each bind.
            title.setTextSize(COMPLEX_UNIT_SP, FontSizeManager.instance.fontSize_2.toFloat())
        }
    }
}
