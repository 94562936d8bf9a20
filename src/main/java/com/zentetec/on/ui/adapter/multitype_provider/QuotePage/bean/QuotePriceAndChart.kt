/*
 * Bundles price, change and percent-change strings with optional chart data; all fields are
 * mutable and nullable, with the strings defaulting to empty and the chart to null.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

import com.zentetec.on.data.gson.ChartD1Data

data class QuotePriceAndChart(var currentPrice: String? = "",var change: String? = "",var pctChange: String? = "",var chartData: ChartD1Data? = null)
