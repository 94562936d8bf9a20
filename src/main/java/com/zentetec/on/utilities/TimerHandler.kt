/*
 * Runs a task now and then repeatedly every ms milliseconds on a Handler, with each run reposting
 * itself; start cancels any pending run first, so repeated starts don't stack.
 */
package com.zentetec.on.utilities

import android.os.Handler

class TimerHandler(private val runnable: Runnable, private val ms: Int) {
    private var handler: Handler? = Handler()
    private var msLater: Runnable? = Runnable { start() }

    fun start() {
        stop()
        runnable.run()
        handler?.postDelayed(msLater!!, ms.toLong())
    }

    fun stop() {
        handler?.removeCallbacks(msLater!!)
    }

    fun destroy() {
        stop()

        handler = null
        msLater = null
    }
}
