/*
 * Shows the body text of a news item. The raw detail has escaped line breaks turned back into
 * tags, then passes through the app's custom news formatting. The result is shown with a
 * TextMovement handler attached, and the plain text is sent to the app's stock-number scan. The
 * size is set relative to the shared FontSizeManager setting.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentDetail
import com.zentetec.on.utilities.FontSizeManager
import com.zentetec.on.utilities.TextMovement

import me.drakeet.multitype.ItemViewBinder

class ContentDetailProvider : ItemViewBinder<ContentDetail, ContentDetailProvider.ContentDetailViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ContentDetailViewHolder {
        val view = inflater.inflate(R.layout.item_content_detail, parent, false)
        return ContentDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContentDetailViewHolder, item: ContentDetail) {
        holder.bind(item)
    }

    inner class ContentDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val detail: CusTranslateTextView = itemView.findViewById(R.id.detailText)

        fun bind(item: ContentDetail) {
            // The escaped &lt;br/&gt; is replaced with a real <br/> tag first, so the formatter
            // receives break tags rather than escaped text.
            val detailStr = App.instance.getNewsContent_customFormat(
                    item.detail.replace("&lt;br/&gt;", "<br/>"))

            // A new TextMovement built from the row's context is attached on each bind.
            detail.movementMethod = TextMovement(itemView.context)
            detail.text = detailStr
            // Reads the displayed text back as a plain string, without spans, and passes it to the
            // app's stock-number scan. The scan's return value is not used here.
            App.instance.getStockNoInContent(detail.text.toString())

            // The body is 1sp below fontSize_2, so a setting of 16 gives 15sp.
            detail.setTextSize(COMPLEX_UNIT_SP, FontSizeManager.instance.fontSize_2 - 1f)
        }
    }
}
