/*
 * Wraps the list of ODN entries shown together in one horizontal latest-news row.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import com.zentetec.on.data.gson.CusOdnListData

data class OdnLatestNewsItemData(
    val newsList : ArrayList<CusOdnListData>
)
