/*
 * Builds a three-tab bar of constituent groups and shows the selected group in a child
 * ETFFragment. The labels come from string resources. The initial tab is the "selectTab" argument
 * if it is not blank, otherwise the Hang Seng label. Each selection creates a new ETFFragment with
 * landingData, isETF set to false and a fixed uuid for that tab, and replaces the container's
 * content with it.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.zentetec.on.R
import com.zentetec.on.data.gson.config.SiteMapConfig

import kotlinx.android.synthetic.main.fragment_constituent_stock.*

class ConstituentStockFragment : Fragment() {
    private lateinit var landingData: SiteMapConfig.Overview.Tag
    private var defaultSelectedTab = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_constituent_stock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        landingData =
                arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        // The tab label is compared with the localized labels. A value that matches none of them
        // marks no tab as selected and loads content without a uuid.
        defaultSelectedTab = arguments!!.getString("selectTab") ?: ""

        initView()
    }

    override fun onResume() {
        super.onResume()

        updateLanguage()
    }

    private fun updateLanguage() {
        // Called from onResume so that the tab labels follow a language change made elsewhere.
        tabBar.updateLanguage()
    }

    private fun initView() {
        val targetTabLabel = if (defaultSelectedTab.isNotBlank()) defaultSelectedTab else resources.getString(R.string.constituent_hang_seng)

        tabBar.addTabItem(
            resources.getString(R.string.constituent_hang_seng),
            targetTabLabel == resources.getString(R.string.constituent_hang_seng)
        ) {
            selectContentFragment(resources.getString(R.string.constituent_hang_seng))
        }

        tabBar.addTabItem(
            resources.getString(R.string.constituent_china),
            targetTabLabel == resources.getString(R.string.constituent_china)
        ) {
            selectContentFragment(resources.getString(R.string.constituent_china))
        }

        tabBar.addTabItem(
                resources.getString(R.string.constituent_red),
                targetTabLabel == resources.getString(R.string.constituent_red)
        ) {
            selectContentFragment(resources.getString(R.string.constituent_red))
        }

        // Shows the initial tab's content once the bar is built.
        selectContentFragment(targetTabLabel)
    }

    private fun selectContentFragment(type: String) {
        val targetFragment = ETFFragment()

        val bundle = Bundle()
        bundle.putSerializable(
                getString(R.string.landingParm),
                landingData
        )
        bundle.putBoolean("isETF", false)

        // A type that matches no label puts no "uuid" into the bundle.
        when {
            type == resources.getString(R.string.constituent_hang_seng) -> bundle.putString("uuid", "402882b06729ec5501672b906f5f4d31")
            type == resources.getString(R.string.constituent_china) -> bundle.putString("uuid", "402882b06729ec5501672b9070a34d32")
            type == resources.getString(R.string.constituent_red) -> bundle.putString("uuid", "402882b06729ec5501672b93e49c4d86")
        }

        targetFragment.arguments = bundle

        // replace removes the previous child, so the container holds only one content fragment at
        // a time.
        childFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.constituent_stock_content_container, targetFragment)
                ?.commit()
    }
}
