/*
 * Runs a stock search screen: it builds the search layout, wires the toolbar, a stock-class picker
 * and the bottom navigation, and supplies the views and state that the SearchBarManager calls
 * (initSearchBar, searchStock, downloadPopularStockData) work on. onCreate builds the views once.
 * onResume refreshes the shown language, logs an analytics action and loads a bottom banner ad.
 * onDestroy disposes the API manager and releases the banner. Keyboard callbacks toggle the
 * search-type container and the bottom navigation, so only one of them shows at a time.
 */
package com.zentetec.on.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.banner.OpxBannerController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.BottomMenu
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.customComponent.SearchBarManager
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.SearchStockGsWarrant
import com.zentetec.on.data.gson.config.BasicConfig
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.data.sharedPreferences.SettingHolder

import java.util.ArrayList

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import mu.KLogger
import mu.KotlinLogging

import org.jetbrains.anko.startActivity

@Deprecated(message = "20200922: removed this page, and apply StockSearchBar to most of pages")
class SearchStockActivity : BaseActivity(), ToolbarManager, SearchBarManager {

    private lateinit var layoutManager: RecyclerView.LayoutManager

    override val logger: KLogger = KotlinLogging.logger {}

    /**
     * Index into dialogMenu and the checked row of the class dialog; it starts at 0, the first
     * entry of R.array.stockclass.
     */
    override var selectedClass = 0

    override var stockType: String = ""

    override var searchResult: ArrayList<StockItem>? = null

    override var searchStockGsWarrant: Array<SearchStockGsWarrant>? = null

    /**
     * Lazy so the lookup runs on first use, which must come after setContentView in onCreate.
     */
    override val editSearch: EditText by lazy { findViewById<EditText>(R.id.editSearch) }

    override val cancelBtn: android.widget.ImageView by lazy { findViewById<android.widget.ImageView>(R.id.cancelBtn) }

    /**
     * The activity itself, handed to the search-bar code as its context.
     */
    override val searchBarActivity: Activity = this

    override var searchBarApiManager = MasterApiManager.create()

    override val searchAdapter: MultiTypeAdapter = MultiTypeAdapter()

