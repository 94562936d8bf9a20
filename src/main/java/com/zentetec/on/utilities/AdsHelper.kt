/*
 * Fills a two-stock sponsored advert view from the shared advert configuration and each stock's
 * daily quote. initUbsView styles the sponsor banner at once from AdvertConfigIns.config, then
 * calls loadStockDetail once per stock code. Each callback fills one side, picks a type colour
 * with getColor and wires a click whose landing and tracking values come from getLanding and
 * getTracking. getType sorts a stock by a marker character in its name, and that type drives both
 * lookups. The config must already be loaded, because the banner steps force the advert section
 * with !!.
 */
package com.zentetec.on.utilities

import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.UbsData
import com.zentetec.on.data.gson.config.AdvertConfig

class AdsHelper {

    companion object {
        /**
         * Created once and shared by every call made through the companion.
         */
        private val apiManager = MasterApiManager.Factory.create()

        /**
         * The view must hold every id looked up below, and it is made visible before any quote
         * arrives. The banner steps run outside any try, so a null sponsorName or an unparsable
         * colour throws to the caller, while the per-stock callbacks catch and print their errors.
         */
        fun initUbsView(view: View, item: UbsData) {
            val context = view.context
            val adView = view.findViewById<ConstraintLayout>(R.id.adView)
            val sponsorName = view.findViewById<CusTranslateTextView>(R.id.sponsorName)
            val adLeftStock = view.findViewById<ConstraintLayout>(R.id.advert_leftStock)
            val adLeftStockCode = view.findViewById<CusTranslateTextView>(R.id.advert_leftStock_code)
            val adLeftStockText = view.findViewById<CusTranslateTextView>(R.id.advert_leftStock_name)
            val adLeftStockType = view.findViewById<CusTranslateTextView>(R.id.advert_leftStock_type)
            val adRightStock = view.findViewById<ConstraintLayout>(R.id.advert_rightStock)
            val adRightStockCode = view.findViewById<CusTranslateTextView>(R.id.advert_rightStock_code)
            val adRightStockText = view.findViewById<CusTranslateTextView>(R.id.advert_rightStock_name)
            val adRightStockType = view.findViewById<CusTranslateTextView>(R.id.advert_rightStock_type)
            val separator = view.findViewById<View>(R.id.separator)

            val ubsAdvert = AdvertConfigIns.config?.ubsAdvert
            view.visibility = View.VISIBLE

            adView.setBackgroundColor(Color.parseColor(ubsAdvert?.sponsorBGColor))
            sponsorName.text = App.instance.translate(ubsAdvert?.sponsorName!!)
            sponsorName.setTextColor(Color.parseColor(ubsAdvert?.sponsorTextColor))
            separator.setBackgroundColor(Color.parseColor(ubsAdvert?.advertSeparateColor))

            // The two loads are independent, so each side is filled only when its own callback
            // fires. A blank code makes loadStockDetail return without a callback, which leaves
            // that side's views untouched.
            loadStockDetail(item.code1) { genstockHK ->
                try {
                    adLeftStockCode.text = item.code1
                    // Keeps the first two characters of the Chinese name; for example, a
                    // four-character name shows only its first two. Names shorter than two
                    // characters show nothing.
                    val subName = if (genstockHK.daily.nameChi.length >= 2) genstockHK.daily.nameChi.substring(0, 2) else ""
                    adLeftStockText.text = subName
                    adLeftStockType.text = App.instance.getStockTypeString(genstockHK.daily)

                    val type = getType(genstockHK.daily)
                    val color = getColor(genstockHK.daily)

                    // Config colours are applied only when present, and the type colour is skipped
                    // when getColor returns null or an empty string.
                    ubsAdvert?.advertBGColor?.let { c -> adLeftStock.setBackgroundColor(Color.parseColor(c)) }
                    ubsAdvert?.advertStockCodeColor?.let { c -> adLeftStockCode.setTextColor(Color.parseColor(c)) }
                    ubsAdvert?.advertStockTextColor?.let { c -> adLeftStockText.setTextColor(Color.parseColor(c)) }
                    if (!color.isNullOrBlank()) adLeftStockType.setTextColor(Color.parseColor(color))

                    // The !! on inAppLanding is evaluated at click time, outside the surrounding
                    // try, so a missing radarCellAdvert throws on click rather than while filling
                    // the view.
                    adLeftStock.setOnClickListener { _ ->
                        GsWarrantsHelper.adClickAction(context, item.code1, getLanding(type, ubsAdvert!!), getTracking(type, ubsAdvert), AdvertConfigIns.config?.radarCellAdvert?.inAppLanding!!)
                    }
                } catch (e: Exception) { e.printStackTrace() }
            }

            // Mirrors the left side for the second code.
            loadStockDetail(item.code2) { genstockHK ->
                try {
                    adRightStockCode.text = item.code2
                    val subName = if (genstockHK.daily.nameChi.length >= 2) genstockHK.daily.nameChi.substring(0, 2) else ""
                    adRightStockText.text = subName
                    adRightStockType.text = App.instance.getStockTypeString(genstockHK.daily)

                    val type = getType(genstockHK.daily)
                    val color = getColor(genstockHK.daily)

                    ubsAdvert?.advertBGColor?.let { c -> adRightStock.setBackgroundColor(Color.parseColor(c)) }
                    ubsAdvert?.advertStockCodeColor?.let { c -> adRightStockCode.setTextColor(Color.parseColor(c)) }
                    ubsAdvert?.advertStockTextColor?.let { c -> adRightStockText.setTextColor(Color.parseColor(c)) }
                    if (!color.isNullOrBlank()) adRightStockType.setTextColor(Color.parseColor(color))

                    adRightStock.setOnClickListener { _ ->
                        GsWarrantsHelper.adClickAction(context, item.code2, getLanding(type, ubsAdvert!!), getTracking(type, ubsAdvert), AdvertConfigIns.config?.radarCellAdvert?.inAppLanding!!)
                    }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        /**
         * Returns without calling onDone when the code is blank, so a caller gets no reply for
         * that code.
         */
        fun loadStockDetail(code: String, onDone: (GenstockHK) -> Unit) {
            if (code.isBlank()) return
            var genstockHK = GenstockHK()
            // onDone gets the last received value, or the empty default, on completion and on error
            apiManager.getStockDaily(code, App.instance.getStockLocation(code),
                {
                    onDone(genstockHK)
                },
                {
                    // Each received value replaces the one before it, so only the latest one
                    // reaches onDone.
                    genstockHK = it
                },
                {
                    onDone(genstockHK)
                }
            )
        }

        /**
         * "@" is checked before "#", so a name holding both counts as a warrant. A name with
         * neither gives "", which makes getLanding and getTracking return "" as well.
         */
        fun getType(genstockDaily: GenstockHK.Daily): String {
            return if (genstockDaily.name.contains("@")) {
                "warrant"
            } else if (genstockDaily.name.contains("#")) {
                "cbbc"
            } else ""
        }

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
         * Uses the same name markers as getType, then cpType "C" or "P"; for example, a name
         * containing "#" with cpType "P" gives bearTextColor.
         */
        fun getColor(genstockDaily: GenstockHK.Daily): String? {
            if (genstockDaily.name.contains("@")) {
                if (genstockDaily.cpType == "C") {
                    return AdvertConfigIns.config?.ubsAdvert?.callTextColor
                } else if (genstockDaily.cpType == "P") {
                    return AdvertConfigIns.config?.ubsAdvert?.putTextColor
                }
            } else if (genstockDaily.name.contains("#")) {
                if (genstockDaily.cpType == "C") {
                    return AdvertConfigIns.config?.ubsAdvert?.bullTextColor
                } else if (genstockDaily.cpType == "P") {
                    return AdvertConfigIns.config?.ubsAdvert?.bearTextColor
                }
            }
            // Reached for any other cpType or for a name with no marker; callers treat the empty
            // string as no colour, and the config lookups above give null when the section is
            // absent.
            return ""
        }
    }
}
