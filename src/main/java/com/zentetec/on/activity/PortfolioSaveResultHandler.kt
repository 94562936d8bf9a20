/*
 * Maps a portfolio-save reply to an alert. Line breaks are stripped first, then the text is
 * compared, ignoring case, against result codes held in string resources.
 */
package com.zentetec.on.activity

import com.zentetec.on.R
import com.zentetec.on.ui.dialog.AlertsDialog

class PortfolioSaveResultHandler constructor(private val activity:QuoteActivity):(String)->Unit{
    override fun invoke(returnValue:String){
        val newReturnValue=returnValue.replace(Regex("[\\r\\n]+"),"")
        if(newReturnValue.equals(activity.getString(R.string.portfo_error_code_success),true)){
            AlertsDialog.show(activity,null,activity.getString(R.string.alerts_save_portfo_success))
        }else if(newReturnValue.equals(activity.getString(R.string.portfo_error_code_max),true)){
            AlertsDialog.show(activity,null,activity.getString(R.string.alerts_save_portfo_list_limit))
        }else if(newReturnValue.equals(activity.getString(R.string.portfo_error_code_not_exist),true)){
            AlertsDialog.show(activity,null,activity.getString(R.string.alerts_save_portfo_stock_code_incorrect))
        }else{
            // An unrecognised reply is shown as received, line breaks included.
            AlertsDialog.show(activity,null,returnValue)
        }
    }
}
