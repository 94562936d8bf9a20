/*
 * A full overlay that display shows and dismiss hides. mIsLoading makes a repeated call to either
 * one do nothing.
 */
package com.zentetec.on.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.zentetec.on.R
import kotlinx.android.synthetic.main.ui_loading_layer.view.*

class LoadingLayer @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): RelativeLayout(context, attributeSet) {

    var mIsLoading = false


    init{

        LayoutInflater.from(context).inflate(R.layout.ui_loading_layer, this, true)
        // Returning true consumes every touch that lands on the blinder, so those touches never
        // reach the views beneath it.
        blinder.setOnTouchListener { _, _ -> true }
    }

    fun display(){

        if (!mIsLoading){

            mIsLoading = true

            visibility = View.VISIBLE
            bringToFront()
        }

    }

    fun dismiss(){

        if (mIsLoading){

            visibility = View.GONE

            mIsLoading = false

        }
    }

}
