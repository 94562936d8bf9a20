/*
 * Immutable row model shared by the setting providers: labels, which of two options is picked,
 * push permission and optional image resources.
 */
package com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.bean

import com.zentetec.on.activity.SettingActivity

data class SettingOnOffData(
    val channelTag:String = "",
    val option1Tag:String = "",
    val option2Tag:String = "",
    val type: SettingActivity.SettingType,
    val isOption1:Boolean = true,
    val isAllowPush: Boolean = true,
    val imageOnRes:Int = 0,
    val imageOffRes:Int = 0
)
