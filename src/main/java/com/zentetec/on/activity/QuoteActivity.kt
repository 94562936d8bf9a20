/*
 * Shows a quote screen for one stock code or index. It reads the code, stock type and landing tag
 * from the launching intent and asks MasterApiManager for daily data, then builds the tab bar and
 * swaps fragments into content_container. Control runs from onCreate to getStockInfo, then to the
 * API completion callback, onCompleteGetStockInfo, initView (tabs, name, icons, search field) and
 * selectFragmentByParm, which also syncs the tab highlight. currentStockType, previousStockType
 * and currentFragmentId are shared state: initView may change the type from the fetched data, and
 * onCompleteGetStockInfo falls back to "main" when the type changed. Pressing Done in the code
 * field restarts the same chain, and a portfolio cookie in shared preferences decides whether the
 * add button is enabled.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.GenStockIndex
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.config.SiteMapConfig.Overview.Tag
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.ui.fragment.QuoteAShareFragment
import com.zentetec.on.ui.fragment.QuoteFragmentV2
import com.zentetec.on.ui.fragment.QuoteIndexFragment
import com.zentetec.on.ui.fragment.QuoteNewsFragment
import com.zentetec.on.ui.fragment.QuoteRelWarrantMainFragment
import com.zentetec.on.ui.fragment.QuoteSectorMainFragment
import com.zentetec.on.ui.fragment.QuoteWarrantFragment
import kotlinx.android.synthetic.main.activity_quote_content.*
import org.jetbrains.anko.childrenRecursiveSequence
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import java.util.Locale
import java.util.StringTokenizer
import kotlin.jvm.internal.Ref

/**
 * The top_menu view serves as the ToolbarManager toolbar for the initToolbar and init...Btn
 * helpers. Keyboard show and hide arrive through the overridden base-activity callbacks at the end
 * of the class.
 */
class QuoteActivity : BaseMarqueeViewActivity(), ToolbarManager {
    // Activity views
    override val toolbar by lazy { find<TopMenu>(R.id.top_menu) }

    /**
     * Created per activity and disposed in onDestroy. Stock, index, parallel and portfolio
     * requests here all go through it and report back through callbacks passed at each call.
     */
    private val masterApiManager = MasterApiManager.create()

    // Components
    var isFromRadar = false
    /**
     * True when stockCode appears in the portfolio cookie. getLocalCookie and the portfolio save
     * callback set it, and setAddBtn reads it.
     */
    private var onPortfo = false
    /**
     * One pair of drawable ids per status icon: element 0 is used when settingHolder.isZh is true,
     * element 1 otherwise. initSearchBarData fills it, and updateLanguage uses it to swap images
     * on an existing row.
     */
    private var iconArray: ArrayList<Array<Int>>? = null
    /**
     * Last fragment built by selectFragmentByParm; the keyboard callbacks test it for
     * BaseListFragment to hide or reload its bottom banner.
     */
    var fragment: Fragment? = null
    var onSiteMap = false
    var onRecordFragment = false
    /**
     * Site-map tag from the intent's landing_data extra. It supplies the title, default code, ad
     * banner, menuID and the landingParm from which keyList is derived.
     */
    private var landingData: Tag? = null
    /**
     * Set just before a Done-triggered lookup so that getStockInfo takes the stock-daily path even
     * when the current type is QUOTE_INDEX; getStockInfo clears it again.
     */
    var isSearching = false
    /**
     * Result of the last stock lookup; initView reads its instType and name to choose tabs and
     * stock type.
     */
    var stockDaily: GenstockHK? = null
    var stockIndexDaily: GenStockIndex? = null
    /**
     * Segments from App.getKey(landingParm), or empty without landing data. A second element equal
     * to "recwarrant" (any case) makes the warrant tab the starting one.
     */
    private lateinit var keyList: List<String>

