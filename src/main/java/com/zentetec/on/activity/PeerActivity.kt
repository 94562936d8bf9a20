/*
 * Hosts a peer-list screen. onCreate reads a serialized site-map tag from the launching intent,
 * sets up the top toolbar and the bottom navigation, embeds a SectorMainFragment configured for
 * PEER content, and wires a stock search bar to its result view and a bottom banner. Keyboard show
 * and hide callbacks from the base activity switch the bottom menu and the list fragment's bottom
 * banner between hidden and shown. The index auto-refresh callback is cancelled in onPause, and
 * labels are refreshed for the current language in onResume. In onCreate, landingData must be
 * assigned before initFragment and the banner selection read it.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import com.zentetec.on.R
import com.zentetec.on.customComponent.BottomMenu
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.customComponent.StockSearchBarResultView
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.fragment.SectorMainFragment
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class PeerActivity : BaseMarqueeViewActivity(), ToolbarManager {

    /**
     * Assigned in onCreate from the landing-data intent extra and read by initFragment and the
     * banner selection, so it must be set before either runs.
     */
    private lateinit var landingData: SiteMapConfig.Overview.Tag
    override val toolbar by lazy { find<TopMenu>(R.id.top_menu) }

    /**
     * Re-runs initToolbar, so a caller can replace the title after onCreate has set it.
     */
    fun updateTitle(title: String) {
        initToolbar(title)
    }

    /**
     * Kept as a field so the keyboard callbacks can reach the fragment nested inside it.
     */
    private var sectorMainFragment: SectorMainFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_peer)

        // The toolbar title and its buttons are wired only when the landing tag extra is present.
        if (intent.getSerializableExtra(getString(R.string.landing_data)) != null) {
            landingData = (intent.getSerializableExtra(getString(R.string.landing_data)) as SiteMapConfig.Overview.Tag)
            initToolbar("同業一覽")

            initBackBtn {
                onBackPressed()
            }

            initOnccFinBtn {
                App.instance.openOnccFinace()
            }

            initSettingBtn {
                startActivity<SettingActivity>()
            }

            initMenuStatus()

            setTitleOnClick {
                startActivity<SiteMapActivity>()
            }
        }
        // A non-blank "navigation-title" extra overrides the default title by running initToolbar
        // a second time.
        if (intent.getStringExtra("navigation-title").isNullOrBlank().not()) {
            initToolbar(intent.getStringExtra("navigation-title")!!)
        }

        val basicConfig = BasicConfigIns.getConfig()
        // Null when no basic config or remote setting is loaded.
        val interval = basicConfig?.remoteSetting?.autoRefreshIndexInterval
        interval.let { autoRefreshIndexInterval = it }

        initBottomMenu()

        initFragment()

        // Falls back to the global search-stock banner when the tag has none of its own
        val bottomBannerID =
                if (landingData.adZone?.searchBarBottomBanner.isNullOrBlank())
                    BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!
                else
                    landingData.adZone?.searchBarBottomBanner!!

        attachKeyboardListeners()
        find<StockSearchBar>(R.id.stock_search_bar).initWith(
                this,
                findViewById<StockSearchBarResultView>(R.id.stock_search_bar_result_view),
                bottomBannerID)
    }

    override fun onPause() {
        super.onPause()
        // Both fields come from the base activity and are null-checked first; removing the
        // callback stops the pending index refresh from running while the screen is paused.
        if (mIndexHandler != null && mIndexRunnable != null) {
            mIndexHandler?.removeCallbacks(mIndexRunnable!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so labels follow a language change made while this screen was in
        // the background.
        updateLanguage()
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
        find<BottomMenu>(R.id.navigation).updateLanguage()
    }

    private fun initFragment() {
        sectorMainFragment = SectorMainFragment()
        val fragment = sectorMainFragment
        val arguments = Bundle()
        // The tag, the intent's "uuid" (null if absent) and the PEER content type are placed in
        // the arguments before the transaction commits.
        arguments.putSerializable(getString(R.string.landingParm), landingData)
        arguments.putString("uuid", intent.getStringExtra("uuid"))
        arguments.putSerializable("content_type", SectorMainFragment.SectorContentType.PEER)
        fragment?.arguments = arguments

        fragment?.let {
            // replace leaves only this fragment in content_container.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_container, it)
                    .commit()
        }
    }

    private fun initBottomMenu() {
        // Every bottom-menu button starts its target with FLAG_ACTIVITY_CLEAR_TOP and then calls
        // finish, so this screen does not remain on the back stack.
        find<BottomMenu>(R.id.navigation).setMainButtonTapped {
            val intent = Intent(this@PeerActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setSecondButtonTapped {
            // Reads the saved main-page-reverse preference to choose which site-map tag ID the
            // second button opens.
            val settingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(this@PeerActivity))
            val intent = Intent(this@PeerActivity, Layer2Activity::class.java).apply {
                if (settingHolder.isMainPageReverse) putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(101))
                else putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(403))
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setPortfoButtonTapped {
            val intent = Intent(this@PeerActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(103))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setNewsButtonTapped {
            val intent = Intent(this@PeerActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(201))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setTipsButtonTapped {
            val intent = Intent(this@PeerActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(301))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setStockButtonTapped {
            val intent = Intent(this@PeerActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(408))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    override fun onHideKeyboard() {
        super.onHideKeyboard()
        // Undoes onShowKeyboard: the bottom menu becomes visible again, focus is cleared, and a
        // list fragment reloads its bottom banner.
        find<StockSearchBar>(R.id.stock_search_bar).onHideKeyboard()
        find<BottomMenu>(R.id.navigation).visibility = View.VISIBLE
        currentFocus?.clearFocus()

        val fragment = sectorMainFragment?.fragment
        if (fragment is BaseListFragment) {
            fragment.loadBottomBanner()
        }
    }

    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)
        find<BottomMenu>(R.id.navigation).visibility = View.GONE

        // Banner handling applies only when the nested fragment is a BaseListFragment.
        val fragment = sectorMainFragment?.fragment
        if (fragment is BaseListFragment) {
            val bottomBanner = findViewById<View>(fragment.bottomBannerLayoutId)
            bottomBanner?.visibility = View.GONE

            // The banner controller is released only when the search field holds focus; for other
            // inputs the banner view is just hidden.
            if (find<StockSearchBar>(R.id.stock_search_bar).editSearch.isFocused) {
                fragment.botmBannerController?.release()
            }
        }
    }

}
