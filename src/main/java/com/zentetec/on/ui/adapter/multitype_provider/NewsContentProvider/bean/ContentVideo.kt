/*
 * Pairs one video entry from the parsed video list with a domain string.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

import com.zentetec.on.data.gson.xml.OntvVideoList

data class ContentVideo(
    val domain: String,
    val video: OntvVideoList.VideoList.ItemList.Video
)
