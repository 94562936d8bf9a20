/*
 * Holds four nullable, replaceable radar lists, reports their combined length and shuffles them in
 * place at most once per instance.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.RadarItemData

import java.util.ArrayList

class ContentMainPageRadar(var goldenList: ArrayList<RadarItemData>?,
                           var deadList: ArrayList<RadarItemData>?,
                           var buyList: ArrayList<RadarItemData>?,
                           var sellList: ArrayList<RadarItemData>?) {

    /**
     * Null lists count as zero, so list sizes 3, null, 2 and 0 give 5.
     */
    val size get() = (goldenList?.size ?: 0) + (deadList?.size ?: 0) + (buyList?.size ?: 0) + (sellList?.size ?: 0)

    /**
     * Setting this back to false lets shuffle run again.
     */
    var isShuffle = false

    // Shuffles each list only once
    fun shuffle() {
        if (!isShuffle) {
            goldenList?.shuffle()
            deadList?.shuffle()
            buyList?.shuffle()
            sellList?.shuffle()
            isShuffle = true
        }
    }

}
