/*
 * Immutable data for one news entry: text fields plus hasVideo and has360 flags.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

public class ContentMainPageNewsItem(
    val title: String,
    val photo: String,
    val hasVideo: Boolean,
    val articleId: String,
    val has360: Boolean
)
