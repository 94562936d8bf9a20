/*
 * Shows a two-column grid of receipt items fetched through MasterApiManager, with a footer hint
 * read from remote config. onViewCreated reads the landing tag, builds the list and starts the
 * first fetch. Pull-to-refresh repeats the fetch and reloads the bottom banner. Fetched data is
 * stored in usReceiptData and handed to the adapter, then the footer is updated. onResume redraws
 * the rows and footer and logs an analytics action.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.GridDividerItemDecoration
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.UsReceiptData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.multitype_provider.UsReceiptProvider
import kotlinx.android.synthetic.main.fragment_us_depositary_receipt.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class UsDepositaryReceiptFragment : BaseListFragment() {

    private var apiManager = MasterApiManager.create()

    // Data
    private var usReceiptData: UsReceiptData? = null

    /**
     * Called by swipeLayout, registered as listener in initView.
     */
    override fun onRefresh() {
        super.onRefresh()
        getUsReceiptData()
        loadBottomBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_us_depositary_receipt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment has no arguments or the entry under landingParm is not a
        // SiteMapConfig.Overview.Tag.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        initView()
        getUsReceiptData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fetch callbacks write to swipeLayout, which belongs to the view being destroyed.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.logAction(context!!, 419, "adr")
        loadBottomBanner()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        updateFooter()
    }

    private fun updateFooter() {
        try {
            // A null anywhere in the config chain, or a list with fewer than eight entries for
            // index 7, throws into the catch below.
            modTimeHint.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![7].right
        } catch (e: Exception) {
            // footer text is left unchanged when the remote config has none
        }
    }

    private fun initView() {

        // The spinner starts on because getUsReceiptData runs right after initView; the fetch
        // callbacks turn it off.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)

        adapter = MultiTypeAdapter()
        adapter?.register(UsReceiptData.ReceiptItem::class.java, UsReceiptProvider {
            App.instance.goToQuoteActivity(context!!, it)
        })

        rList.layoutManager = GridLayoutManager(context, 2)
        val divider = ContextCompat.getDrawable(rList.context, R.drawable.divider_gray)
        rList.addItemDecoration(GridDividerItemDecoration(divider, null, 2))
        adapter?.items = if (usReceiptData == null) Items() else usReceiptData!!.receiptItems
        rList.adapter = adapter

    }

    private fun getUsReceiptData() {
        apiManager.getUsReceiptData({
            // This callback and the last one both stop the spinner; only this one also redraws the
            // rows.
            adapter?.notifyDataSetChanged()
            swipeLayout.isRefreshing = false
        }, {
            usReceiptData = it
            onDataComplete()
        }, { swipeLayout.isRefreshing = false })
    }

    /**
     * Relies on usReceiptData having just been set by the fetch callback; the item list is
     * replaced wholesale.
     */
    private fun onDataComplete() {
        adapter?.items = usReceiptData!!.receiptItems
        adapter?.notifyDataSetChanged()
        updateFooter()
    }
}
