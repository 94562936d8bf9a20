/*
 * Shows ad views kept by AdvertMultiTypeAdapter inside recycled RecyclerView rows. The holder
 * inflates a container, and each bind moves the adapter's view for the item's adId into that
 * container.
 */
package com.zentetec.on.adController.advert.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.adController.advert.AdvertMultiTypeAdapter
import com.zentetec.on.adController.advert.bean.AdvertListItem

import me.drakeet.multitype.ItemViewBinder

class AdvertListItemProvider(private val mAdapter: AdvertMultiTypeAdapter) :
        ItemViewBinder<AdvertListItem, AdvertListItemProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_advert_container, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, advertListItem: AdvertListItem) {
        // A recycled holder may still hold another item's ad, so the container is emptied first.
        holder.advertLayer.removeAllViews()
        mAdapter.getAdvertView(advertListItem.adId)?.let {
            // A view can have only one parent, so it is detached from its old row before addView.
            // Every other child of that old parent is removed as well.
            if (it.parent != null)
                (it.parent as ViewGroup).removeAllViews()
            holder.advertLayer.addView(it)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var advertLayer: ViewGroup = itemView.findViewById(R.id.advertLayer)
    }
}
