/*
 * Reloads the activity's local cookie, then refreshes its add button.
 */
package com.zentetec.on.activity

class RefreshCookieAndAddButton constructor(private val activity:QuoteActivity):()->Unit{
    override fun invoke(){
        activity.getLocalCookie()
        activity.setAddBtn()
    }
}
