/*
 * A multitype ItemViewBinder: onCreateViewHolder builds a padded TextView in code, with no layout
 * file, and onBindViewHolder puts the String item into it.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

/**
 * A plain text row for the String items of a list, such as a footer note.
 */
class TextViewProvider : ItemViewBinder<String, TextViewProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val textView = TextView(parent.context)
        // 10 dp in px: density 2.0 gives 20 px on every side; toInt truncates, so 1.5 gives 15.
        val padding = (10 * parent.resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.textView.text = item
    }

    /**
     * The TextView is the holder's root view.
     */
    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
