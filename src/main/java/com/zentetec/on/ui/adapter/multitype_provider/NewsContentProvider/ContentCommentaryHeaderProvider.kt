/*
 * Binds the header of a commentary article: the author title, a two-colour line joining the
 * commentary title and the author name, the date, the headline and a share button. The hosting
 * fragment passed in is used only by the share action. Text sizes are read from the shared
 * FontSizeManager on each bind.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentCommentaryHeader
import com.zentetec.on.utilities.FontSizeManager

import me.drakeet.multitype.ItemViewBinder

class ContentCommentaryHeaderProvider(var fragment: Fragment) : ItemViewBinder<ContentCommentaryHeader, ContentCommentaryHeaderProvider.CommentaryHeaderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CommentaryHeaderViewHolder {
        val view = inflater.inflate(R.layout.item_content_commentary_header, parent, false)
        return CommentaryHeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentaryHeaderViewHolder, item: ContentCommentaryHeader) {
        holder.bind(item)
    }

    /**
     * The views are looked up once per holder and reused for every item bound to it.
     */
    inner class CommentaryHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date: CusTranslateTextView = itemView.findViewById(R.id.dateText)
        private val title: CusTranslateTextView = itemView.findViewById(R.id.title_text)
        private val authorTitle: CusTranslateTextView = itemView.findViewById(R.id.authorTitle)
        private val authorName: TextView = itemView.findViewById(R.id.authorName)
        private val btn_Share: CusTranslateTextView = itemView.findViewById(R.id.btn_Share)

        fun bind(item: ContentCommentaryHeader) {
            authorTitle.text = item.authorTitle

            // The title and the author name are joined with non-breaking spaces around the dash.
            // The joined string passes as a whole through the app's HTML-and-translate conversion
            // before it is styled.
            val authorNameStr = App.instance.getHtmlTextWithTranslate("${item.commentaryTitle}&#160;-&#160;${item.authorName}")
            val authorNameStrSpanable = SpannableString(authorNameStr)
            val color1 = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.bg_m18))
            val color2 = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.text_color_black))
            // The title colour covers [0, converted title length) and the rest gets the second colour. For
            // title "Ab" and name "Cd", "Ab - Cd" has 7 chars, so the spans are [0,2) and [2,7).
            // The title is converted on its own as well, so the split falls where the converted
            // title ends, kept within the converted string.
            val titleLength = App.instance.getHtmlTextWithTranslate(item.commentaryTitle).length.coerceAtMost(authorNameStrSpanable.length)
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at a span's end would join that span.
            // The string is not edited after this, so only the two ranges matter.
            authorNameStrSpanable.setSpan(color1, 0, titleLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            authorNameStrSpanable.setSpan(color2, titleLength, authorNameStrSpanable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            authorName.text = authorNameStrSpanable

            // The date comes from CusDate using both pubDate and edittime. Here it is not wrapped
            // in a try block as it is in the plain header, so anything that call throws leaves
            // bind.
            date.text = CusDate().getContentValidDateFormat(item.pubDate, item.edittime)

            title.text = item.title
            // Share passes the hosting fragment and the item's link to the app-level share helper.
            btn_Share.setOnClickListener {
                App.instance.shareFB(fragment, item.link)
            }

            // The author lines are 2sp smaller than the title. For example, a fontSize_2 of 16
            // gives 14sp author text and a 16sp title. The sizes are reapplied on each bind, so a
            // changed setting shows when rows rebind.
            authorTitle.setTextSize(COMPLEX_UNIT_SP, FontSizeManager.instance.fontSize_2 - 2f)
            authorName.setTextSize(COMPLEX_UNIT_SP, FontSizeManager.instance.fontSize_2 - 2f)
            title.setTextSize(COMPLEX_UNIT_SP, FontSizeManager.instance.fontSize_2.toFloat())
        }
    }
}
