/*
 * Inserts ad rows among existing content items and keeps one advert controller and inflated view
 * per inserted row. Each load first clears earlier ad rows and controllers, then parses
 * comma-separated zones and positions, adds OpxAdListItem markers and starts each controller
 * loading. A controller that reports no ad removes its own marker. The binder reads
 * adViewObjectMap by adId to show each view, and releaseAds stops the controllers.
 */
package com.zentetec.on.adControllerWithKotlin.advert

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.NativeAdController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import kotlin.math.min

class OpxAdMultiTypeAdapter(val context: Context) : MultiTypeAdapter() {

    private var adsCount: Int = 0
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Keyed by "zone:index" as written in the inputs, so a repeated pair replaces the earlier
     * entry.
     */
    var adViewObjectMap: HashMap<String, AdViewObject> = hashMapOf()

    init {
        register(OpxAdListItem::class.java, OpxAdListItemProvider())
    }

    fun reloadAd() {
        if (!adViewObjectMap.isEmpty()) {
            for (key in adViewObjectMap.keys) {
                adViewObjectMap[key]?.adController?.reload()
            }
        }
    }

    fun loadNormalAdvert(adZones: String, indices: String) {
        loadAds(adZones, indices, OpxAdController.AdType.ADVERT)
    }

    fun loadDoublueColumnLrecAdvert(adZones: String,
                                    indices: String,
                                    layoutManager: GridLayoutManager,
                                    divider: NativeAdController.Divider = NativeAdController.Divider.ShowNormal) {
        // Only this entry point stores the layout manager, and it stays set for later loads of any
        // type.
        this.gridLayoutManager = layoutManager
        loadAds(adZones, indices, OpxAdController.AdType.LREC_ADVERT, divider = divider)
    }

    fun loadLrecAdvert(adZones: String, indices:String, divider:NativeAdController.Divider = NativeAdController.Divider.ShowNormal) {
        loadAds(adZones, indices, OpxAdController.AdType.LREC_ADVERT, divider = divider)
    }

    fun loadMiddleBar(adZones: String, indices: String, stockCode:String? = null) {
        loadAds(adZones, indices, OpxAdController.AdType.MIDDLE_BAR, stockCode = stockCode)
    }

    fun loadContentLrec(adZones: String, indices: String) {
        loadAds(adZones, indices, OpxAdController.AdType.CONTENT_LREC)
    }

    fun releaseAds() {
        releaseAdItems()
        for (key in adViewObjectMap.keys) {
            adViewObjectMap[key]?.adController?.release()
        }
        adViewObjectMap!!.clear()
    }

    private fun loadAds(adZones: String, indices: String, adType: OpxAdController.AdType, stockCode: String? = null, divider: NativeAdController.Divider = NativeAdController.Divider.ShowNormal) {
        // Removing the old ad rows first makes the new positions count against content items only.
        releaseAds()
        val adZoneArray = adZones.split(",")
        val indexArray = indices.split(",")
        // Zones or indices without a partner are ignored, so three zones and two indices load two
        // ads.
        val arrayCount = min(adZoneArray.size, indexArray.size)
        adsCount = arrayCount

        // Each ad inserted before a position shifts the later positions by one
        val indexIntArray = IntArray(adsCount)
        // For indices "3,7" the targets become 3 and 8, and a non-numeric index counts as 0.
        for (i in 0 until adsCount) {
            indexIntArray[i] = (indexArray[i].toIntOrNull() ?: 0) + i
        }


        gridLayoutManager?.spanSizeLookup?.let {
            val originalSpanSizeLookup = it
            gridLayoutManager!!.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Ad rows get span size 2, and any other position, including one beyond the
                    // items, uses the lookup that was installed before this load.
                    if (!(items.size > position && items[position] is OpxAdListItem)) {
                        return originalSpanSizeLookup.getSpanSize(position)
                    }
                    return 2
                }
            }
        }

        items?.let {
            if (!items.isEmpty()) {
                val itemList = items as Items
                for (index in 0 until adsCount) {

                    val adId = "${adZoneArray[index]}:${indexArray [index]}"

                    // A slot is used only if its target lies inside the list, though CONTENT_LREC
                    // may also equal the size and append the ad. With 5 items, target 5 therefore
                    // works only for that type.
                    if (itemList.size > indexIntArray[index] || (adType == OpxAdController.AdType.CONTENT_LREC && itemList.size >= indexIntArray[index])) {
                        val item = OpxAdListItem(adId)
                        itemList.add(indexIntArray[index], item)

                        val adView = LayoutInflater.from(context).inflate(R.layout.item_advert, null)
                        val adController = OpxAdvertController(adView as FrameLayout, indexIntArray[index], nativeAdDivider = divider,
                            onAdLoaded = { adResponseData, loaded ->
                                if (!loaded || adResponseData?.ad?.target == "advert:0") {
                                    // A failed load, or a response whose target is "advert:0",
                                    // drops this row after it was inserted and refreshes the whole
                                    // list.
                                    itemList.remove(item)
                                    notifyDataSetChanged()
                                }
                            })

                        val adViewObj = AdViewObject(adView, adController)
                        adViewObj.adController.startLoadOpxData(adZoneArray[index], adType, stockCode)
                        adViewObjectMap[adId] = adViewObj
                    }
                }
                setItems(itemList)
            }
        }

        // This runs even when there were no items, so the ad rows removed above also vanish from
        // view.
        notifyDataSetChanged()
    }

    /**
     * Removes ad markers through the iterator, editing the list in place without index shifts, and
     * does not notify the adapter.
     */
    private fun releaseAdItems() {
        if (items != null && items.size > 0) {
            val iterator = items.iterator()
            while(iterator.hasNext()) {
                val item = iterator.next()
                if (item is OpxAdListItem) {
                    iterator.remove()
                }
            }
        }
    }

    fun updateTextAdFontSize() {
        for ((_, adView) in adViewObjectMap) {
            adView.adController.updateTextFontSize()
        }
    }

    /**
     * Pairs the detached ad view with its controller, so the binder can reattach the view on every
     * bind.
     */
    inner class AdViewObject (var adView:View, var adController: OpxAdvertController)
}
