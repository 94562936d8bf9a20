/*
 * Binds commentary entries to list rows showing a commentary title, an author and an article
 * title, and dims all three once the article is marked read. The provider inflates
 * item_main_page_commentary_item and lets the ViewHolder fill and colour the texts. It then
 * attaches a container click listener that reports the row's adapter position to the callback
 * given at construction.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageCommentaryItem
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder

class ContentMainPageCommentaryItemProvider(onItemSeleted: (Int) -> Unit) :
    ItemViewBinder<ContentMainPageCommentaryItem, ContentMainPageCommentaryItemProvider.ViewHolder>() {
    private val onItemSelected: (Int) -> Unit = onItemSeleted

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_main_page_commentary_item, parent, false)


        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageCommentaryItem) {
        holder.setData(item)

        // The position is read when the click happens, not when the row is bound, so it follows
        // later moves; for a row already removed from the adapter it is RecyclerView.NO_POSITION
        // (-1).
        holder.container.setOnClickListener {
            onItemSelected(holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        var txtCommTitle = view.findViewById<CusTranslateTextView>(R.id.txtCommTitle)
        var txtAuthorName = view.findViewById<CusTranslateTextView>(R.id.txtAuthorName)
        var txtTitle = view.findViewById<CusTranslateTextView>(R.id.txtTitle)
        var container = view.findViewById<RelativeLayout>(R.id.container)
        /**
         * These are captured before any setTextColor call, so they keep the layout's own colours
         * and not the dim colour.
         */
        private val commTitleColors = txtCommTitle.textColors
        private val authorNameColors = txtAuthorName.textColors
        private val titleColors = txtTitle.textColors

        fun setData(item: ContentMainPageCommentaryItem) {



            txtCommTitle.text = item.commentaryTitle
            txtAuthorName.text = item.authorName
            txtTitle.text = item.title


            // Both branches set all three colours because holders are reused; without the else
            // branch, a row last bound to a read article would stay dimmed when rebound to an
            // unread one.
            if (DimManager.getInstance().checkArticleHasRead(item.articleId)) {
                txtCommTitle.setTextColor(
                    ContextCompat.getColor(
                        txtCommTitle.context,
                        R.color.dim_color
                    )
                )
                txtAuthorName.setTextColor(
                    ContextCompat.getColor(
                        txtAuthorName.context,
                        R.color.dim_color
                    )
                )
                txtTitle.setTextColor(
                    ContextCompat.getColor(
                        txtTitle.context,
                        R.color.dim_color
                    )
                )
            } else {
                txtCommTitle.setTextColor(commTitleColors)
                txtAuthorName.setTextColor(authorNameColors)
                txtTitle.setTextColor(titleColors)
            }
        }
    }
}
