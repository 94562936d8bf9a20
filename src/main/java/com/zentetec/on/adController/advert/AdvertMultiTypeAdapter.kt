/*
 * Adds advert rows to a MultiType list adapter. Zone and index strings are split on commas, each
 * index becomes an insertion position, and an AdvertListItem carrying the id "zone:position" is
 * spliced into the existing items. loadAdvert clears old rows and ads, inserts rows, then asks
 * MultiTypeAdvertController to build and load a view per id, while updateLoadedAdvertItems only
 * rebuilds the rows. Rows reach their views through getAdvertView with the same id. items must
 * already hold an Items list, since it is cast and asserted non-null.
 */
package com.zentetec.on.adController.advert

import android.content.Context
import android.view.View

import com.zentetec.on.adController.advert.bean.AdvertListItem
import com.zentetec.on.adController.advert.provider.AdvertListItemProvider
import com.zentetec.on.utilities.StringManager

import kotlin.math.min

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class AdvertMultiTypeAdapter(val context: Context) : MultiTypeAdapter() {
    private var advertManager: MultiTypeAdvertController = MultiTypeAdvertController(context)

    init {
        this.register(AdvertListItem::class.java, AdvertListItemProvider(this))
    }

    fun getAdvertView(adId: String): View? {
        return this.advertManager.getView(adId)
    }

    fun loadAdvert(zones: String, indices: String) {
        this.releaseAdvert()
        val zs = zones.split(",".toRegex()).toTypedArray()
        val is_ = indices.split(",".toRegex()).toTypedArray()
        // Ensure that the array index can not out of bounds.
        val size = min(zs.size, is_.size)

        val indexs = IntArray(size)
        for (i in 0 until size) {
            // Adding i offsets the shift caused by earlier inserts. For ascending indices "2,5"
            // the positions are 2 and 6, so the second ad lands just before original item 5.
            indexs[i] = StringManager.optInt(is_[i]) + i
        }

        val items = this.items as Items?
        for (i in 0 until size) {
            items?.let {
                // A position at or past the current size gets no row, yet its id is still passed
                // to the controller below.
                if (indexs[i] < it.size) it.add(indexs[i], AdvertListItem(this.advertManager.getId(zs[i], indexs[i])))
            }
        }
        this.items = items!!
        this.notifyDataSetChanged()

        this.advertManager.loadAdvert(zs, indexs)
    }

    fun updateLoadedAdvertItems(zones: String, indices: String) {
        this.clearAdvertItems()

        val items = this.items as Items?

        val zs = zones.split(",".toRegex()).toTypedArray()
        val is_ = indices.split(",".toRegex()).toTypedArray()
        // Ensure that the array index can not out of bounds.
        val size = min(zs.size, is_.size)

        val indexs = IntArray(size)
        for (i in 0 until size) {
            indexs[i] = StringManager.optInt(is_[i]) + i
        }

        for (i in 0 until size) {
            items?.let { if (indexs[i] < it.size) it.add(indexs[i], AdvertListItem(this.advertManager.getId(zs[i], indexs[i]))) }
        }
        this.items = items!!
        this.notifyDataSetChanged()
    }

    fun releaseAdvert() {
        this.clearAdvertItems()
        this.advertManager.release()
    }

    private fun clearAdvertItems() {
        if (this.items != null && !this.items.isNullOrEmpty()) {
            val items: Items? = this.items as Items?

            val tempList = ArrayList<Any>()
            for (i in 0 until items!!.size) {
                if (items[i] is AdvertListItem) {
                    tempList.add(items[i])
                }
            }
            // Matching rows are collected first and then removed in one call, rather than removed
            // while iterating by index.
            items.removeAll(tempList)
        }
    }
}
