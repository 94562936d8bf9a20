/*
 * Tab-bar label view that inflates ui_tab_bar_label into itself and shows one image out of a
 * stored pair, picked by the app setting isZh. setImgResources stores the pair and applies it at
 * once. updateLanguage reapplies the stored pair after the setting changes, so it should follow a
 * setImgResources call; otherwise it sets resource id 0. setResource sets the image directly, and
 * a later updateLanguage overwrites it.
 */
package com.zentetec.on.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.zentetec.on.R
import com.zentetec.on.core.App

class TabBarLabel : FrameLayout {
  /**
   * Index 0 is shown when isZh is true; index 1 is shown otherwise.
   */
  private var imgResources = IntArray(2)
  constructor(context: Context) : this(context, null)


  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.ui_tab_bar_label, this, true)
  }

  fun setResource(res : Int) {
    findViewById<ImageView>(R.id.imgLabel).setBackgroundResource(res)
  }

  fun setImgResources( imgRess : IntArray){
    imgResources[0] = imgRess[0]
    imgResources[1] = imgRess[1]
    if (App.instance.settingHolder.isZh)
      findViewById<ImageView>(R.id.imgLabel).setBackgroundResource(imgResources[0])
    else
      findViewById<ImageView>(R.id.imgLabel).setBackgroundResource(imgResources[1])
  }

  fun updateLanguage(){
    if (App.instance.settingHolder.isZh)
      findViewById<ImageView>(R.id.imgLabel).setBackgroundResource(imgResources[0])
    else
      findViewById<ImageView>(R.id.imgLabel).setBackgroundResource(imgResources[1])
  }
}
