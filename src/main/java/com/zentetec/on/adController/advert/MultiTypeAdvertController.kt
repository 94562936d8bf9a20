/*
 * Keeps one inflated item_advert view and one AdvertController per ad slot, both keyed by the
 * "zone:index" id from getId. loadAdvert releases every earlier slot, then creates a view and a
 * controller for each zone/index pair and starts its OpenX load. getView hands the view to the
 * list adapter.
 */
package com.zentetec.on.adController.advert

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.zentetec.on.R

import kotlin.math.min

class MultiTypeAdvertController(val context: Context) {
    private val mapView = HashMap<String, View>()
    private val mapController = HashMap<String, AdvertController>()

    fun loadAdvert(zoneArray: Array<String>, indexArray: IntArray) {
        this.release()
        var adIndex = 0
        val size = min(zoneArray.size, indexArray.size)

        // Numeric zones get consecutive positions; all others get -1.
        val indexAdvert = IntArray(size) { index ->
            when {
                // For zones "10", "abc" and "20" this gives 0, -1 and 1, and that value becomes
                // the AdvertController's adPosition.
                zoneArray[index].matches("(\\d+)".toRegex()) -> adIndex++
                else -> -1
            }
        }

        for (i in 0 until size) {
            val id = this.getId(zoneArray[i], indexArray[i])
            this.mapView[id] = LayoutInflater.from(this.context).inflate(R.layout.item_advert, null)

            this.mapController[id] = AdvertController(this.mapView[id]!!, indexAdvert[i])
            this.mapController[id]?.startLoadOpx(zoneArray[i], "")
        }
    }

    fun getView(adId: String): View? {
        return this.mapView[adId]
    }

    fun getId(zone: String, index: Int): String {
        return "$zone:$index"
    }

    fun release() {
        for (key in mapController.keys) {
            this.mapController[key]?.release()
        }
        this.mapView.clear()
        this.mapController.clear()
    }

}
