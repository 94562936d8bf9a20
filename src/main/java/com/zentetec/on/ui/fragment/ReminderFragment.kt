/*
 * Shows a pull-to-refresh list of reminder entries loaded through the API manager, with footer
 * texts read from entry 8 of the remote footer configuration. The items list is shared with the
 * adapter. initView binds the adapter to it, and getIPOData's callbacks append results to it and
 * then refresh the view. A refresh clears the list before reloading. The API manager lives as long
 * as the fragment and is disposed when its view is destroyed.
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
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.ReminderData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.ReminderBigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.ReminderViewProvider
import kotlinx.android.synthetic.main.fragment_reminder.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ReminderFragment : BaseListFragment() {

    /**
     * Backing list for the adapter; loads only append, so onRefresh clears it first or entries
     * would repeat.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.create()

    override fun onRefresh() {
        swipeLayout.isRefreshing = true
        // The adapter is notified here, so the list shows empty until the reload completes.
        items.clear()
        adapter?.notifyDataSetChanged()
        getIPOData()
        loadBottomBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_reminder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the landing tag in the arguments; a missing bundle or another type throws here.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        initView()
        getIPOData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here ends API work tied to this view, so callbacks don't touch views that no
        // longer exist.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Logged on every resume, including returns from other screens.
        AnalyticsHelper.logAction(context!!, 417, "IPO_memo")
        loadBottomBanner()
    }

    /**
     * Re-notifying rebinds visible rows, so they pick up the current texts and layout setting.
     */
    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        // The !! throws if the footer configuration chain is missing.
        txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].left
        txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].right
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        adapter = MultiTypeAdapter()
        val viewProvider = ReminderViewProvider {}
        val viewProviderBigFont = ReminderBigFontViewProvider {}
        // Index 1 selects the big-font binder, 0 the normal one
        adapter!!.register(ReminderData::class.java)
                .to(viewProvider, viewProviderBigFont)
                .withLinker { _, _ -> if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font") 1 else 0 }

        rList.layoutManager = LinearLayoutManager(context)
        adapter?.items = items
        rList.adapter = adapter
    }

    private fun getIPOData() {
        // The first callback notifies the adapter, stops the spinner and sets the footer; the
        // second receives the entries.
        apiManager.getReminderIPOData(
                {
                    adapter?.notifyDataSetChanged()
                    swipeLayout.isRefreshing = false
                    txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].left
                    txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].right
                },
                {
                    // Empty results leave the list unchanged.
                    if (it.isNotEmpty())
                        items.addAll(it)
                },
                {}
        )
    }
}
