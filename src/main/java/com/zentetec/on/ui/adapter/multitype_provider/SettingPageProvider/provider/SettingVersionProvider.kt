/*
 * Shows a plain string as the version label row in a multitype list. Each new holder inflates
 * item_setting_version and looks up the version text view once. Every bind then passes the string
 * straight into that view.
 */
package com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import me.drakeet.multitype.ItemViewBinder

class SettingVersionProvider :
    ItemViewBinder<String, SettingVersionProvider.SettingVersionViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): SettingVersionViewHolder {
        val view = inflater.inflate(R.layout.item_setting_version, parent, false)
        return SettingVersionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SettingVersionViewHolder, item: String) {
        holder.bind(item)
    }

    /**
     * Because the view lookup runs in the constructor, rebinding a recycled holder only replaces
     * the text and does no further searching of the layout.
     */
    inner class SettingVersionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val version = itemView.findViewById<CusTranslateTextView>(R.id.version)

        fun bind(versionNumber: String) {
            version.text = versionNumber
        }
    }
}
