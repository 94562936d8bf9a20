/*
 * Base RecyclerView holder that obliges every subclass to implement downloadChartData and
 * download18TeachnicalAnalysis, both keyed by a code and a different string.
 */
package com.zentetec.on.ui.ContentViewProvider

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun downloadChartData(code: String, different: String,location : String?)
    abstract fun download18TeachnicalAnalysis(code: String, different: String)
}
