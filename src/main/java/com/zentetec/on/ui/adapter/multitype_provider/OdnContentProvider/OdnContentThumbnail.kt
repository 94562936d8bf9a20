/*
 * Pairs a photo list with the index of the photo one row shows.
 */
package com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider

import com.zentetec.on.data.gson.ContentData
import java.util.ArrayList

data class OdnContentThumbnail(
    val position: Int,
    var photo: ArrayList<ContentData.Photo>
)
