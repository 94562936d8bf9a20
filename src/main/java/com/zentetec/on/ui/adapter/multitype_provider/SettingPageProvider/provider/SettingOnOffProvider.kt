/*
 * Binds SettingOnOffData rows to a layout with a channel label, two option labels and a tick box
 * beside each option. onBindViewHolder picks one of two paths by item type: PUSH_MUTE rows go
 * through muteBind, which also honours isAllowPush, and every other type goes through bind. On
 * both paths a tap redraws the tick boxes first and then passes the item's type and the chosen
 * side to onItemSelected. The class and its holder are open, so a subclass can inflate another
 * layout and extend bind.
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

open class SettingOnOffProvider (
    val onItemSelected: (SettingActivity.SettingType, Boolean) -> Unit
) : ItemViewBinder<SettingOnOffData, SettingOnOffProvider.SettingOnOffViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SettingOnOffViewHolder {
        val view = inflater.inflate(R.layout.item_setting_on_off, parent, false)
        return SettingOnOffViewHolder(view)
    }

    override fun onBindViewHolder(holder: SettingOnOffViewHolder, item: SettingOnOffData) {
        // Only PUSH_MUTE depends on isAllowPush; for other types that flag is never read.
        if(item.type == SettingActivity.SettingType.PUSH_MUTE){
            holder.muteBind(item)
        }else{
            holder.bind(item)
        }

    }

    /**
     * The holder is inner, so the tap handlers can reach the provider's onItemSelected callback.
     */
    open inner class SettingOnOffViewHolder(view: View):RecyclerView.ViewHolder(view){

        //region 變數設定
        private val channelTag = itemView.findViewById<CusTranslateTextView>(R.id.channelTag)
        private val option1Tag = itemView.findViewById<CusTranslateTextView>(R.id.option1Tag)
        private val option2Tag = itemView.findViewById<CusTranslateTextView>(R.id.option2Tag)

        private val tickBox1 = itemView.findViewById<ImageView>(R.id.tickBox1)
        private val tickBox2 = itemView.findViewById<ImageView>(R.id.tickBox2)
        private val option1Container = itemView.findViewById<ConstraintLayout>(R.id.option1Container)
        private val option2Conteiner = itemView.findViewById<ConstraintLayout>(R.id.option2Container)

        //endregion

        //region 綁定對應資料
        open fun bind(item: SettingOnOffData){
            channelTag.setText(item.channelTag)
            option1Tag.setText(item.option1Tag)
            option2Tag.setText(item.option2Tag)

            setTickBoxStatue(item.isOption1)

            // Each bind replaces both listeners and captures this item. The redraw is local to the
            // views, so a rebind with unchanged data reverts to item.isOption1.
            option1Container.setOnClickListener {
                setTickBoxStatue(true)
                onItemSelected(item.type, true)
            }
            option2Conteiner.setOnClickListener {
                setTickBoxStatue(false)
                onItemSelected(item.type, false)
            }
        }

        fun muteBind(item: SettingOnOffData){
            channelTag.setText(item.channelTag)
            option1Tag.setText(item.option1Tag)
            option2Tag.setText(item.option2Tag)

            // For example, isOption1 true with isAllowPush false shows both boxes unselected,
            // because a false isAllowPush overrides the choice.
            setMuteTickBoxStatue(item.isOption1, item.isAllowPush)

            // Taps work only while isAllowPush is true. Each handler passes item.isAllowPush,
            // which is true inside this branch, so the redraw always takes the selected path.
            if(item.isAllowPush){
                option1Container.setOnClickListener {
                    setMuteTickBoxStatue(true, item.isAllowPush)
                    onItemSelected(item.type, true)
                }
                option2Conteiner.setOnClickListener {
                    setMuteTickBoxStatue(false, item.isAllowPush)
                    onItemSelected(item.type, false)
                }
            }else{
                // Clearing the listeners matters because holders are recycled. Without it, a row
                // bound earlier to a clickable item would keep that item's handlers and report its
                // type.
                option1Container.setOnClickListener(null)
                option2Conteiner.setOnClickListener(null)
            }
        }


        //endregion

        // region 方法
        private fun setMuteTickBoxStatue(isOption1:Boolean, isAllowPush:Boolean){
            // There are three outcomes: allowed with option1 selects box 1, allowed without
            // option1 selects box 2, and not allowed clears both.
            if(isAllowPush){
                if(isOption1){
                    tickBox1.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_selected))
                    tickBox2.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_not_selected))
                }else if(!isOption1){
                    tickBox1.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_not_selected))
                    tickBox2.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_selected))
                }
            }else{
                tickBox1.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_not_selected))
                tickBox2.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.setting_tickbox_not_selected))
            }
        }

        /**
         * This draws the same way as muteBind does when push is allowed, and it always leaves
         * exactly one box selected.
         */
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
