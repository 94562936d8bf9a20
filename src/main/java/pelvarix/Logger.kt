package pelvarix

import android.util.Log

/**
 * The SDK's log, written to android.util.Log; the package-level logger leads to the same log.
 */
object Logger {
    fun debug(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun trace(tag: String?, msg: String?) {
        Log.v(tag, msg.toString())
    }

    fun warn(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }
}

val logger = Logger
