/*
 * Binds a UbsData row holding two stock codes into an advert layout, styled from the ubsAdvert
 * section of AdvertConfigIns. onBindViewHolder hands the item to ViewHolder.setData, which applies
 * the sponsor colours at once and then calls loadStockDetail for code1 and code2. Each half is
 * filled in only when its own lookup calls back. getType, getColor, getLanding and getTracking
 * turn a stock's name and cpType into a text colour and into the link and tracking path used on
 * click.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.content.Context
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
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.UbsData
import com.zentetec.on.data.gson.config.AdvertConfig
import com.zentetec.on.utilities.GsWarrantsHelper

import me.drakeet.multitype.ItemViewBinder

@Deprecated(message = "used AdsHelper.initUbsView instead, is not a part of list item")
class QuoteUbsAdItemProvider : ItemViewBinder<UbsData, QuoteUbsAdItemProvider.ViewHolder>() {

    /**
     * Declared inner so setData can call the provider's loadStockDetail and helper methods. Each
     * view is looked up once here, and because the properties are non-null, a layout lacking any
     * of these ids makes construction throw.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var adView: ConstraintLayout = view.findViewById(R.id.adView)
        var context: Context = view.context
        //  Sponsor
        var sponsorName: CusTranslateTextView = view.findViewById(R.id.sponsorName)
        //  Advert_Left
        var leftStock: ConstraintLayout = view.findViewById(R.id.advert_leftStock)
        var leftStockCode: CusTranslateTextView = view.findViewById(R.id.advert_leftStock_code)
        var leftStockName: CusTranslateTextView = view.findViewById(R.id.advert_leftStock_name)
        var leftStockType: CusTranslateTextView = view.findViewById(R.id.advert_leftStock_type)
        //  Advert_Right
        var rightStock: ConstraintLayout = view.findViewById(R.id.advert_rightStock)
        var rightStockCode: CusTranslateTextView = view.findViewById(R.id.advert_rightStock_code)
        var rightStockName: CusTranslateTextView = view.findViewById(R.id.advert_rightStock_name)
        var rightStockType: CusTranslateTextView = view.findViewById(R.id.advert_rightStock_type)
        //  Util
        var separator: View = view.findViewById(R.id.separator)

        fun setData(item: UbsData) {
            val advertData = AdvertConfigIns.config?.ubsAdvert
            //  Sponsor
            adView.setBackgroundColor(Color.parseColor(advertData?.sponsorBGColor))
            // The !! throws when advertData or its sponsorName is null. Once it passes, Kotlin
            // treats advertData as non-null, so the lines after it, including those inside the
            // callbacks, use plain member access.
            sponsorName.text = App.getInstance().translate(advertData?.sponsorName!!)
            sponsorName.setTextColor(Color.parseColor(advertData.sponsorTextColor))
            //  Util
            separator.setBackgroundColor(Color.parseColor(advertData.advertSeparateColor))
            //  Left
            loadStockDetail(item.code1) {
                //  Text
                leftStockCode.text = item.code1
                //it.getNameChi() returns the full CHI name, only need 2 words
                leftStockName.text = it.daily.nameChi.take(2)
                leftStockType.text = App.getInstance().getStockTypeString(it.daily)
                //  Configuration
                val type = getType(it.daily)
                val color = getColor(it.daily)
                //  Color
                if (advertData.advertBGColor != null) leftStock.setBackgroundColor(Color.parseColor(advertData.advertBGColor))
                if (advertData.advertStockCodeColor != null) leftStockCode.setTextColor(Color.parseColor(advertData.advertStockCodeColor))
                if (advertData.advertStockTextColor != null) leftStockName.setTextColor(Color.parseColor(advertData.advertStockTextColor))
                // getColor returns "" for stocks that are neither warrants nor CBBCs, and null
                // when the config is missing. In both cases the type text keeps its existing
                // colour.
                if (color != null && color.isNotBlank()) leftStockType.setTextColor(Color.parseColor(color))
                //  Tracking & Landing
                leftStock.setOnClickListener { _ ->
                    GsWarrantsHelper.adClickAction(
                            itemView.context,
                            code = item.code1,
                            fLink = getLanding(type, advertData!!),
                            trackingPath = getTracking(type, advertData),
                            isInAppLanding = AdvertConfigIns.config?.radarCellAdvert?.inAppLanding!!)
                }
            }
            //  Right
            loadStockDetail(item.code2) {
                //  Text
                rightStockCode.text = item.code2
                //it.getNameChi() returns the full CHI name, only need 2 words
                rightStockName.text = it.daily.nameChi.take(2)
                rightStockType.text = App.getInstance().getStockTypeString(it.daily)
                //  Configuration(s)
                val type = getType(it.daily)
                val color = getColor(it.daily)
                //  Color
                if (advertData.advertBGColor != null) rightStock.setBackgroundColor(Color.parseColor(advertData.advertBGColor))
                if (advertData.advertStockCodeColor != null) rightStockCode.setTextColor(Color.parseColor(advertData.advertStockCodeColor))
                if (advertData.advertStockTextColor != null) rightStockName.setTextColor(Color.parseColor(advertData.advertStockTextColor))
                if (color != null && color.isNotBlank()) rightStockType.setTextColor(Color.parseColor(color))
                //  Tracking & Landing
                rightStock.setOnClickListener { _ ->
                    GsWarrantsHelper.adClickAction(itemView.context,
                            code = item.code2,
                            fLink = getLanding(type, advertData!!),
                            trackingPath = getTracking(type, advertData),
                            isInAppLanding = AdvertConfigIns.config?.radarCellAdvert?.inAppLanding!!)
                }
            }
        }
    }

    /**
     * One manager per provider instance, shared by every holder it creates.
     */
    private val apiManager: MasterApiManager = MasterApiManager.Factory.create()

    private fun loadStockDetail(code: String, onDone: (gsHK: GenstockHK) -> Unit) {
        // A blank code returns before any request is made, so onDone is never called for it.
        if (code.isBlank()) return
        // Starts as an empty GenstockHK; only the second callback replaces it with the fetched
        // object.
        var genStock = GenstockHK()

        // The first and third callbacks both pass the current genStock to onDone. Whichever of
        // them runs sees the fetched object only if the second callback ran before it, and the
        // empty default otherwise.
        apiManager.getStockDaily(
                code,
                App.getInstance().getStockLocation(code),
                { onDone(genStock) },
                { genStock = it },
                { onDone(genStock) })
    }

    /**
     * "@" is tested before "#", so a name holding both counts as a warrant. For example, "AB@1"
     * gives "warrant", "AB#1" gives "cbbc" and "AB" gives "".
     */
    fun getType(genstockDaily: GenstockHK.Daily): String {
        return when {
            genstockDaily.name.contains("@") -> "warrant"
            genstockDaily.name.contains("#") -> "cbbc"
            else -> ""
        }
    }
    /**
     * Any type other than the two known ones yields "", and getTracking below does the same.
     */
    fun getLanding(type: String, advertData: AdvertConfig.UbsAdvert): String {
        return when (type) {
            "cbbc" -> advertData.cbbcLanding
            "warrant" -> advertData.warrantLanding
            else -> ""
        }
    }
    fun getTracking(type: String, advertData: AdvertConfig.UbsAdvert): String {
        return when (type) {
            "cbbc" -> advertData.cbbcTracking
            "warrant" -> advertData.warrantTracking
            else -> ""
        }
    }
    /**
     * According to type & cpType of stock to do the colour setting
     */
    fun getColor(genstockDaily: GenstockHK.Daily): String? {
        // Example: a name with "#" and cpType "P" returns bearTextColor. The same name with cpType
        // "X" matches no inner branch, leaves the when and returns "" at the end. A null config or
        // ubsAdvert makes the C and P branches return null.
        when {
            genstockDaily.name.contains("@") -> {
                //  warrant
                when (genstockDaily.cpType) {
                    //  call (bull)
                    "C" -> return AdvertConfigIns.config?.ubsAdvert?.callTextColor
                    //  put (bear)
                    "P" -> return AdvertConfigIns.config?.ubsAdvert?.putTextColor
                }
            }
            genstockDaily.name.contains("#") -> {
                //  cbbc
                when (genstockDaily.cpType) {
                    //  call (bull)
                    "C" -> return AdvertConfigIns.config?.ubsAdvert?.bullTextColor
                    //  put (bear)
                    "P" -> return AdvertConfigIns.config?.ubsAdvert?.bearTextColor
                }
            }
            else -> {
                return ""
            }
        }
        return ""
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val v: View = inflater.inflate(R.layout.layout_ad_record_2, parent, false)
        return ViewHolder(v)
    }

    /**
     * Only exceptions thrown while setData runs are swallowed, such as a null ubsAdvert or a
     * malformed colour string. The row is then left
     * partly bound. Code inside the loadStockDetail callbacks and the click listeners may run
     * later, outside this try.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: UbsData) {
        try {
            holder.setData(item)
        } catch (e: Exception) {

        }
    }
}
