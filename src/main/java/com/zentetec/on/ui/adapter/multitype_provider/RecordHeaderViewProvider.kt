/*
 * Renders a RecordHeader row with a title, a remark, an optional last-update line and an
 * Edit/Confirm button. The button flips the item's isEditMode flag and reports the new value to
 * item.onBtnClick. The button label follows that flag only when the row is bound again.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.bean.RecordHeader

import me.drakeet.multitype.ItemViewBinder

class RecordHeaderViewProvider : ItemViewBinder<RecordHeader, RecordHeaderViewProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_record_header, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RecordHeader) {
        holder.setData(item)
    }

    /**
     * Declared as a nested class, not an inner one, so the holder keeps no reference to the
     * provider.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtHeaderTitle: CusTranslateTextView = view.findViewById(R.id.txtHeaderTitle)
        var txtHeaderRemark: CusTranslateTextView = view.findViewById(R.id.txtHeaderRemark)
        var txtHeaderLastUpdate: CusTranslateTextView = view.findViewById(R.id.txtHeaderLastUpdate)
        var btnEdit: CusTranslateTextView = view.findViewById(R.id.btnEdit)
        fun setData(item: RecordHeader) {
            txtHeaderTitle.text = item.txtHeaderTitle
            txtHeaderRemark.text = item.txtHeaderRemark

            txtHeaderLastUpdate.text = item.txtHeaderLastUpdate
            // Blank text, including whitespace only, hides the view with GONE, so it takes up no
            // space in the layout.
            txtHeaderLastUpdate.visibility = if (item.txtHeaderLastUpdate.isNotBlank()) View.VISIBLE else View.GONE

            // The label shows confirm while in edit mode and edit otherwise.
            if (item.isEditMode) {
                btnEdit.text = itemView.context.getString(R.string.record_header_btn_confirm)
            } else {
                btnEdit.text = itemView.context.getString(R.string.record_header_btn_edit)
            }
            btnEdit.setOnClickListener {
                // The flag is changed on the item itself, so the state survives rebinding. The
                // flip happens before the callback, so a false flag reaches onBtnClick as true.
                item.isEditMode = !item.isEditMode
                item.onBtnClick.invoke(item.isEditMode)
            }
        }
    }
}
