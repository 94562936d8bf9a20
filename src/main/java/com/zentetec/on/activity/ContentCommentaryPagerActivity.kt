/*
 * Reads the landing tag, start position, page count and main/related flags from the launching
 * intent, then sets up the toolbar buttons, view pager and stock search bar. Each pager page is a
 * ContentCommentaryFragment whose arguments carry those flags, the landing tag and, in some cases,
 * the intent's JSON string. The keyboard callbacks hide or restore the current list fragment's
 * bottom banner. On each resume the nav bar language is refreshed and the pager adapter is told
 * its data changed.
 */
package com.zentetec.on.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.fragment.ContentCommentaryFragment

import kotlinx.android.synthetic.main.activity_news_content.*

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

open class ContentCommentaryPagerActivity:BaseNewContentActivity() {

    /**
     * The lazy delegate delays the view lookup until the toolbar is first read, after
     * setContentView has inflated the layout.
     */
    private val toolbarDelegate = lazy { find<TopMenu>(R.id.top_menu) }
    override val toolbar:TopMenu by toolbarDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_content)
        // The cast throws if the extra is missing, because a null cannot be cast to the non-null
        // tag type.
        landingData = intent.getSerializableExtra(getString(R.string.landing_data)) as SiteMapConfig.Overview.Tag
        currentPos = intent.getIntExtra("position",0)
        totalPage = intent.getIntExtra("totalPage",0)
        isMain = intent.getBooleanExtra("isMain",true)
        isRelated = intent.getBooleanExtra("isRelated",false)

        val displayName = getString(R.string.main_page_commentary)
        initToolbar(displayName)

        initBackBtn {
            onBackPressed()
        }
        initOnccFinBtn {
            App.getInstance().openOnccFinace()
        }

        initSettingBtn {
            startActivity<SettingActivity>()
        }

        // The intent fields are set before this call because setItemFragment reads isMain,
        // isRelated and landingData.
        initViewPager()

        // Falls back to the global search banner when the landing page has none
        val searchBottomBanner = if(landingData?.adZone?.searchBarBottomBanner.isNullOrBlank())BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!  else landingData?.adZone?.searchBarBottomBanner!!
        attachKeyboardListeners()
        stock_search_bar.initWith(this,stock_search_bar_result_view,searchBottomBanner)
    }

    /**
     * While full screen, back leaves full screen instead of closing the activity.
     */
    override fun onBackPressed() {
        if (isFullScreen) {
            toggleFullScreen(0,null,null)
        } else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
        // Telling the adapter its data changed lets the pages update after a language change.
        vPager.adapter!!.notifyDataSetChanged()
    }

    override fun setItemFragment(position: Int): Fragment {
        val bundle = Bundle()
        val fragment = ContentCommentaryFragment()
        bundle.putInt("position", position)
        bundle.putBoolean("isMain",isMain)
        bundle.putBoolean("isRelated",isRelated)
        // jsonString is passed when isRelated is true, or when isRelated is false and isMain is
        // true. A page with both flags false gets none.
        if (!isRelated) {
            if (isMain) {
                bundle.putString("jsonString", intent.getStringExtra("jsonString"))
            }
        } else {
            bundle.putString("jsonString", intent.getStringExtra("jsonString"))
        }
		
		bundle.putSerializable(getString(R.string.landingParm), landingData)

        fragment.arguments = bundle
        return fragment
    }

    override fun onHideKeyboard() {
        super.onHideKeyboard()
        stock_search_bar.onHideKeyboard()
        currentFocus?.clearFocus()
        getCurrentFragment().let {
            if(it is BaseListFragment) {
                // When the keyboard closes, the banner is shown again and reloaded.
                findViewById<View>(it.bottomBannerLayoutId)?.visibility = View.VISIBLE
                it.loadBottomBanner()
            }
        }
    }

    override fun onShowKeyboard(keyboardHeight:Int) {
        super.onShowKeyboard(keyboardHeight)
        getCurrentFragment().let {
            if(it is BaseListFragment) {
                findViewById<View>(it.bottomBannerLayoutId)?.visibility = View.GONE
                // The banner is always hidden, but its controller is released only when the stock
                // search field holds focus.
                if(stock_search_bar.editSearch.isFocused)
                    it.botmBannerController?.release()
            }
        }
    }
}
