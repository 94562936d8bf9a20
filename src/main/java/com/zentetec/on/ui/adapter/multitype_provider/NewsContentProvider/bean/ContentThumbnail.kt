/*
 * Holds a list of content photos together with an integer position.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

import com.zentetec.on.data.gson.ContentData

data class ContentThumbnail(
    val photoPos: Int,
    val photo:ArrayList<ContentData.Photo>)
