/*
 * Carries a commentary article's header fields and passes its link and title up to
 * ShareableHeader.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

data class ContentCommentaryHeader(
    val pubDate: String,
    val edittime: String,
    val title: String,
    val authorName: String,
    val commentaryTitle: String,
    val authorTitle: String,
    val link: String
) : ShareableHeader(link, title)
