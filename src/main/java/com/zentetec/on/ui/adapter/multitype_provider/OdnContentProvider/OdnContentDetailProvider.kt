/*
 * Binds OdnContentDetail items into MultiType RecyclerView rows built from the odn_content_detail
 * layout. The binder inflates each row, and its holder fills the title and paragraph views on
 * every bind. It hides the title when it is empty and passes the paragraph through App's custom
 * formatting and HTML translation calls. Both texts are sized from FontSizeManager at bind time,
 * so a size change shows once rows are bound again.
 */
package com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider

import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.utilities.FontSizeManager
import com.zentetec.on.utilities.TextMovement
import me.drakeet.multitype.ItemViewBinder

class OdnContentDetailProvider() : ItemViewBinder<OdnContentDetail, OdnContentDetailProvider.OdnContentDetailViewHolder>() {

    override fun onBindViewHolder(holder: OdnContentDetailViewHolder, item: OdnContentDetail) = holder.bind(item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OdnContentDetailViewHolder {

        val v = inflater.inflate(R.layout.odn_content_detail, parent, false)
        return OdnContentDetailViewHolder(v)
    }

    inner class OdnContentDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val detailTitle: CusTranslateTextView = view.findViewById(R.id.detail_title)
        private val detail: CusTranslateTextView = view.findViewById(R.id.detail)


        fun bind(item: OdnContentDetail) {

            // Visibility is set in both branches because holders are recycled, so a row that once
            // showed a title must hide it for an item without one.
            if(item.title.isNotEmpty()){
                detailTitle.visibility = View.VISIBLE
                detailTitle.text = item.title
                // This is one sp smaller than fontSize_2, which the header title uses at full size.
                detailTitle.setTextSize(COMPLEX_UNIT_SP,FontSizeManager.getInstance().fontSize_2-1F)
            }else{
                detailTitle.visibility = View.GONE

            }
            // The paragraph is reformatted first, and that result is what gets converted to the
            // displayed HTML text.
            var c: String = App.getInstance().getNewsContent_customFormat(item.paragraph)
            detail.movementMethod = TextMovement(itemView.context)
            detail.text = App.getInstance().getHtmlTextWithTranslate(c)

            // The paragraph uses the same reduced size as the detail title.
            detail.setTextSize(COMPLEX_UNIT_SP,FontSizeManager.getInstance().fontSize_2-1F)
        }
    }

}
