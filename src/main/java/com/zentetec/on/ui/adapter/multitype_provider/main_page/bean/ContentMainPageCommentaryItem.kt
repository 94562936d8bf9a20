/*
 * Immutable holder for one commentary entry's text fields, all non-null strings.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

class ContentMainPageCommentaryItem(
    val commentaryTitle: String,
    val authorName: String,
    val title: String,
    val articleId: String
)
