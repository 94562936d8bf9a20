/*
 * Shows dividend notices from the API in a two-column grid, with pull-to-refresh and footer texts
 * taken from the remote config. onViewCreated reads the landing tag from the arguments, builds the
 * adapter and starts a fetch. onRefresh clears the shared items list and fetches again. Of the
 * fetch callbacks, the first notifies the adapter and fills the footer, the second colours and
 * appends the rows, and the third stops the spinner. lastModifiedTime, taken from the
 * Last-Modified header, is shared by the fetch and by updateLanguage.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.DividendNoticeBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.DividendNoticeProvider

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_dividend_notice.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class DividendNoticeFragment : BaseListFragment() {

    /**
     * Backing list of the adapter; only onRefresh clears it, so every successful fetch appends to
     * whatever is already there.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.Factory.create()
    /**
     * Stays empty until a Last-Modified header parses, and while it is empty the left footer text
     * is not written.
     */
    private var lastModifiedTime = ""

    override fun onRefresh() {
        super.onRefresh()
        // Clearing and notifying before the new fetch removes the old rows from the grid right
        // away.
        items.clear()
        adapter?.notifyDataSetChanged()
        getDividendNoticeData()
        loadBottomBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_dividend_notice, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the arguments or the tag are missing, or if the stored value is not a
        // SiteMapConfig.Overview.Tag.
        landingData = this.arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        initView()
        getDividendNoticeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.logAction(context!!, 416, "dividend_notice")
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        if (lastModifiedTime.isNotEmpty()) {
            // Fails with an exception when the footer type list is null or has fewer than nine
            // entries; the "(time)" placeholder is replaced with the formatted header time.
            getView()!!.findViewById<CusTranslateTextView>(R.id.txt_footer_left).text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![6].left.replace("(time)", lastModifiedTime)
        }
        getView()!!.findViewById<CusTranslateTextView>(R.id.txt_footer_right).text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].right
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)

        rList.layoutManager = GridLayoutManager(context, 2)
        adapter = MultiTypeAdapter()
        val dividendNoticeProvider = DividendNoticeProvider {
            App.getInstance().goToQuoteActivity(context!!, it)
        }
        val dividendNoticeBigFontProvider = DividendNoticeBigFontProvider() {
            App.getInstance().goToQuoteActivity(context!!, it)
        }
        // The linker returns an index into the provider pair: 1 picks the big-font provider and 0
        // the regular one, and it rereads the preference on each call.
        adapter!!.register(DividendNoticeData::class.java).to(dividendNoticeProvider,dividendNoticeBigFontProvider).withLinker { _, _ ->
            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
            val settingPreference = SettingHolder(sharedPreference)
            (if (settingPreference.layoutDisplay == "big_font") 1 else 0)
        }
        adapter?.items = items
        rList.adapter = adapter
    }

    private fun getDividendNoticeData() {
        apiManager.getDividendNotcieData({
            adapter?.notifyDataSetChanged()
            swipeLayout.isRefreshing = false
            if (lastModifiedTime.isNotEmpty()) {
                getView()!!.findViewById<CusTranslateTextView>(R.id.txt_footer_left).text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![6].left.replace("(time)", lastModifiedTime)
            }
            getView()!!.findViewById<CusTranslateTextView>(R.id.txt_footer_right).text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].right
        }, {
            val dividendNoticeData = it.body()
            // A null or empty body adds no rows and leaves lastModifiedTime unchanged.
            if (dividendNoticeData != null && dividendNoticeData.isNotEmpty()) {
                try {
                    val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
                    // A missing or malformed header throws; the exception is caught and the
                    // previous lastModifiedTime is kept.
                    val lastModified = dateFormat.parse(it.headers().get("Last-Modified"))
                    lastModifiedTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(lastModified)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Alternate the background every two items, i.e. per grid row
                for (i in dividendNoticeData.indices) {
                    // Indices 0 and 1 get bg_white, 2 and 3 get padding_color, and 4 and 5 get
                    // bg_white again.
                    if (((i / 2) % 2) == 0) {
                        dividendNoticeData[i].backgroundColor = R.color.bg_white
                    } else {
                        dividendNoticeData[i].backgroundColor = R.color.padding_color
                    }
                }
                items.addAll(dividendNoticeData)
            }

        }, {
            // On error the existing items and footer stay as they were.
            swipeLayout.isRefreshing = false
        })
    }
}
