package com.zentetec.on.core

import com.zentetec.on.log.CLog

/**
 * Logs at debug level under a fixed tag. A null message is logged as the text "null".
 */
fun log(msg: Any?) {
    CLog.d("robin", msg.toString())
}
