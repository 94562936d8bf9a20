/*
 * Supplies a disclaimer row whose content comes entirely from its layout. The String item is
 * ignored during binding, and tapping the disclaimer button runs the onClickAction passed in at
 * construction.
 */
package com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import me.drakeet.multitype.ItemViewBinder

class SettingDisclaimerProvider(
    val onClickAction:()->Unit
) : ItemViewBinder<String, SettingDisclaimerProvider.SettingDisclaimerViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SettingDisclaimerViewHolder {
        val view = inflater.inflate(R.layout.item_setting_disclaimer, parent, false)
        return SettingDisclaimerViewHolder(view)
    }

    override fun onBindViewHolder(holder: SettingDisclaimerViewHolder, item: String) = holder.bind()

    inner class SettingDisclaimerViewHolder(view: View):RecyclerView.ViewHolder(view){
        private val disclaimerBtn = itemView.findViewById<CusTranslateTextView>(R.id.disclaimerBtn)

        fun bind(){
            // The listener is set again on every bind and captures no item data, so recycling the
            // holder changes nothing.
            disclaimerBtn.setOnClickListener {
                onClickAction()
            }
        }
    }
}
