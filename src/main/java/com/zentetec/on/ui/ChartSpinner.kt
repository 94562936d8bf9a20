/*
 * Wraps a Spinner together with a separate button that opens it. Position, selection, adapter and
 * listener calls are forwarded to the inflated spinner.
 */
package com.zentetec.on.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import com.zentetec.on.R
import kotlinx.android.synthetic.main.ui_chart_spinner.view.*

class ChartSpinner @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    init{

        LayoutInflater.from(context).inflate(R.layout.ui_chart_spinner, this, true)

        // performClick opens the spinner's drop-down, so tapping the button acts like tapping the
        // spinner.
        btnSpinner.setOnClickListener {
            spinner.performClick()
        }
    }

    fun getSelectedItemPosition():Int{
        return spinner.selectedItemPosition
    }

    fun setSelection(position:Int){
        spinner.setSelection(position)
    }

    // Each call replaces the adapter, so positions reported later index into the latest strings
    // passed here.
    fun setDropDownViewResource(vararg array:String){

        var dataAdapter: ArrayAdapter<*> = ArrayAdapter<String>(context, R.layout.simple_spinner_item, array)
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinner.adapter = dataAdapter

    }

    // crossinline is required because onSelected is called inside the listener object rather than
    // in the inline body.
    inline fun setOnItemSelected(crossinline onSelected: (position: Int) -> Unit) {

        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                onSelected(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

    }

    // Disabling also hides the whole view with GONE, which frees its layout space.
    fun setEnable(isEnabled:Boolean){

        spinner.isEnabled = isEnabled

        if (isEnabled){
            visibility = View.VISIBLE
        }else if (!isEnabled){
            visibility = View.GONE
        }

    }

}
