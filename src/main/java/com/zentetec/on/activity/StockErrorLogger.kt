/*
 * Logs any error's string form at info level under "Error".
 */
package com.zentetec.on.activity

import com.zentetec.on.log.CLog

object StockErrorLogger:(Throwable)->Unit{
    override fun invoke(throwable:Throwable){
        CLog.i("Error",throwable.toString())
    }
}
