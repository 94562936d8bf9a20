/*
 * Turns any error into a call to failure and ignores the Throwable.
 */
package com.zentetec.on.apiservice

class ChartD1ErrorHandler(
    private val failure: () -> Unit
) : Function1<Throwable, Unit> {
    override fun invoke(err: Throwable) = failure()
}
