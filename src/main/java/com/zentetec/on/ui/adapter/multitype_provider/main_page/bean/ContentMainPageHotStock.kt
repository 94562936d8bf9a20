/*
 * Holds separate nullable cbbc and warrant stock lists, both replaceable, plus an integer maxNum.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.Top20StockData

class ContentMainPageHotStock(
    var cbbcStockList: List<Top20StockData.top20Data>?,
    var warrantStockList: List<Top20StockData.top20Data>?,
    val maxNum: Int
)
