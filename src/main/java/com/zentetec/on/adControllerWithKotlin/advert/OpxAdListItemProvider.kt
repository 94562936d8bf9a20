/*
 * Shows ad rows in a multi-type RecyclerView list by moving an already-inflated ad view into the
 * row's FrameLayout. The view is found by the item's adId in the owning OpxAdMultiTypeAdapter's
 * map, so the same ad view is reused on every rebind.
 */
package com.zentetec.on.adControllerWithKotlin.advert

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import me.drakeet.multitype.ItemViewBinder

class OpxAdListItemProvider : ItemViewBinder<OpxAdListItem, OpxAdListItemProvider.ViewHolder>() {

    companion object {
        const val TAG = "OpxAdListItemProvider"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_opx_ad_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OpxAdListItem) {
        // If this binder sits in another adapter type or the map has no entry for the adId, the
        // holder is left exactly as it was.
        val adapter = adapter as? OpxAdMultiTypeAdapter
        adapter?.let {
            val adViewObject = it.adViewObjectMap[item.adId]
            adViewObject?.let {
                holder.adContainer.removeAllViews()
                // A view can have only one parent, so the ad view is first detached from its old
                // container, which may be another holder; every child of that old parent is
                // removed.
                if (it.adView.parent != null) {
                    (it.adView.parent as ViewGroup).removeAllViews()
                }
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                holder.adContainer.addView(adViewObject.adView, params)
            }
        }
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        var adContainer: FrameLayout = itemView.findViewById(R.id.adContainer)
    }
}
