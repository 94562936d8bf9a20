/*
 * Binds a ContentHeader into the list's header row, showing its formatted publish date, its title
 * and a share button. The holder is an inner class so the share click can reach the fragment given
 * to the provider, and App.shareFB receives that fragment with the item's link. Only the title's
 * text size follows FontSizeManager; the date and button keep their layout sizes.
 */
package com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider

import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentHeader
import com.zentetec.on.utilities.FontSizeManager
import me.drakeet.multitype.ItemViewBinder

class OdnContentHeaderProvider(var fragment: Fragment) : ItemViewBinder<ContentHeader, OdnContentHeaderProvider.OdnContentHeaderViewHolder>() {

    override fun onBindViewHolder(holder: OdnContentHeaderViewHolder, item: ContentHeader) = holder.bind(item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OdnContentHeaderViewHolder {

        val v = inflater.inflate(R.layout.item_content_header, parent, false)
        return OdnContentHeaderViewHolder(v)
    }

    inner class OdnContentHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val date: CusTranslateTextView = view.findViewById(R.id.dateText)
        private val title: CusTranslateTextView = view.findViewById(R.id.title_text)
        private val btn_Share: CusTranslateTextView = view.findViewById(R.id.btn_Share)
        fun bind(item: ContentHeader) {

            // pubDate is shown through CusDate's ODN date format, not as its raw value.
            date.text = CusDate().getOdnValidDateFormat(item.pubDate)
            title.text = item.title

            // Each bind sets a new listener in place of the old one, so a recycled row shares the
            // link of the item it now shows.
            btn_Share.setOnClickListener {
                App.getInstance().shareFB(fragment, item.link)
            }
            // The title takes the full fontSize_2, while the detail texts use one less.
            title.setTextSize(COMPLEX_UNIT_SP,FontSizeManager.getInstance().fontSize_2)
        }
    }
}
