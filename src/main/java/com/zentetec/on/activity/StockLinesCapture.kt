/*
 * Logs a received response body and stores it, split into lines, in a shared reference.
 */
package com.zentetec.on.activity

import com.zentetec.on.log.CLog
import kotlin.jvm.internal.Ref

class StockLinesCapture constructor(private val stringLine:Ref.ObjectRef<List<String>>):(String)->Unit{
    override fun invoke(body:String){
        CLog.i("onnext:",body)
        stringLine.element = body.lines()
    }
}
