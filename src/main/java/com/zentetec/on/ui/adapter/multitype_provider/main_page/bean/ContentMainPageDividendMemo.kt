/*
 * Pairs a nullable, replaceable dividend memo list with an integer maxNum value.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.DividendMemoData

import java.util.ArrayList

class ContentMainPageDividendMemo(
    var dataList: ArrayList<DividendMemoData>?,
    val maxNum: Int
)
