/*
 * Shows the member settings screen and wires its portfolio, delete-account and logout image
 * buttons to one shared click listener in onViewCreated. The portfolio and logout buttons both
 * open Layer2Activity with site-map tag 103. Portfolio swaps that tag's landing ID, while logout
 * first logs the stored Portfolio out. Delete hands off to DeleteAccountHelper with the host
 * activity. The fragment needs arguments holding a serialized Tag under the landingParm key, or
 * onViewCreated throws.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.utilities.DeleteAccountHelper

class MemberSettingFragment : BaseListFragment() {
    /**
     * Built on first access in onViewCreated, then shared by all three buttons, which it tells
     * apart by view id.
     */
    private val onClickListener by lazy {
        View.OnClickListener { view ->
            when (view?.id) {
                R.id.btnPortfo -> {
                    // Same tag as the member landing, but opened on the portfolio page
                    val landing = SiteMapIns.findTagByID(103)?.let {
                        // Copies every field of tag 103 but replaces its landing ID with
                        // PORTFO_LANDING_ID, so the same entry opens on the portfolio page.
                        SiteMapConfig.Overview.Tag(
                            it.menuID, it.title, it.span, it.gaTag, it.urchinTag, it.firebaseTag,
                            it.adZone, it.dayLimit, PORTFO_LANDING_ID, it.landingParm
                        )
                    }
                    // If tag 103 is not in the site map, the click does nothing.
                    landing?.let {
                        Intent(context, Layer2Activity::class.java).apply {
                            putExtra(getString(R.string.landing_data), landing)
                            // Clears any activities sitting above an existing Layer2Activity in
                            // the task instead of stacking more screens.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(this)
                        }
                    }
                }
                R.id.btnDelete -> {
                    DeleteAccountHelper.startRequestForDeleteAccount(activity)
                }
                R.id.btnLogout -> {
                    // Logout runs before the tag lookup, so it still happens when tag 103 is
                    // missing and no screen opens.
                    PreferenceManager.getDefaultSharedPreferences(App.instance).also {
                        val auth = Portfolio(it)
                        auth.logout()
                    }
                    // Unlike the portfolio branch, the tag is passed unchanged and keeps its own
                    // landing ID.
                    val landing = SiteMapIns.findTagByID(103)
                    landing?.let {
                        Intent(context, Layer2Activity::class.java).apply {
                            putExtra(getString(R.string.landing_data), landing)
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(this)
                        }
                    }
                }

            }
        }
    }


    override fun onRefresh() {
        super.onRefresh()
        // Reloads the bottom banner after the base refresh.
        loadBottomBanner()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the container only supplies layout params.
        return inflater.inflate(R.layout.fragment_member_setting, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? ToolbarManager)?.apply {
            initToolbar(resources.getString(R.string.member_tittle))
            // The empty handler makes taps on the title do nothing.
            setTitleOnClick {
            }

            // INVISIBLE hides the menu button but keeps its layout space.
            toolbar.findViewById<ImageView>(R.id.btnMenuStatus).visibility = View.INVISIBLE
        }

        // Throws if the arguments are missing or the value is not a Tag; landingData is set before
        // any listener is attached.
        arguments!!.getSerializable(getString(R.string.landingParm)).also {
            it as SiteMapConfig.Overview.Tag
            landingData = it
        }
        this.view!!.findViewById<ImageView>(R.id.btnPortfo)
            .setOnClickListener(onClickListener)
        this.view!!.findViewById<ImageView>(R.id.btnDelete)
            .setOnClickListener(onClickListener)
        this.view!!.findViewById<ImageView>(R.id.btnLogout)
            .setOnClickListener(onClickListener)
    }

    companion object {
        const val PORTFO_LANDING_ID = "Portfo"
        const val MEMBER_SETTING_LANDING_ID = "MemberSetting"
    }
}
