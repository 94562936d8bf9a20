/*
 * Shows a pull-to-refresh list of AHShareData members fetched through MasterApiManager, plus a
 * footer that shows when the data was last modified. onViewCreated reads landingData, then
 * initView wires the adapter to the shared items list, and then the first download starts. The
 * callback that receives a response with members replaces the contents of items and records
 * updateTime. The parameterless callback redraws the footer and the rows and stops the spinner.
 * Each row is drawn by one of two providers, chosen at bind time from the layoutDisplay setting.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.AHShareData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.AHShareDifferenceBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.AHShareDifferenceProvider

import kotlinx.android.synthetic.main.fragment_ah_share.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class AHShareDifferenceFragment : BaseListFragment() {
    private val adatper = MultiTypeAdapter()
    private val items = Items()
    private val apiManager = MasterApiManager.Factory.create()
    /**
     * Holds the modtime of the last response that had members, in the yyyyMMddHHmmss form that
     * updateFooter parses. It stays empty until such a response arrives.
     */
    private var updateTime = ""

    override fun onRefresh() {
        super.onRefresh()

        // Recycles the current row views before reloading; the adapter rebuilds them on the next
        // layout.
        rList.swapAdapter(adatper, true)
        downloadAHData()
        loadBottomBanner()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ah_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // landingData comes from BaseListFragment. The argument must be stored under the
        // landingParm key as a Tag, or the !! or the cast throws.
        landingData =
            arguments!!.getSerializable(
                getString(R.string.landingParm)
            ) as SiteMapConfig.Overview.Tag

        initView()
        downloadAHData()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()

        updateLanguage()

        AnalyticsHelper.logAction(context!!, 605, "ahprice")

        loadBottomBanner()
    }

    private fun updateLanguage() {
        // The linker reads the font setting each time a row is bound, so rebinding every row here
        // picks up both language and big-font changes made on other screens.
        adatper.notifyDataSetChanged()
        updateFooter()
    }

    private fun updateFooter() {
        try {
            // Uses the left text of the second footerType entry and replaces "(time)" with
            // updateTime, converted from yyyyMMddHHmmss to "yyyy/MM/dd   HH:mm". If the config is
            // missing or has fewer than two entries, the exception is caught and the footer text
            // stays unchanged.
            txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].left.replace(
                "(time)",
                CusDate().getDateFormat(updateTime, "yyyyMMddHHmmss", "yyyy/MM/dd   HH:mm"),
                false
            )
        } catch (e: Exception) {
        }
    }

    private fun initView() {
        swipeLayout.isEnabled = true
        // The spinner stays visible until the first download's parameterless callback clears it.
        swipeLayout.isRefreshing = true
        swipeLayout.setOnRefreshListener(this)

        val provider = AHShareDifferenceProvider {
            App.instance.goToQuoteActivity(context!!, it)
        }

        val bigFontProvider = AHShareDifferenceBigFontProvider {
            App.instance.goToQuoteActivity(context!!, it)
        }

        // The linker returns an index into (provider, bigFontProvider): 1 when layoutDisplay
        // equals "big_font", otherwise 0.
        adatper.register(AHShareData.Member::class.java)
            .to(provider, bigFontProvider)
            .withLinker { position, data ->
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font")
                    1
                else
                    0
            }
        rList.adapter = adatper

        // downloadAHData mutates this same Items instance, so a notifyDataSetChanged call is
        // enough to show new rows.
        adatper.items = items

        rList.layoutManager = LinearLayoutManager(context)

        txt_footer_right.visibility = View.GONE
    }

    private fun downloadAHData() {
        apiManager.getAHShareData({
            updateFooter()
            adatper.notifyDataSetChanged()
            swipeLayout.isRefreshing = false
        }, {
            // An empty member list leaves both the previous rows and the previous updateTime in
            // place.
            if (it.member.isNotEmpty()){
                updateTime = it.modtime

                items.clear()
                items.addAll(it.member)
            }
        }, {
            // errors are ignored
        })
    }
}
