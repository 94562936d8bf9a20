/*
 * Binds SettingOnOffData rows to a two-choice layout that shows only the channel label and a pair
 * of tick boxes. The binder inflates the row and the holder fills it. Each tap on an option
 * container redraws both tick boxes, then reports the row's type and the chosen side to the
 * callback given at construction. Tick state lives only in the views, and the item is never
 * changed here.
 */
package com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.SettingActivity
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.bean.SettingOnOffData
import me.drakeet.multitype.ItemViewBinder

/**
 * onItemSelected receives the item's type and true for the first option or false for the second.
 */
class SettingColorProvider (
    val onItemSelected: (SettingActivity.SettingType, Boolean) -> Unit
) : ItemViewBinder<SettingOnOffData, SettingColorProvider.SettingColorViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SettingColorViewHolder {
        val view = inflater.inflate(R.layout.item_setting_color, parent, false)
        return SettingColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: SettingColorViewHolder, item: SettingOnOffData) = holder.bind(item)

    inner class SettingColorViewHolder(view: View):RecyclerView.ViewHolder(view){

        //region 變數設定
        private val tickBox1 = itemView.findViewById<ImageView>(R.id.tickBox1)
        private val tickBox2 = itemView.findViewById<ImageView>(R.id.tickBox2)
        private val option1Container = itemView.findViewById<ConstraintLayout>(R.id.option1Container)
        private val option2Conteiner = itemView.findViewById<ConstraintLayout>(R.id.option2Container)
        private val channelTag = itemView.findViewById<CusTranslateTextView>(R.id.channelTag)

        //endregion

        //region 綁定對應資料
        fun bind(item: SettingOnOffData){
            channelTag.setText(item.channelTag)

            // The tick boxes are drawn from the item on every bind, so a recycled holder shows
            // this row's choice rather than the last one tapped.
            setTickBoxStatue(item.isOption1)

            // Both listeners are replaced on each bind and capture this item. The tap redraws at
            // once, but unless the caller updates its data, a later rebind reverts to
            // item.isOption1.
            option1Container.setOnClickListener {
                setTickBoxStatue(true)
                onItemSelected(item.type, true)
            }

            option2Conteiner.setOnClickListener {
                setTickBoxStatue(false)
                onItemSelected(item.type, false)
            }
        }
        //endregion

        //region 方法
        private fun setTickBoxStatue(isOption1:Boolean){
            if(isOption1){
                tickBox1.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_selected))
                tickBox2.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_not_selected))
            }else if(!isOption1){
                tickBox1.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_not_selected))
                tickBox2.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_selected))
            }
        }
        //endregion
    }
}
