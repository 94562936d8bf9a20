/*
 * Routes a chart result that may be null: a non-null value goes to next, and null calls failure.
 * Exactly one callback runs.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ChartD1Data

class ChartD1DataHandler(
    private val next: (ChartD1Data) -> Unit,
    private val failure: () -> Unit
) : Function1<ChartD1Data?, Unit> {
    override fun invoke(chartD1: ChartD1Data?) {
        if (chartD1 != null) {
            next(chartD1)
            return
        }
        failure()
    }
}
