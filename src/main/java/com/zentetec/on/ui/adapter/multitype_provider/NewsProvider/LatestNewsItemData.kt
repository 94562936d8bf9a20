/*
 * Wraps the NewsList items that a single latest-news row displays.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsProvider

import com.zentetec.on.data.gson.NewsList

class LatestNewsItemData(
        val newsList: ArrayList<NewsList>
)
