/*
 * Extends the on/off row with a layout that holds two option images, reusing the parent's binding
 * and tap handling. Only onCreateViewHolder is replaced. The inherited onBindViewHolder still
 * routes PUSH_MUTE items to muteBind, which sets no images.
 */
package com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zentetec.on.R
import com.zentetec.on.activity.SettingActivity
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.bean.SettingOnOffData

class SettingOnOffImageProvider (
    onItemSelected: (SettingActivity.SettingType, Boolean) -> Unit
) : SettingOnOffProvider(onItemSelected) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SettingOnOffImageViewHolder {
        val view = inflater.inflate(R.layout.item_setting_on_off_image, parent, false)
        return SettingOnOffImageViewHolder(view)
    }

    inner class SettingOnOffImageViewHolder(view: View):SettingOnOffViewHolder(view){
        private val optionImage1 = itemView.findViewById<ImageView>(R.id.optionImage1)
        private val optionImage2 = itemView.findViewById<ImageView>(R.id.optionImage2)

        override fun bind(item: SettingOnOffData) {
            super.bind(item)

            // A resource of 0, the data class default, skips setImageResource and leaves whatever
            // image the view already shows.
            if(item.imageOnRes != 0) optionImage1.setImageResource(item.imageOnRes)
            if(item.imageOffRes != 0) optionImage2.setImageResource(item.imageOffRes)

        }
    }

}
