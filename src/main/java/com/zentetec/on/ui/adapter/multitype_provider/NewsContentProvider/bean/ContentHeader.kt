/*
 * Carries a news article's header fields and passes its link and title to ShareableHeader.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

data class ContentHeader(
    val pubDate: String,
    val edittime: String,
    val title: String,
    val link: String
) : ShareableHeader(link, title)
