/*
 * Renders one sponsored row of two stock slots in a multitype RecyclerView list.
 * onCreateViewHolder inflates the row and onBindViewHolder passes each item to ViewHolder.setData.
 * setData paints the sponsor area from the shared radar advert config, blanks both slots, then
 * calls loadStockDetail once per slot. loadStockDetail requests daily data and writes a type
 * ("inline", "warrant" or "cbbc"), a text colour and a short name onto the slot's
 * GsWarrants.Result before its callback fills the slot. A slot's click sends landing and tracking
 * values, chosen by that type, to GsWarrantsHelper.adClickAction.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.config.AdvertConfig
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadarAdItem
import com.zentetec.on.utilities.GsWarrantsHelper
import me.drakeet.multitype.ItemViewBinder

class ContentMainPageRadarAdItemProvider : ItemViewBinder<ContentMainPageRadarAdItem, ContentMainPageRadarAdItemProvider.ViewHolder>() {

    /**
     * One API manager per provider, shared by every holder this provider creates.
     */
    private val apiManager = MasterApiManager.create()

    inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        var context = view.context

        var adView = view.findViewById<ConstraintLayout>(R.id.adView)
        var sponsorName = view.findViewById<CusTranslateTextView>(R.id.sponsorName)

        var leftStock = view.findViewById<CusTranslateTextView>(R.id.advert_leftStock)
        var rightStock = view.findViewById<CusTranslateTextView>(R.id.advert_rightStock)
        var separator = view.findViewById<View>(R.id.separator)

        // Item from the latest setData call; the async callbacks compare against it by identity so
        // a reply for an item the holder no longer shows is dropped.
        private var boundItem: ContentMainPageRadarAdItem? = null


        fun setData(item: ContentMainPageRadarAdItem) {
            val radarCellAdvert: AdvertConfig.RadarCellAdvert? = AdvertConfigIns.config?.radarCellAdvert
            // Color.parseColor throws IllegalArgumentException on a missing or malformed string,
            // so the config must supply valid colours here and below, and the sponsor name must be
            // non-null for the !! on the next line.
            adView.setBackgroundColor(Color.parseColor(radarCellAdvert?.sponsorBGColor))
            sponsorName.text = App.instance.translate(radarCellAdvert?.sponsorName!!)
            sponsorName.setTextColor(Color.parseColor(radarCellAdvert?.sponsorTextColor))
            separator.setBackgroundColor(Color.parseColor(radarCellAdvert?.advertSeparateColor))

            boundItem = item
            // Recycled holders would otherwise keep the previous item's text, tag and click
            // listener while the new lookups are pending.
            leftStock.text = ""
            leftStock.tag = null
            leftStock.setOnClickListener(null)
            rightStock.text = ""
            rightStock.tag = null
            rightStock.setOnClickListener(null)

            val left = item.left
            loadStockDetail(left) {
                // Text, tag, colours and the click listener are only set for an item whose lookup
                // succeeded and which is still bound to this holder.
                if (boundItem === item && !left.hasError) {
                    // For example, code "A1" and name "B2" show as "A1 B2".
                    leftStock.text = String.format("%s %s", left.code, left.name)
                    leftStock.tag = left.type
                    leftStock.setBackgroundColor(Color.parseColor(radarCellAdvert?.advert1BGColor))
                    // With a null colour the view keeps whatever text colour it already had.
                    if (left.textColor != null)
                        leftStock.setTextColor(Color.parseColor(left.textColor))
                    leftStock.setOnClickListener {
                        // The landing and tracking values are looked up only when the slot is
                        // tapped, and inAppLanding must be set or the !! throws.
                        GsWarrantsHelper.adClickAction(itemView.context, left.code,
                            getLanding(left.type, radarCellAdvert!!),
                            getTracking(left.type, radarCellAdvert),
                            AdvertConfigIns.config?.radarCellAdvert?.inAppLanding!!
                        )
                    }
                }
            }

            val right = item.right
            loadStockDetail(right) {
                if (boundItem === item && !right.hasError) {
                    rightStock.text = String.format("%s %s", right.code, right.name)
                    rightStock.tag = right.type
                    rightStock.setBackgroundColor(Color.parseColor(radarCellAdvert?.advert2BGColor))
                    if (right.textColor != null)
                        rightStock.setTextColor(Color.parseColor(right.textColor))
                    rightStock.setOnClickListener {
                        GsWarrantsHelper.adClickAction(itemView.context, right.code,
                            getLanding(right.type, radarCellAdvert!!),
                            getTracking(right.type, radarCellAdvert),
                            AdvertConfigIns.config?.radarCellAdvert?.inAppLanding!!
                        )
                    }
                }
            }
        }
    }

    private fun loadStockDetail(
        gsWarrantsResult: GsWarrants.Result,
        onDone: () -> Unit
    ) {
        // Of the three lambdas, only the first and third invoke onDone, and the third also flags
        // the result as failed so the slot stays blank.
        apiManager.getStockDaily(gsWarrantsResult.code,  App.instance.getStockLocation(gsWarrantsResult.code),
            {
                onDone.invoke()
            },
            {
                try {
                    // Classification order: inline first, then "@" in the name marks a warrant and
                    // "#" a CBBC, with cpType "C" or "P" picking the colour.
                    if (it.daily.isInline()) {
                        gsWarrantsResult.type = "inline"
                        gsWarrantsResult.textColor = AdvertConfigIns.config?.radarCellAdvert?.inlineTextColor
                    } else {
                        // A cpType other than "C" or "P" leaves the type unchanged and the colour
                        // unset, which then defaults to black below.
                        if (it.daily.name.contains("@")) {
                            // warrant
                            when (it.daily.cpType) {
                                "C" -> {
                                    gsWarrantsResult.type = "warrant"
                                    gsWarrantsResult.textColor = AdvertConfigIns.config?.radarCellAdvert?.callTextColor
                                }
                                "P" -> {
                                    gsWarrantsResult.type = "warrant"
                                    gsWarrantsResult.textColor = AdvertConfigIns.config?.radarCellAdvert?.putTextColor
                                }
                            }
                        } else if (it.daily.name.contains("#")) {
                            // CBBC
                            when (it.daily.cpType) {
                                "C" -> {
                                    gsWarrantsResult.type = "cbbc"
                                    gsWarrantsResult.textColor = AdvertConfigIns.config?.radarCellAdvert?.bullTextColor
                                }
                                "P" -> {
                                    gsWarrantsResult.type = "cbbc"
                                    gsWarrantsResult.textColor = AdvertConfigIns.config?.radarCellAdvert?.bearTextColor
                                }
                            }
                        } else {
                            // A name with neither marker cannot be classified, so the slot is left
                            // empty.
                            gsWarrantsResult.hasError = true
                        }
                    }

                    // Null or empty colours fall back to black, so the callback's null check
                    // passes from here on.
                    if (gsWarrantsResult.textColor.isNullOrEmpty())
                        gsWarrantsResult.textColor = "#000000"
                    // Takes the first two characters of nameChi, so "ABCD" becomes "AB" followed
                    // by the type string; a nameChi shorter than two characters throws and is
                    // caught below as an error.
                    gsWarrantsResult.name = String.format("%s%s", it.daily.nameChi.subSequence(0, 2), App.instance.getStockTypeString(it.daily))
                } catch (e: Exception) {
                    // Any exception while reading the daily data, including the name slicing
                    // above, marks the slot as failed.
                    gsWarrantsResult.hasError = true
                }
            },
            {
                gsWarrantsResult.hasError = true
                onDone.invoke()
            })
    }

    /**
     * Maps a slot type to its landing value from the advert config; any other type, including an
     * unset one, yields "".
     */
    internal fun getLanding(type: String, advertData: AdvertConfig.RadarCellAdvert): String {
        return when (type) {
            "inline" -> advertData.inlineLanding
            "warrant" -> advertData.warrantLanding
            "cbbc" -> advertData.cbbcLanding
            else -> ""
        }
    }

    /**
     * Same mapping as getLanding, but for the tracking value passed along with the click.
     */
    internal fun getTracking(type: String, advertData: AdvertConfig.RadarCellAdvert): String {
        return when (type) {
            "inline" -> advertData.inlineTracking
            "warrant" -> advertData.warrantTracking
            "cbbc" -> advertData.cbbcTracking
            else -> ""
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = inflater.inflate(R.layout.item_main_page_radar_item_ad, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageRadarAdItem) {
        holder.setData(item)
    }
}
