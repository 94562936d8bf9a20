/*
 * Inflates one of two button layouts into itself when constructed. It picks the big-font layout
 * only when the layoutDisplay setting, read through SettingHolder from the default shared
 * preferences, is "big_font". The choice is made once, so a later change shows only in new
 * instances.
 */
package com.zentetec.on.ui

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zentetec.on.R
import com.zentetec.on.data.sharedPreferences.SettingHolder

class BtnDetail @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    init{

        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val settingHolder = SettingHolder(sp)

        if (settingHolder.layoutDisplay == "big_font"){
            LayoutInflater.from(context).inflate(R.layout.ui_btn_detail_big_font, this, true)
        }else{
            LayoutInflater.from(context).inflate(R.layout.ui_btn_detail, this, true)
        }
    }

}
