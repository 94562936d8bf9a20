/*
 * Binds a Record row for the main page by reusing the parent provider's row with no-op callbacks
 * and the Main page type, then hiding the editing, expansion, volume and turnover views. The
 * trimming sits in the companion function so it can be applied to any holder of this type.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.view.View
import android.view.ViewGroup
import com.zentetec.on.ui.adapter.multitype_provider.RecordViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.bean.Record

class ContentMainPageRecordItemViewProvider(
    ) : RecordViewProvider({},{_,_->},{_, _-> },
    RecordViewProvider.PageType.Main,{})
{



    override fun onBindViewHolder(holder: ViewHolder, item: Record) {
        ContentMainPageRecordItemViewProvider.bindViewHolder(holder, item)
    }

    companion object {
        fun bindViewHolder(holder: ViewHolder, item: Record) {
            holder.setData(item)
            // INVISIBLE keeps the edit area's space reserved, unlike the GONE views below, which
            // give up theirs.
            holder.layoutEdit.visibility = View.INVISIBLE
            holder.btnExpand.visibility = View.GONE
            holder.labelVolume.visibility = View.GONE
            holder.txtVolume.visibility = View.GONE
            holder.labelTurnover.visibility = View.GONE
            holder.txtTurnover.visibility = View.GONE
            holder.expandView.visibility = View.GONE
            var layoutParams = holder.btnDetail.layoutParams
            if(layoutParams is ViewGroup.MarginLayoutParams){
                layoutParams.leftMargin = 0
                holder.btnDetail.layoutParams = layoutParams
            }
        }
    }
}
