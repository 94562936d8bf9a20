/*
 * A two-state toggle button. It inflates a normal or big-font layout depending on the stored
 * layoutDisplay setting. Callers set both labels with setText, and expand switches which of the
 * two sub-layouts is visible.
 */
package com.zentetec.on.ui

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zentetec.on.R
import com.zentetec.on.data.sharedPreferences.SettingHolder
import kotlinx.android.synthetic.main.ui_btn_expand.view.*

class BtnExpand @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    // Holds the last value passed to expand. The constructor does not change visibility, so until
    // expand is first called, what shows is whatever the inflated layout declares.
    var isExpand = false

    init{

        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val settingHolder = SettingHolder(sp)

        if (settingHolder.layoutDisplay == "big_font"){
            LayoutInflater.from(context).inflate(R.layout.ui_btn_expand_big_font, this, true)
        }else{
            LayoutInflater.from(context).inflate(R.layout.ui_btn_expand, this, true)
        }
    }

    fun setText(strExpand:String, strHide:String){
        txtExpand.setText(strExpand)
        txtHide.setText(strHide)
    }

    // True shows the hide sub-layout and false shows the expand sub-layout; exactly one of the two
    // is visible after any call.
    fun expand(isExpand: Boolean){
        this.isExpand = isExpand

        if (isExpand){
            layoutExpand.visibility = View.GONE
            layoutHide.visibility = View.VISIBLE
        }else{
            layoutExpand.visibility = View.VISIBLE
            layoutHide.visibility = View.GONE
        }
    }


}