    /**
     * Reset to 0 whenever a fragment bundle is built with location data.
     */
    var selectLocationIdx = 0
    var stockCode = "00001"
    var stockLocation = ""
    /**
     * Starts as QUOTE_HK_STOCK and may be replaced by the intent's stock_type extra or by initView
     * once data arrives.
     */
    private var currentStockType = QuoteStockType.QUOTE_HK_STOCK
    /**
     * Holds the type before the last change so onCompleteGetStockInfo can detect a switch.
     */
    private var previousStockType = QuoteStockType.QUOTE_HK_STOCK
    /**
     * Holds "main", "news", "warrant" or "sector" and is updated only after a fragment commit
     * succeeds. updateTabBarSelectedItem maps it to a tab position.
     */
    private var currentFragmentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_content)

        intent.let {
            isFromRadar = it.getBooleanExtra("is_from_radar", false)
        }

        // Focusing the code field clears it and shows cancel_btn. A tap on the button empties any
        // typed text; a tap while the field is empty hides the keyboard, puts stockCode back and
        // drops focus. Losing focus hides the button and removes its listener.
        edt_quote_stock_code.onFocusChangeListener = View.OnFocusChangeListener { _, pHasFocus ->
            if (pHasFocus) {
                edt_quote_stock_code.setText("")
                cancel_btn.visibility = View.VISIBLE
                cancel_btn.setOnClickListener {
                    if (edt_quote_stock_code.text.toString().isNotEmpty()) {
                        edt_quote_stock_code.setText("")
                    } else {
                        App.instance.hideKeyboard(this)
                        edt_quote_stock_code.setText(stockCode)
                        edt_quote_stock_code.clearFocus()
                    }
                }
            } else {
                cancel_btn.visibility = View.GONE
                cancel_btn.setOnClickListener(null as View.OnClickListener?)
            }
        }
        // A non-null extra under landing_data must be a Tag, since it is cast directly.
        val landingExtra = intent.getSerializableExtra(getString(R.string.landing_data))
        keyList = if (landingExtra != null) {
            landingData = landingExtra as Tag
            App.instance.getKey(landingData!!.landingParm)
        } else {
            listOf()
        }

        // Goes through updateCurrentStockType, so previousStockType keeps the HK default and the
        // later comparison in onCompleteGetStockInfo sees the intent type as the starting point.
        intent.getSerializableExtra("stock_type")?.also {
            updateCurrentStockType(it as QuoteStockType)
        }
        val localStockCode = intent.getStringExtra("stockCode")
        // The code is chosen in this order: the intent code trimmed and upper-cased (" hsi "
        // becomes "HSI"), then the landing tag's defaultStockCode, then "00001". The intent code
        // is used only if it is not empty.
        stockCode = if (localStockCode != null && localStockCode.isNotEmpty()) {
            localStockCode.trim().toUpperCase(Locale.getDefault())
        } else if (landingData?.defaultStockCode != null) {
            landingData!!.defaultStockCode!!
        } else {
            "00001"
        }
        edt_quote_stock_code.setText(stockCode)

        onRecordFragment = intent.getBooleanExtra("onRecordFragment", false)
        onSiteMap = intent.getBooleanExtra("onSiteMap", false)

        // The location drives the toolbar title here and chooses the code expansion in
        // getStockInfo.
        stockLocation = App.instance.getStockLocation(stockCode)

        // The recwarrant landing starts on the warrant fragment; every other landing starts on
        // main.
        currentFragmentId = if (keyList.size > 1 && keyList[1].equals("recwarrant", true)) {
            "warrant"
        } else {
            "main"
        }

        initBottomMenu()
        // The landing tag's title wins; otherwise the title depends on whether the location is
        // "HK".
        if (landingData?.title != null) {
            initToolbar(landingData?.title!!)
        } else if (stockLocation.equals("HK", true)) {
            initToolbar(getString(R.string.nav_hk_stock))
        } else {
            initToolbar(getString(R.string.nav_cn_stock))
        }
        initBackBtn {
            onBackPressed()
        }

        initOnccFinBtn {}

        initSettingBtn {
            startActivity<SettingActivity>()
        }
        initMenuStatus()

        setTitleOnClick {
            startActivity<SiteMapActivity>()
        }
        // The cookie is read before the fetch so onPortfo matches the launching code when
        // setAddBtn runs below. Tabs and fragment appear only once the fetch callback reaches
        // onCompleteGetStockInfo.
        getLocalCookie()
        getStockInfo(stockCode) // it calls initView() when complete

        setAddBtn()

        // init search bar
        val bottomBannerUrl = landingData?.adZone?.searchBarBottomBanner?.takeIf {
            it.isNotBlank()
        } ?: BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!

        // Keyboard listeners are attached before the search bar is initialised with its result
        // view and banner URL.
        attachKeyboardListeners()
        stock_search_bar.initWith(this, stock_search_bar_result_view, bottomBannerUrl)
    }

    override fun onResume() {
        super.onResume()
        // Font sizing and language are applied again on every resume, so settings picked on
        // another screen show up when this one returns.
        refreshQuoteSearchBar()
        updateLanguage()
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
        navigation.updateLanguage()
        tabBar.updateLanguage()
        // The parallel label is run through translate again, starting from its current text.
        edt_quote_stock_parallel.setText(App.instance.translate(edt_quote_stock_parallel.text as String))

        // Indexes show big5_name and all other types show nameChi. Nothing changes before the
        // matching daily data has arrived.
        when (currentStockType) {
            QuoteStockType.QUOTE_INDEX -> {
                stockIndexDaily?.let {
                    if (it.daily != null) {
                        txt_quote_stock_name.setText(it.daily!!.big5_name!!)
                    }
                }
            }
            else -> {
                stockDaily?.let {
                    if (it.daily != null) {
                        txt_quote_stock_name.setText(it.daily!!.nameChi!!)
                    }
                }
            }
        }
        // Pairs are consumed in the order the ImageViews appear in lly_quote_image. With two
        // pairs, the first ImageView found gets icons[0] and the second gets icons[1].
        iconArray?.let { icons ->
            if (icons.size > 0) {
                // the icon index only advances on image views
                var i = 0
                lly_quote_image.childrenRecursiveSequence().forEach { view ->
                    if (view is ImageView) {
                        if (App.instance.settingHolder.isZh) {
                            view.setImageResource(icons[i][0])
                        } else {
                            view.setImageResource(icons[i][1])
                        }
                        i++
                    }
                }
            }
        }
    }

    /**
     * Each bottom button opens its screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
     * Every button except main opens Layer2Activity with a site-map tag looked up by numeric ID.
     */
    private fun initBottomMenu() {
        navigation.setMainButtonTapped {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        navigation.setSecondButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val settingHolder = SettingHolder(preferences)
            // isMainPageReverse chooses which of two tags the second button lands on.
            if (settingHolder.isMainPageReverse) {
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(101))
            } else {
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(403))
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        navigation.setPortfoButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(103))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        navigation.setNewsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(201))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        navigation.setTipsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(301))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        navigation.setStockButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(408))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    /**
     * The lists give tab positions per type, in the order initView adds the tabs. "_" fills places
     * held by tabs that open another screen and are never a fragment id. For an HK stock on
     * "warrant", index 3 is selected. An unmatched id or type leaves the selection as it is.
     */
    private fun updateTabBarSelectedItem() {
        val tabIds = when (currentStockType) {
            QuoteStockType.QUOTE_HK_STOCK -> listOf("main", "_", "news", "warrant", "sector")
            QuoteStockType.QUOTE_INDEX -> listOf("main", "_", "news", "warrant")
            QuoteStockType.QUOTE_CBBC, QuoteStockType.QUOTE_WARRANT -> listOf("main", "_", "warrant", "_")
            QuoteStockType.QUOTE_ASHARE -> listOf("main", "ashare")
            else -> listOf<String>()
        }

        for (i in tabIds.indices) {
            if (tabIds[i] == currentFragmentId) {
                tabBar.setItemSelected(i)
                break
            }
        }
    }

    /**
     * Rebuilds the tab bar from the fetched data and may change currentStockType. It must
     * therefore run before selectFragmentByParm, which picks the fragment class by type.
     */
    private fun initView() {
        tabBar.clearView()

        when {
            // The index tabs are used only when the type is already QUOTE_INDEX and App also
            // recognises the code as an index.
            currentStockType == QuoteStockType.QUOTE_INDEX && App.instance.isIndexStock(stockCode) -> {
                // Add Tab List
                tabBar.addTabItem(resources.getString(R.string.quote_tab_main), true) {
                    selectFragmentByParm("main")
                }

                tabBar.addTabItem(resources.getString(R.string.quote_tab_chart), false) {
                    // Chart tabs call setPreviousItemSelected first, because the chart opens in
                    // another activity instead of replacing the fragment.
                    tabBar.setPreviousItemSelected()
                    startFullChartActivity(
                        currentStockType,
                        true,
                        txt_quote_stock_name.text.toString(),
                        stockCode
                    )
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_news), false) {
                    selectFragmentByParm("news")
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_warrant), false) {
                    selectFragmentByParm("warrant")
                }

            }
            // instType "WRNT" (any case) selects this branch. A "#" in the name sets QUOTE_CBBC
            // and an "@" sets QUOTE_WARRANT, and this also picks the related-tab label. A name
            // with neither keeps the type and gives an empty label; a null name throws at the !!.
            stockDaily?.daily?.instType.equals("WRNT", true) -> {
                // Add Tab List
                tabBar.addTabItem(resources.getString(R.string.quote_tab_main), isSelected = true) {
                    selectFragmentByParm("main")
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_chart), false) {
                    tabBar.setPreviousItemSelected()
                    startFullChartActivity(
                        currentStockType,
                        true,
                        txt_quote_stock_name.text.toString(),
                        stockCode
                    )
                }

                val sWrnt = when {
                    stockDaily?.daily?.name!!.contains("#") -> {
                        updateCurrentStockType(QuoteStockType.QUOTE_CBBC)
                        getString(R.string.quote_tab_cbbc)
                    }
                    stockDaily?.daily?.name!!.contains("@") -> {
                        updateCurrentStockType(QuoteStockType.QUOTE_WARRANT)
                        getString(R.string.quote_tab_warrant_2)
                    }
                    else -> {""}
                }

                tabBar.addTabItem(resources.getString(R.string.quote_tab_1s_related, sWrnt), false) {
                    selectFragmentByParm("warrant")
                }

                // Warrant news opens as a separate Layer2Activity, so the highlight goes back the
                // same way as for the chart tab.
                tabBar.addTabItem(resources.getString(R.string.quote_tab_warrant_news), false) {
                    tabBar.setPreviousItemSelected()
                    selectNewsActivityByWarranAndAShare("warrant")
                }
            }
            // Equities, trusts, or any code whose location is "HK" become QUOTE_HK_STOCK. Under
            // the recwarrant landing the warrant tab starts selected instead of main.
            stockDaily?.daily?.instType.equals("EQTY", true) ||
                    stockDaily?.daily?.instType.equals("TRST", true) ||
                    App.instance.getStockLocation(stockCode) == "HK" -> {
                updateCurrentStockType(QuoteStockType.QUOTE_HK_STOCK)
                val recWarrantLanding = keyList.size > 1 && keyList[1].equals("recwarrant", true)
                // Add Tab List
                tabBar.addTabItem(resources.getString(R.string.quote_tab_main), !recWarrantLanding) {
                    selectFragmentByParm("main")
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_chart), false) {
                    tabBar.setPreviousItemSelected()
                    startFullChartActivity(
                        currentStockType,
                        true,
                        txt_quote_stock_name.text.toString(),
                        stockCode
                    )
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_news), false) {
                    selectFragmentByParm("news")
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_warrant), recWarrantLanding) {
                    selectFragmentByParm("warrant")
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_sector), false) {
                    selectFragmentByParm("sector")
                }
            }
            else -> {
                // All remaining data is treated as an A share, with only a main tab and a link to
                // the A-share news screen.
                updateCurrentStockType(QuoteStockType.QUOTE_ASHARE)
                // Add Tab List
                tabBar.addTabItem(resources.getString(R.string.quote_tab_main), isSelected = true) {
                    selectFragmentByParm("main")
                }
                tabBar.addTabItem(resources.getString(R.string.quote_tab_a_stock_news), false) {
                    tabBar.setPreviousItemSelected()
                    selectNewsActivityByWarranAndAShare("ashare")
                }
            }
        }

        // Done on the keyboard restarts the lookup with the typed code. isSearching forces the
        // stock-daily path, and returning false leaves the default IME handling in place. Each
        // initView call installs a new listener in place of the old one.
        edt_quote_stock_code.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onRecordFragment = false
                isSearching = true
                edt_quote_stock_code.clearFocus()
                getStockInfo(edt_quote_stock_code.text.toString())
                App.instance.hideKeyboard(this)
            }
            false
        }

        // Run after the type is final, because the name and icons shown depend on it.
        initSearchBarData()
    }

    /**
     * Passes the type, the current name shown, the code and the radar flag to FullChartActivity.
     * The name extra is read from the view when the tab is tapped.
     */
    private fun startFullChartActivity(
        currentStockType: QuoteStockType,
        isFromQuoteTab: Boolean,
        stockName: String,
        stockCode: String
    ) {
        val intent = Intent(App.instance, FullChartActivity::class.java)
        intent.putExtra("stock_type", currentStockType)
        intent.putExtra("is_from_quote_tab", true)
        intent.putExtra("stock_name", txt_quote_stock_name.text.toString())
        intent.putExtra("stockCode", stockCode)
        intent.putExtra("is_from_radar", this.isFromRadar);
        this.startActivity(intent)
    }

    /**
     * With "big_font" it sets the large name size and bar height, then shrinks the name by 1 px
     * per pass while its measured width plus 2 dp exceeds the view width, for at most 20 passes.
     * If the text still overflows at large minus 3 px, the fourth pass sets large minus 4 px and
     * checks again. Other settings just apply the normal size and height.
     */
    private fun refreshQuoteSearchBar() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val settingHolder = SettingHolder(preferences)
        if (settingHolder.layoutDisplay == "big_font") {
            txt_quote_stock_name.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.quote_stock_name_text_size_large)
            )
            quote_searchBar.layoutParams.height =
                resources.getDimensionPixelSize(R.dimen.quote_detail_search_bar_height_large)
            var reduceCount = 0
            while ((App.instance.measureTextWidth(
                    txt_quote_stock_name,
                    txt_quote_stock_name.text.toString()
                ) + App.instance.dpToPx(2F) > txt_quote_stock_name.width) && reduceCount < 20
            ) {
                txt_quote_stock_name.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.quote_stock_name_text_size_large) - (++reduceCount)
                )
                CLog.d("QuoteActivity_search", "reduceCount: $reduceCount")
            }
        } else {
            txt_quote_stock_name.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.quote_stock_name_text_size)
            )
            quote_searchBar.layoutParams.height =
                resources.getDimensionPixelSize(R.dimen.quote_detail_search_bar_height)
        }
    }

    /**
     * Hidden entirely on the landing whose menuID is 601. Otherwise a portfolio hit shows the off
     * image and disables the button.
     */
    fun setAddBtn() {
        if (landingData != null && landingData!!.menuID == 601) {
            btn_quote_add.visibility = View.GONE
            return
        }

        if (onPortfo) {
            btn_quote_add.setImageResource(R.drawable.btn_add_off)
            btn_quote_add.isEnabled = false
        } else {
            btn_quote_add.setImageResource(R.drawable.btn_add)
            btn_quote_add.isEnabled = true
        }
    }

    /**
     * Opens Layer2Activity with a news tag for "warrant" or "ashare". Any other type starts it
     * with no landing extra. This activity is not finished, so back returns to the quote.
     */
    private fun selectNewsActivityByWarranAndAShare(type: String) {
        val intent = Intent(this, Layer2Activity::class.java)
        if (type == "warrant") {
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(503))
        } else if (type == "ashare") {
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(602))
        }
        startActivity(intent)
    }

    /**
     * Created once and removes itself after its first call, so each initSearchBarData registration
     * triggers one refresh after lly_quote_image next lays out, when view widths are known.
     */
    var quoteImageOnLayoutChangeListener: OnLayoutChangeListener? = null;

    /**
     * Limits typed codes to 6 characters, fills the name and status icons for the current type,
     * and wires the add button against the current stockCode.
     */
    private fun initSearchBarData() {
        edt_quote_stock_code.filters = arrayOf(
            InputFilter.LengthFilter(6)
        )
        edt_quote_stock_code.setText(stockCode)
        when (currentStockType) {
            QuoteStockType.QUOTE_INDEX -> {
                txt_quote_stock_name.text = stockIndexDaily?.daily?.big5_name ?: ""
                // Indexes other than HSTECH get one constituents icon that opens a Layer2Activity
                // tag, with the China constituent tab preselected for HSCEI. HSTECH skips this
                // block, leaving lly_quote_image and iconArray as they were.
                if (!stockCode.equals("HSTECH", true)) {
                    lly_quote_image.weightSum = 1F
                    lly_quote_image.removeAllViews()

                    var view = ImageView(this)
                    iconArray = arrayListOf(
                        arrayOf(
                            R.drawable.btn_component_tc,
                            R.drawable.btn_component_sc
                        )
                    )
                    view.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    view.adjustViewBounds = true
                    view.scaleType = ImageView.ScaleType.FIT_CENTER
                    view.setPadding(5, 0, 5, 0)
                    if (App.instance.settingHolder.isZh) {
                        view.setImageDrawable(ContextCompat.getDrawable(this, iconArray?.get(0)?.get(0)!!))
                    } else {
                        view.setImageDrawable(ContextCompat.getDrawable(this, iconArray?.get(0)?.get(1)!!))
                    }

                    view.setOnClickListener {
                        val intent = Intent(this@QuoteActivity, Layer2Activity::class.java)
                        intent.putExtra(
                            getString(R.string.landing_data),
                            SiteMapIns.findTagByID(406)
                        )
                        if (stockCode.equals("HSCEI", true))
                        // add a intent value of the selectedTab name
                            intent.putExtra("selectTab", resources.getString(R.string.constituent_china))
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                    lly_quote_image.addView(view)
                }
            }
            else -> {
                // Requires stockDaily with daily, nameChi, sspnFlag, type and real all non-null;
                // the !! chain throws otherwise. getStockTypeIcon returns one drawable pair per
                // icon, and weightSum is set to their count.
                txt_quote_stock_name.text = stockDaily!!.daily!!.nameChi!!

                iconArray = App.instance.getStockTypeIcon(
                        stockDaily!!.daily!!.sspnFlag!!,
                        stockDaily!!.type!!.type!!,
                        stockDaily!!.real!!,
                        stockDaily!!.daily!!.name!!
                    )
                lly_quote_image.weightSum = iconArray!!.size.toFloat()
                lly_quote_image.removeAllViews()
                for (i in 0 until iconArray!!.size) {
                    var view = ImageView(this)
                    view.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    view.adjustViewBounds = true
                    view.scaleType = ImageView.ScaleType.FIT_CENTER
                    view.setPadding(5, 0, 5, 0)
                    if (App.instance.settingHolder.isZh) {
                        view.setImageDrawable(ContextCompat.getDrawable(this, iconArray?.get(i)?.get(0)!!))
                    } else {
                        view.setImageDrawable(ContextCompat.getDrawable(this, iconArray?.get(i)?.get(1)!!))
                    }

                    lly_quote_image.addView(view)
                }
            }
        }

        // The listener object is built only on the first call and then re-added here on each call.
        if(quoteImageOnLayoutChangeListener == null){
            quoteImageOnLayoutChangeListener = object : OnLayoutChangeListener{
                override fun onLayoutChange(
                    p0: View?,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    refreshQuoteSearchBar();
                    lly_quote_image.removeOnLayoutChangeListener(quoteImageOnLayoutChangeListener)
                }
            }
        }
        lly_quote_image.addOnLayoutChangeListener(quoteImageOnLayoutChangeListener)

        // With an empty user pid the button opens the portfolio landing and finishes. Otherwise it
        // saves the code: the first callback rereads the cookie and refreshes the button, the
        // second sets onPortfo, and the third only refreshes the button.
        btn_quote_add.setOnClickListener {
            val preferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
            val portfolio = Portfolio(preferences)
            val pId = portfolio.USER_PID
            if (pId.equals("")) {
                val intent = Intent(this, Layer2Activity::class.java)
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(103))
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            } else {
                masterApiManager.saveStockPortfolio(
                    pId,
                    stockCode.toString(),
                    {
                        getLocalCookie()
                        setAddBtn()
                    },
                    { onPortfo = true },
                    { setAddBtn() }
                )
            }
        }
        // The cookie is read again so the button matches stockCode after every rebuild, not only
        // at launch.
        getLocalCookie()
        setAddBtn()
    }

    /**
     * Wraps the string in a new Editable from the default factory.
     */
    fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

    override fun onDestroy() {
        super.onDestroy()
        // Releases the API manager created for this activity.
        masterApiManager.dispose()
    }

    /**
     * Builds a new fragment and its arguments for "sector", "main", "news" or "warrant", then
     * replaces content_container with it. These four ids are the only ones the callers in this
     * class pass. The tab highlight is refreshed afterwards in every case.
     */
    private fun selectFragmentByParm(fragmentId: String) {
        val bundle = Bundle()
        when (fragmentId) {
            "sector" -> {
                fragment = QuoteSectorMainFragment()
                stockDaily?.let {
                    bundle.putString("stockCode", stockCode)
                    bundle.putString("stockLocation", stockLocation)
                    selectLocationIdx = 0
                }
                // Only HK stocks get a landing tag for the sector fragment; other types are just
                // logged.
                if (currentStockType == QuoteStockType.QUOTE_HK_STOCK) {
                    bundle.putSerializable(
                        getString(R.string.landingParm),
                        SiteMapIns.findTagByID(401)
                    )
                } else {
                    CLog.d("yyr_test","sector - currentStockType > $currentStockType")
                }
                bundle.putString(
                    "stock_name",
                    txt_quote_stock_name.text.toString()
                )
            }
            "main" -> {
                // For "main" the fragment class, toolbar title and landing tag depend on the type.
                // Warrant and CBBC share QuoteWarrantFragment and differ only in the isWarrant
                // flag.
                when (currentStockType) {
                    QuoteStockType.QUOTE_INDEX -> {
                        initToolbar(getString(R.string.nav_hk_stock))
                        fragment = QuoteIndexFragment()
                        bundle.putSerializable(
                            getString(R.string.landingParm),
                            SiteMapIns.findTagByID(401)
                        )
                    }
                    QuoteStockType.QUOTE_HK_STOCK -> {
                        initToolbar(getString(R.string.nav_hk_stock))
                        fragment = QuoteFragmentV2()
                        bundle.putSerializable(
                            getString(R.string.landingParm),
                            SiteMapIns.findTagByID(401)
                        )
                    }
                    QuoteStockType.QUOTE_CBBC -> {
                        initToolbar(getString(R.string.nav_warrant))
                        fragment = QuoteWarrantFragment()
                        bundle.putBoolean("isWarrant", false)
                        bundle.putSerializable(
                            getString(R.string.landingParm),
                            SiteMapIns.findTagByID(501)
                        )
                    }
                    QuoteStockType.QUOTE_WARRANT -> {
                        initToolbar(getString(R.string.nav_warrant))
                        fragment = QuoteWarrantFragment()
                        bundle.putBoolean("isWarrant", true)
                        bundle.putSerializable(
                            getString(R.string.landingParm),
                            SiteMapIns.findTagByID(501)
                        )
                    }
                    QuoteStockType.QUOTE_ASHARE -> {
                        initToolbar(getString(R.string.nav_cn_stock))
                        fragment = QuoteAShareFragment()
                        bundle.putSerializable(
                            getString(R.string.landingParm),
                            SiteMapIns.findTagByID(601)
                        )
                    }
                    else -> {
                    }
                }
                when {
                    // Index data is passed as JSON under "stock_index" and stock data under
                    // "stockdaily". Without any data only the code and location go along.
                    currentStockType == QuoteStockType.QUOTE_INDEX -> {
                        bundle.putString("stock_index", Gson().toJson(stockIndexDaily))
                        bundle.putString("stockCode", stockCode)
                        bundle.putString("stockLocation", stockLocation)
                    }
                    stockDaily != null -> {
                        bundle.putString("stockdaily", Gson().toJson(stockDaily))
                        bundle.putString("stockCode", stockCode)
                        bundle.putString("stockLocation", stockLocation)
                        selectLocationIdx = 0
                    }
                    else -> {
                        bundle.putString("stockCode", stockCode)
                        bundle.putString("stockLocation", stockLocation)
                        selectLocationIdx = 0
                    }
                }

                bundle.putSerializable("stock_type", currentStockType)
                bundle.putString("stock_name", txt_quote_stock_name.text.toString())
            }
            "news" -> {
                fragment = QuoteNewsFragment()
                // Code, name, location and type are passed only once some daily data exists. The
                // landing tag is added only for HK stocks and indexes.
                if (stockDaily != null || stockIndexDaily != null) {
                    bundle.putString("stockCode", stockCode)
                    bundle.putString("stock_name", txt_quote_stock_name.text.toString())
                    bundle.putString("stockLocation", stockLocation)
                    bundle.putSerializable("stock_type", currentStockType)
                    selectLocationIdx = 0
                }
                if (currentStockType == QuoteStockType.QUOTE_HK_STOCK || currentStockType == QuoteStockType.QUOTE_INDEX) {
                    bundle.putSerializable(
                        getString(R.string.landingParm),
                        SiteMapIns.findTagByID(401)
                    )
                } else {
                    CLog.d("yyr_test","news - currentStockType > $currentStockType")
                }
            }
            "warrant" -> {
                fragment = QuoteRelWarrantMainFragment()
                if (stockDaily != null || stockIndexDaily != null) {
                    when (currentStockType) {
                        QuoteStockType.QUOTE_HK_STOCK -> {
                            bundle.putString("stockCode", stockCode)
                        }
                        QuoteStockType.QUOTE_INDEX -> {
                            bundle.putString("stockCode", stockCode)
                        }
                        // Warrants and CBBCs point the list at their underlying. The first usCode
                        // element is used, then uaCode overwrites it when non-empty and not "-".
                        // For example, usCode ["00700"] with uaCode "-" gives stockCode "00700".
                        QuoteStockType.QUOTE_CBBC, QuoteStockType.QUOTE_WARRANT -> {
                            stockDaily?.daily?.usCode?.let { usCode ->
                                if (usCode.isNotEmpty()) {
                                    bundle.putString("stockCode", usCode[0])
                                }
                            }
                            stockDaily?.daily?.uaCode?.let { uaCode ->
                                if (uaCode.isNotEmpty() && uaCode != "-") {
                                    bundle.putString("stockCode", uaCode)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                    bundle.putSerializable("stock_type", currentStockType)
                    bundle.putString("stockLocation", stockLocation)
                    selectLocationIdx = 0

                    when (currentStockType) {
                        QuoteStockType.QUOTE_INDEX, QuoteStockType.QUOTE_HK_STOCK -> {
                            bundle.putSerializable(
                                getString(R.string.landingParm),
                                SiteMapIns.findTagByID(401)
                            )
                        }
                        QuoteStockType.QUOTE_CBBC, QuoteStockType.QUOTE_WARRANT -> {
                            bundle.putSerializable(
                                getString(R.string.landingParm),
                                SiteMapIns.findTagByID(501)
                            )
                        }
                        else -> {
                        }
                    }
                }
                bundle.putString("stock_name", txt_quote_stock_name.text.toString())
            }
            else -> {
            }
        }

        // A commit can throw, for example after state has been saved. In that case
        // currentFragmentId keeps its old value and the highlight below falls back to that id.
        this.fragment!!.arguments = bundle
        try {
            this.supportFragmentManager.beginTransaction()
                .replace(R.id.content_container, this.fragment!!).commit()
            currentFragmentId = fragmentId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateTabBarSelectedItem()
    }

    /**
     * Starts an asynchronous lookup; the screen is rebuilt through onCompleteGetStockInfo from the
     * callbacks, not on return.
     */
    fun getStockInfo(_targetStockCode: String) {
        var targetStockCode = _targetStockCode
        stockLocation = App.instance.getStockLocation(targetStockCode)
        // The index path runs only for QUOTE_INDEX and not for a typed search. The second callback
        // stores the received index, and the first and third both store it and rebuild, so the
        // screen is built even if nothing arrived, with an empty GenStockIndex.
        if (currentStockType == QuoteStockType.QUOTE_INDEX && !isSearching) {
            var newStockIndexDaily = GenStockIndex()
            masterApiManager.getStockIndexDaily(
                targetStockCode,
                stockLocation,
                {
                    stockIndexDaily = newStockIndexDaily
                    onCompleteGetStockInfo()
                },
                { newStockIndexDaily = it },
                {
                    stockIndexDaily = newStockIndexDaily
                    onCompleteGetStockInfo()
                }
            )
        } else {
            // The code is expanded with fullStockCode for "HK" and fullCNStockCode otherwise. The
            // Ref.ObjectRef holders let GetStockHkCheck and GetStockHkCapture share the result
            // object and code with the completion lambda.
            val newStockDaily = Ref.ObjectRef<GenstockHK>().apply { element = GenstockHK() }
            targetStockCode = if (stockLocation == "HK") {
                App.instance.fullStockCode(targetStockCode)
            } else {
                App.instance.fullCNStockCode(targetStockCode)
            }

            masterApiManager.getStockDaily(
                targetStockCode,
                stockLocation,
                GetStockHkCheck(newStockDaily, this, Ref.ObjectRef<String>().apply { element = targetStockCode }),
                GetStockHkCapture(newStockDaily),
                {
                    stockDaily = newStockDaily.element
                    onCompleteGetStockInfo()
                }
            )

            // The whole parallel list is fetched and the last entry whose code equals the
            // HK-expanded input sets the label. sName stays the literal "null" when nothing
            // matches, which hides the label.
            var sPId: StockParallel? = null
            var sName = "null"
            val nowStockCode = App.instance.fullStockCode(_targetStockCode)
            masterApiManager.getParallel(
                {
                    sPId?.data?.forEach { item ->
                        if (item.code == nowStockCode) {
                            sName = item.parallelCode
                        }
                    }
                    if (sName != "null") {
                        edt_quote_stock_parallel.text = App.instance.translate(sName)
                        edt_quote_stock_parallel.visibility = View.VISIBLE
                    } else {
                        edt_quote_stock_parallel.visibility = View.GONE
                    }
                },
                { sPId = StockParallel(it) },
                { it.printStackTrace() }
            )
        }

        // Cleared once the requests are started; the index-path check above has already read it.
        isSearching = false
    }

    /**
     * Shows the not-found alert and puts stockCode back into the code field in place of the
     * rejected input.
     */
    fun showStockCodeNotExistAlert() {
        AlertsDialog.show(
            this,
            "",
            getString(R.string.search_stock_not_exist_alert_msg)
        )
        this.edt_quote_stock_code.setText(stockCode)
    }

    /**
     * initView runs first because it may change the type. If an HK stock on "news" is followed by
     * a search for a name with "@", initView sets QUOTE_WARRANT, the types differ, and "main"
     * opens QuoteWarrantFragment.
     */
    fun onCompleteGetStockInfo() {
        initView()
        if (previousStockType != currentStockType) {
            currentFragmentId = "main"
        }
        selectFragmentByParm(currentFragmentId)
    }

    /**
     * previousStockType is overwritten only when the current type is not undefined, so undefined
     * is never recorded as the previous type.
     */
    private fun updateCurrentStockType(newStockType: QuoteStockType) {
        if (currentStockType != QuoteStockType.undefined) {
            previousStockType = currentStockType
        }
        currentStockType = newStockType
    }

    /**
     * The cookie is "~"-separated. Its fourth field, after its first ":" when that sits past
     * position 0, holds "|"-separated entries. Entries need at least three ","-separated parts,
     * and the first part is the code. For "a~b~c~x:5,1,2|700,1,2", onPortfo becomes true if
     * fullStockCode of "5" or "700" equals stockCode. Fewer than four fields leaves an empty
     * string and no match.
     */
    fun getLocalCookie() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
        val portfolio = Portfolio(preferences)
        var stockCookie = ""
        val tmpCookie = portfolio.IVT_PF_COOKIE
        val tmpSplitCookie = tmpCookie.split("~")
        if (tmpSplitCookie.size >= 4) {
            stockCookie = tmpSplitCookie[3]
            val firstIndex = stockCookie.indexOf(":")
            if (firstIndex > 0) {
                stockCookie = stockCookie.substring(firstIndex + 1)
            }
        }

        val cookieStockCodes = StringTokenizer(stockCookie, "|")
        onPortfo = false
        // countTokens is read once before the loop, and each pass consumes exactly one entry with
        // nextToken.
        for (i in 0 until cookieStockCodes.countTokens()) {
            val cookieStockCode = cookieStockCodes.nextToken()
            val cookieStockCodeArray = StringTokenizer(cookieStockCode, ",")
            if (cookieStockCodeArray.countTokens() < 3) {
                continue
            }

            val closeStockCode = App.instance.fullStockCode(cookieStockCodeArray.nextToken().trim())
            if (stockCode == closeStockCode) {
                onPortfo = true
                break
            }
        }
    }

    /**
     * undefined is skipped when recording the previous type, and updateTabBarSelectedItem has no
     * tabs for it.
     */
    enum class QuoteStockType {
        QUOTE_HK_STOCK,
        QUOTE_WARRANT,
        QUOTE_CBBC,
        QUOTE_ASHARE,
        QUOTE_INDEX,
        undefined
    }

    /**
     * Restores the bottom navigation and drops focus, which also hides cancel_btn through the code
     * field's focus listener. List fragments reload their bottom banner.
     */
    override fun onHideKeyboard() {
        super.onHideKeyboard()

        stock_search_bar.onHideKeyboard()
        navigation.visibility = View.VISIBLE
        currentFocus?.clearFocus()

        if(fragment is BaseListFragment){
            (fragment as BaseListFragment).loadBottomBanner()
        }
    }

    /**
     * Hides the navigation and the fragment's banner layout. The banner controller is released
     * only when the search bar's own field has focus, not the stock code field.
     */
    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)

        navigation.visibility = View.GONE

        if(fragment is BaseListFragment){
            val fragment = fragment as BaseListFragment
            findViewById<View>(fragment.bottomBannerLayoutId)?.visibility = View.GONE

            //close BottomBanner
            if(stock_search_bar.editSearch.isFocused){
                (this.fragment as BaseListFragment).botmBannerController?.release()
            }
        }
    }
}
