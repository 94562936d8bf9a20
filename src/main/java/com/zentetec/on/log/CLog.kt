/*
 * Passes debug, info and error messages straight to android.util.Log under the given tag.
 */
package com.zentetec.on.log

import android.util.Log

object CLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
