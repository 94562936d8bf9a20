/*
 * Shows news content as pages of list fragments, set up from the extras of the launching intent.
 * onCreate reads the landing data, the toolbar title and the "type" extra, and assigns type,
 * currentPos and totalPage before initViewPager runs. setItemFragment reads the same type to pick
 * the fragment class and its arguments for each position. The back press leaves full screen first,
 * and for push launches brings Launcher forward. The keyboard callbacks hide the current list
 * fragment's bottom banner or bring it back, and keep the search bar in step.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.Launcher
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.customComponent.StockSearchBarResultView
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CrashlyticsLog
import com.zentetec.on.ui.fragment.ContentListFragment
import com.zentetec.on.ui.fragment.ContentOdnListFragment
import org.jetbrains.anko.startActivity

class NewsContentActivity : BaseNewContentActivity() {
    /**
     * Holds the "type" intent extra, which sets the page count in onCreate, the fragment class in
     * setItemFragment and the back-press route.
     */
    private var type: String? = null
    private var pushContent: String? = null
    /**
     * Copied from "stock_news" only when type is neither null nor "push"; otherwise it stays
     * false.
     */
    private var isStockNews = false
    override val toolbar: TopMenu by lazy {
        findViewById<TopMenu>(R.id.top_menu)
    }

    override fun onBackPressed() {
        // In full screen the press only restores the normal view and is used up here.
        if (isFullScreen) {
            toggleFullScreen(View.VISIBLE, null, null)
        } else {
            // This check ignores case, so "PUSH" matches here, while onCreate and setItemFragment
            // compare against exactly "push".
            if (!type.isNullOrBlank() && type.equals("push", true)) {
                val intent = Intent(this, Launcher::class.java)
                val bundle = Bundle()
                bundle.putBoolean("back-from-push", true)
                intent.putExtras(bundle)
                // REORDER_TO_FRONT brings an existing Launcher activity in the task to the front
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                finish()
            }
            // Reached in both branches, so a push launch also goes on to the default back handling
            // after finish().
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_content)

        // If the extra is absent, landingData keeps whatever value it already had.
        intent.getSerializableExtra(getString(R.string.landing_data))?.let {
            landingData = it as SiteMapConfig.Overview.Tag
        }
        
        // A missing or empty "menuTitle" falls back to the nav_news title.
        if(intent.getStringExtra("menuTitle") != null && intent.getStringExtra("menuTitle")!!.isNotEmpty()) {
            initToolbar( intent.getStringExtra("menuTitle")!!)
        }else{
            initToolbar(getString(R.string.nav_news))
        }

        initBackBtn(action = {
            onBackPressed()
        })

        initOnccFinBtn(action = {
            App.instance.openOnccFinace()
        })

        initSettingBtn(action = {
            startActivity<SettingActivity>()
        })

        type = intent.getStringExtra("type")
        pushContent = intent.getStringExtra("content")
        type.let {
            // Example: a null or "push" type gives a single page at 0; "news" with position 3 and
            // totalPage 10 starts on page 3 of 10, with isMain true by default.
            if (it == null || it == "push") {
                currentPos = 0
                totalPage = 1
            } else {
                currentPos = intent.getIntExtra("position", 0)
                totalPage = intent.getIntExtra("totalPage", 0)
                isMain = intent.getBooleanExtra("isMain", true)
                isStockNews = intent.getBooleanExtra("stock_news", false)
            }
        }
        initViewPager()

        // The let returns the if result: a landing banner of "" or null falls through to the
        // remote config's searchStockBottomBanner.
        val bottomBanner = landingData?.adZone?.searchBarBottomBanner.let {
             if (!it.isNullOrBlank()) {
                landingData?.adZone?.searchBarBottomBanner
            } else {
                BasicConfigIns.config?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner
            }
        }

        // listen for the soft keyboard being shown or hidden
        attachKeyboardListeners()

        // If neither banner source yields a value, the search bar keeps its own zone.
        findViewById<StockSearchBar>(R.id.stock_search_bar).initWith(
            this,
            findViewById<StockSearchBarResultView>(R.id.stock_search_bar_result_view),
            bottomBanner ?: "")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the top bar text is refreshed whenever this screen comes back
        // to the front.
        updateLanguage()
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
    }

    /**
     * Each call builds a new fragment with a new arguments bundle for the given position.
     */
    override fun setItemFragment(position: Int): Fragment {
        val bundle = Bundle()

        CrashlyticsLog.customKey("setItemFragment type", type ?: "null" )
        // Only "news", "odn" and "push" are accepted; no type is shown as a push, as onCreate
        // and ContentListFragment take it. Any other type throws at fragment!!.
        val fragment = when (type) {
            "news" -> {
                (ContentListFragment()).also {
                    bundle.putInt("position", position)
                    bundle.putBoolean("isMain", isMain)
                    bundle.putString("type", type)
                    bundle.putBoolean("stock_news", isStockNews)
                    // Only main lists receive the "jsonString" extra passed to this activity.
                    if (isMain) {
                        bundle.putString("jsonString", intent.getStringExtra("jsonString"))
                    }
                    bundle.putSerializable(getString(R.string.landingParm), landingData)
                }
            }
            "odn" -> {
                (ContentOdnListFragment()).also {
                    bundle.putInt("position", position)
                    bundle.putString("section", intent.getStringExtra("section"))
                    bundle.putSerializable(getString(R.string.landingParm), landingData)
                }
            }
            "push", null -> {
                (ContentListFragment()).also {
                    // This branch puts no position into the bundle, so each page would get the
                    // same push content; onCreate sets a single page for this case.
                    bundle.putString("type", type)
                    bundle.putString("content", pushContent)
                    bundle.putString("pid", intent.getStringExtra("pid"))
                    bundle.putString("zoneA", intent.getStringExtra("zoneA"))
                    bundle.putString("zoneB", intent.getStringExtra("zoneB"))
                    bundle.putString("zoneC", intent.getStringExtra("zoneC"))
                }
            }
            else -> null
        }
        fragment!!.arguments = bundle
        return fragment
    }

    /**
     * The reverse of onShowKeyboard: the banner is shown again and loaded anew, because showing
     * the keyboard may have released its controller.
     */
    override fun onHideKeyboard() {
        super.onHideKeyboard()
        findViewById<StockSearchBar>(R.id.stock_search_bar).onHideKeyboard()
        currentFocus?.clearFocus()

        val currentFragment = getCurrentFragment()
        if (currentFragment is BaseListFragment) {
            findViewById<View>(currentFragment.bottomBannerLayoutId)?.visibility = View.VISIBLE
            currentFragment.loadBottomBanner()
        }
    }

    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)
        val currentFragment = getCurrentFragment()
        if (currentFragment is BaseListFragment) {
            // The banner is always hidden while the keyboard is up, but its controller is released
            // only when the stock search field has focus.
            findViewById<View>(currentFragment.bottomBannerLayoutId!!)?.visibility = View.GONE
            if (findViewById<StockSearchBar>(R.id.stock_search_bar).editSearch.isFocused()) {
                currentFragment.botmBannerController?.release()
            }
        }
    }
}