    override val searchRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_search_result) }

    override var searchRecyclerItems = Items()

    override val resultTagBar: ViewGroup by lazy { findViewById<ViewGroup>(R.id.resultTagBar) }

    override var popularStockList: ArrayList<PopularStockListData> = arrayListOf()

    /**
     * Empty until initView fills it from R.array.stockclass; onResume runs after onCreate, so
     * updateLanguage sees the filled array.
     */
    private var dialogMenu = arrayOf<String>()

    /**
     * Created on the first onResume that finds an ad tag and reused on later resumes; stays null
     * if no tag was ever configured.
     */
    private var botmBannerController: OpxBannerController? = null

    override val toolbar: TopMenu by lazy {
        findViewById<TopMenu>(R.id.top_menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_stock)

        initView()
        attachKeyboardListeners()
        initBottomMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the API manager; the banner is released only if one was created.
        searchBarApiManager.dispose()
        botmBannerController?.release()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.logAction(this, 101, "stock_search")
        loadBottomBanner()
    }

    override fun onPause() {
        super.onPause()
        // Only when the search field holds focus: hides the type container and the keyboard and
        // clears focus before the screen goes to the background.
        if (editSearch.isFocused) {
            findViewById<LinearLayout>(R.id.search_type_container).visibility = View.GONE
            App.getInstance().hideKeyboard(this)
            editSearch.clearFocus()
        }
    }

    /**
     * Keyboard hidden: the search-type options go away and the bottom navigation comes back.
     */
    override fun onHideKeyboard() {
        super.onHideKeyboard()
        findViewById<LinearLayout>(R.id.search_type_container).visibility = View.GONE
        findViewById<BottomMenu>(R.id.navigation).visibility = View.VISIBLE
    }

    /**
     * Keyboard shown: the reverse of onHideKeyboard, so the navigation bar does not sit above the
     * keyboard.
     */
    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)
        findViewById<LinearLayout>(R.id.search_type_container).visibility = View.VISIBLE
        findViewById<BottomMenu>(R.id.navigation).visibility = View.GONE
    }

    /**
     * Every button opens its target with FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen.
     * The Layer2Activity targets get a site-map tag under the landing_data key.
     */
    private fun initBottomMenu() {
        findViewById<BottomMenu>(R.id.navigation).setMainButtonTapped {
            val intent = Intent(this@SearchStockActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this@SearchStockActivity.startActivity(intent)
            finish()
        }
        findViewById<BottomMenu>(R.id.navigation).setSecondButtonTapped {
            val intent = Intent(this@SearchStockActivity, Layer2Activity::class.java)

            // The tag for the second button depends on the main-page-reverse setting in the
            // default shared preferences: true passes tag 101, false passes 403.
            if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(this)).isMainPageReverse) {
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(101))
            } else {
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(403))
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this@SearchStockActivity.startActivity(intent)
            finish()
        }
        findViewById<BottomMenu>(R.id.navigation).setPortfoButtonTapped {
            val intent = Intent(this@SearchStockActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(103))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this@SearchStockActivity.startActivity(intent)
            finish()
        }
        findViewById<BottomMenu>(R.id.navigation).setNewsButtonTapped {
            val intent = Intent(this@SearchStockActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(201))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this@SearchStockActivity.startActivity(intent)
            finish()
        }
        findViewById<BottomMenu>(R.id.navigation).setTipsButtonTapped {
            val intent = Intent(this@SearchStockActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(301))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this@SearchStockActivity.startActivity(intent)
            finish()
        }
        findViewById<BottomMenu>(R.id.navigation).setStockButtonTapped {
            val intent = Intent(this@SearchStockActivity, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(408))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this@SearchStockActivity.startActivity(intent)
            finish()
        }
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
        findViewById<BottomMenu>(R.id.navigation).updateLanguage()

        // Sets the class label back to the raw array entry for the current index.
        findViewById<CusTranslateTextView>(R.id.txtClassSelect).text = dialogMenu[selectedClass]
        updateSearchBarLanguage()
    }

    private fun showStockClassSelectDialog() {
        //hide keyboard
        if (editSearch.isFocused) {
            findViewById<LinearLayout>(R.id.search_type_container).visibility = View.GONE
            App.getInstance().hideKeyboard(this@SearchStockActivity)
            editSearch.clearFocus()
        }

        // Under the Chinese setting the array labels are used as they are. Otherwise each label
        // goes through App.translate, index by index.
        val isZh = App.getInstance().settingHolder.isZh
        val translatedDialogMenu: Array<String> = Array(dialogMenu.size) { "" }
        if (isZh) {
            dialogMenu.forEachIndexed { index, s ->
                translatedDialogMenu[index] = s
            }
        } else {
            dialogMenu.forEachIndexed { index, s ->
                translatedDialogMenu[index] = App.getInstance().translate(s)!!
            }
        }

        AlertDialog.Builder(this).apply {

            // The current index is pre-checked. Tapping a row stores its position: picking the
            // third row sets selectedClass to 2.
            setSingleChoiceItems(translatedDialogMenu, selectedClass, { dialog, which ->
                selectedClass = which

                // Guards the array access before updating the label.
                if (selectedClass < translatedDialogMenu.size) {
                    findViewById<CusTranslateTextView>(R.id.txtClassSelect).text = translatedDialogMenu[selectedClass]
                }

                // A non-empty query is searched again under the new class. An empty one clears the
                // old results, rebuilds the adapter and loads the popular stock list instead.
                if (editSearch.text.isNotEmpty()) {
                    searchStock(editSearch.text.toString())
                } else {
                    searchResult?.clear()
                    initSearchAdapter()
                    downloadPopularStockData()
                }

                // Dismissing inside the click handler makes a single tap both choose and close.
                dialog.dismiss()
            })
        }.show()
    }

    private fun initView() {
        // Fixed toolbar title. The back, finance and settings buttons each get their own action.
        initToolbar("股票搜尋")
        initBackBtn { onBackPressed() }
        initOnccFinBtn { App.getInstance().openOnccFinace() }
        initSettingBtn{ startActivity<SettingActivity>() }

        //class item
        dialogMenu = resources.getStringArray(R.array.stockclass)

        //update view
        if (selectedClass < dialogMenu.size) {
            // Shows the label for the starting index, guarded in case the array is shorter.
            findViewById<CusTranslateTextView>(R.id.txtClassSelect).text = dialogMenu[selectedClass]
        }
        findViewById<LinearLayout>(R.id.layoutClassSelect).setOnClickListener {
            showStockClassSelectDialog()
        }

        //-----
        // searchBar
        //-----
        initSearchBar()
        // Focuses the search field as soon as the screen opens.
        editSearch.requestFocus()
    }

    private fun loadBottomBanner() {
        val config: BasicConfig? = BasicConfigIns.getConfig()

        // Each step of the config chain may be null, and any null gives a null tag.
        val adTagId = config?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner
        // A missing or blank tag hides the banner area instead of loading an ad.
        if (adTagId != null && !adTagId.isBlank()) {
            findViewById<FrameLayout>(R.id.bottomBannerLayer).visibility = View.VISIBLE

            // Builds the controller only once, bound to the banner frame; later resumes just start
            // a new load on it.
            if (botmBannerController == null) {
                botmBannerController = OpxBannerController(this, findViewById<FrameLayout>(R.id.bottomBannerLayer))
            }

            botmBannerController?.startLoadOpxData(adTagId, OpxAdController.AdType.BOTTOM_BANNER)
        } else {
            findViewById<FrameLayout>(R.id.bottomBannerLayer).visibility = View.GONE
        }
    }
}
