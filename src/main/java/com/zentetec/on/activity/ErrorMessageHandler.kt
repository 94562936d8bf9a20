/*
 * Shows a thrown error's string form in an alert over the quote activity.
 */
package com.zentetec.on.activity

import com.zentetec.on.ui.dialog.AlertsDialog

class ErrorMessageHandler constructor(private val activity:QuoteActivity):(Throwable)->Unit{
    override fun invoke(error:Throwable){AlertsDialog.show(activity,null,error.toString())}
}
