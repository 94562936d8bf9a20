/*
 * Hosts one content screen, chosen by a serialized Overview.Tag passed in the launching intent
 * under the landing_data key. onCreate reads that tag, installs the matching fragment through
 * selectFragmentByParm, then builds the toolbar, the section popup menu, the bottom menu and the
 * stock search bar. Most navigation from the popup, the bottom menu and the member button starts a
 * new activity with another tag, usually this same activity, and then finishes the current one.
 * landingParm is set once in onCreate and read later by onResume and
 * onTopicFragmentStartNewWebView. The keyboard callbacks hide and restore the bottom menu and the
 * installed fragment's bottom banner.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.BottomMenu
import com.zentetec.on.customComponent.PopSectionMenu
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.SectorTypeData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.config.SiteMapConfig.Overview
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.fragment.AHShareDifferenceFragment
import com.zentetec.on.ui.fragment.CommentaryListFragment
import com.zentetec.on.ui.fragment.ConstituentStockFragment
import com.zentetec.on.ui.fragment.DQBFragment
import com.zentetec.on.ui.fragment.DividendMemoFragment
import com.zentetec.on.ui.fragment.DividendNoticeFragment
import com.zentetec.on.ui.fragment.ETFFragment
import com.zentetec.on.ui.fragment.ForexGoldFragment
import com.zentetec.on.ui.fragment.HighLowMainFragment
import com.zentetec.on.ui.fragment.IPONewsFragment
import com.zentetec.on.ui.fragment.LoginPortfoFragment
import com.zentetec.on.ui.fragment.MainFragment
import com.zentetec.on.ui.fragment.MemberSettingFragment
import com.zentetec.on.ui.fragment.OdnNewsListFragment
import com.zentetec.on.ui.fragment.OnTvFragment
import com.zentetec.on.ui.fragment.OverAllFragment
import com.zentetec.on.ui.fragment.OverViewNewsFragment
import com.zentetec.on.ui.fragment.PopularityStockListFragment
import com.zentetec.on.ui.fragment.PortfoFragment
import com.zentetec.on.ui.fragment.Prediction18Fragment
import com.zentetec.on.ui.fragment.RadarFragment
import com.zentetec.on.ui.fragment.RecordFragment
import com.zentetec.on.ui.fragment.ReminderFragment
import com.zentetec.on.ui.fragment.SectorMainFragment
import com.zentetec.on.ui.fragment.StockIndexFragment
import com.zentetec.on.ui.fragment.Top20StockFragment
import com.zentetec.on.ui.fragment.TopicFragment
import com.zentetec.on.ui.fragment.UsDepositaryReceiptFragment
import com.zentetec.on.ui.fragment.WarrantSearchFragment
import com.zentetec.on.ui.fragment.WorldStockIndexFragment
import com.zentetec.on.utilities.DeleteAccountHelper
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class Layer2Activity : BaseMarqueeViewActivity(), ToolbarManager, TopicFragment.TopicFragmentListener {
    /**
     * Assigned only inside the landingParm block of onCreate, where the menu button listener that
     * shows it is also set, so it stays uninitialized but unused when no tag arrives.
     */
    private lateinit var popSectionMenu: PopSectionMenu
    /**
     * Stays null when the intent has no landing_data extra; then no fragment is installed and the
     * toolbar, popup menu and member or setting buttons are never set up.
     */
    private var landingParm:  SiteMapConfig.Overview.Tag? = null
    /**
     * Set only by selectFragmentByParm; TopicFragments pushed later by
     * onTopicFragmentStartNewWebView do not replace it, so the keyboard callbacks keep looking at
     * the first fragment.
     */
    private var fragment: Fragment? = null
    /**
     * Defaults to uuid "all"; setSectorType changes this same object in place rather than
     * replacing it, so any holder of the reference sees the new values.
     */
    var sectorType: SectorTypeData = SectorTypeData("all","全部")
    override val toolbar: TopMenu by lazy { find<TopMenu>(R.id.top_menu) }

    fun setSectorType(uuid :String ,name :String ) {
        sectorType.uuid = uuid
        sectorType.name = name
    }
    /**
     * Lets callers such as the hosted fragments retitle the toolbar after onCreate by running
     * initToolbar again.
     */
    fun updateTitle(title: String){

        initToolbar(title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layer2)

        // setting auto refresh interval
        val basicConfig = BasicConfigIns.getConfig()
        // Left null when the basic config or its remote setting is missing.
        autoRefreshIndexInterval = basicConfig?.remoteSetting?.autoRefreshIndexInterval

        // 依據 MainPage 給的資料決定進哪一種 Fragment
        val tag = intent.getSerializableExtra(getString(R.string.landing_data))
        // Only the null case is checked; a non-null extra of any other type makes the cast throw.
        if (tag != null) {
            landingParm = tag as Overview.Tag
        }
        // The fragment is chosen before the toolbar so that flags it sets, such as
        // enableMarqueeIndex for Topic or MemberSetting, are already in place.
        landingParm?.let {
            selectFragmentByParm(it)
            initToolbar(it.title)
            initBackBtn { onBackPressed() }
            // 會員系列使用不同的按鈕
            initOnccFinBtn { App.getInstance().openOnccFinace() }
            // Compared case-insensitively, so "portfo" also gets the member button instead of the
            // settings button.
            if (it.landingId.equals("Portfo", true)) {
                initMemberBtn {
                    // 進到會員設定畫面
                    val memberTag = SiteMapIns.findTagByID(103) ?: return@initMemberBtn
                    val memTag = Overview.Tag(
                        memberTag.menuID,
                        memberTag.title,
                        memberTag.span,
                        memberTag.gaTag,
                        memberTag.urchinTag,
                        memberTag.firebaseTag,
                        memberTag.adZone,
                        memberTag.dayLimit,
                        "MemberSetting",// DIFFERENT
                        memberTag.landingParm)
                    // Relaunches this activity with CLEAR_TOP and finishes the current instance,
                    // so the member screen takes this screen's place.
                    val intent = Intent(this, Layer2Activity::class.java)
                    intent.putExtra(getString(R.string.landing_data), memTag)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
            } else {
                initSettingBtn { startActivity<SettingActivity>() }
            }
            initMenuStatus()
            toolbar.findViewById<ImageView>(R.id.btnMenuStatus).setOnClickListener { popSectionMenu() }
            setTitleOnClick { startActivity<SiteMapActivity>() }
            // The popup lists the overview entries for this tag's menuID; its first callback
            // resets the menu status icon that popSectionMenu() set to true before showing.
            popSectionMenu = PopSectionMenu(this, it.menuID,
                { updateMenuStatus(false) },
                { position ->
                    // only entries with a landing id and a non-empty landing parameter navigate
                    if (SiteMapIns.findOverViewByID(it.menuID)!![position].landingId != null
                        && !SiteMapIns.findOverViewByID(it.menuID)!![position].landingParm.isNullOrEmpty()) {
                        // "Main" does nothing; "Quote" opens QuoteActivity with the entry's own
                        // tag and finishes; "Chart" opens the full chart without finishing, so
                        // Back returns here; any other id relaunches this activity with the
                        // entry's tag.
                        when (SiteMapIns.findOverViewByID(it.menuID)!![position].landingId) {
                            "Main" -> return@PopSectionMenu
                            "Quote" -> {
                                val intent = Intent(this, QuoteActivity::class.java)
                                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(SiteMapIns.findOverViewByID(it.menuID)!![position].menuID))
                                startActivity(intent)
                                finish()
                            }
                            "Chart" -> {
                                val intent = Intent(this, FullChartActivity::class.java)
                                startActivity(intent)
                            }
                            else -> {
                                val intent = Intent(this, Layer2Activity::class.java)
                                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(SiteMapIns.findOverViewByID(it.menuID)!![position].menuID))
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                })
            // Runs after selectFragmentByParm, so a Main landing ends with the marquee disabled.
            if (it.landingId == "Main") enableMarqueeIndex = false
        }
        // 如果有設定 navigation-title 則置換
        val title = intent.getStringExtra("navigation-title")
        // Applied after the tag title, so a non-blank navigation-title wins; a blank one keeps the
        // tag title.
        if (title != null && title.isNotBlank()) {
            initToolbar(title)
        }

        // bottom
        initBottomMenu()
        //search stock
        val adZoneBottomBanner = landingParm?.adZone?.searchBarBottomBanner ?: ""
        // The tag's own searchBarBottomBanner wins when non-blank; for example a tag with "" falls
        // back to the remote config's searchStockBottomBanner, whose chain is asserted non-null.
        val adBannerId = if (adZoneBottomBanner.isNotBlank()) {
            adZoneBottomBanner
        } else {
            BasicConfigIns.getConfig()?.remoteSetting?.adConfig
                ?.adZone?.searchStockBottomBanner!!
        }
        // Turns on the keyboard show and hide events handled by onShowKeyboard and onHideKeyboard
        // below.
        attachKeyboardListeners()
        find<StockSearchBar>(R.id.stock_search_bar).initWith(
            this,
            find(R.id.stock_search_bar_result_view),
            adBannerId
        )
    }

    override fun onResume() {
        super.onResume()
        // Done on every resume so that a language change made on another screen, such as
        // SettingActivity, shows up when the user returns.
        updateLanguage()
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val sharedPreferences = SettingHolder(defaultSharedPreferences)
        // Closes screens that do not match the current isMainPageReverse setting, mirroring the
        // bottom menu's second button: reversed uses tag 101, otherwise 403. For example, a 403
        // screen opened while not reversed finishes on return once the setting is reversed. A null
        // landingParm matches neither branch, so the screen stays.
        if ( sharedPreferences.isMainPageReverse && landingParm?.menuID in listOf(104, 403)) {
            finish()
        } else if (!sharedPreferences.isMainPageReverse && landingParm?.menuID == 101) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Marks the menu status as open before showing; the popup's first callback sets it back to
     * false.
     */
    private fun popSectionMenu() {
        updateMenuStatus(true)
        popSectionMenu.show()
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
        find<BottomMenu>(R.id.navigation).updateLanguage()
        find<StockSearchBar>(R.id.stock_search_bar).updateLanguage()
    }

    /**
     * Each bottom button except the main one starts a fresh instance of this activity with a fixed
     * site-map tag (103 portfolio, 201 news, 301 tips, 408 stock, and 101 or 403 for the second
     * button), then finishes this one; the main button returns to MainActivity.
     */
    private fun initBottomMenu() {
        find<BottomMenu>(R.id.navigation).setMainButtonTapped {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setSecondButtonTapped {

            val intent = Intent(this, Layer2Activity::class.java)
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val sharedPreferences = SettingHolder(defaultSharedPreferences)
            // Uses the same setting as onResume, so the second button always opens the tag that
            // onResume keeps open.
            if (sharedPreferences.isMainPageReverse) {
                intent.putExtra(getString(R.string.landing_data),
                    SiteMapIns.findTagByID(101))
            } else {
                intent.putExtra(getString(R.string.landing_data),
                    SiteMapIns.findTagByID(403))
            }
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setPortfoButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(103))
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }

        find<BottomMenu>(R.id.navigation).setNewsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(201))
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setTipsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(301))
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
        find<BottomMenu>(R.id.navigation).setStockButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(408))
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Maps landingId to a new fragment whose arguments always carry the tag under the landingParm
     * key, plus any extras that landing needs. An unknown landingId leaves fragment as it was,
     * null on the first call from onCreate, so nothing is committed.
     */
    private fun selectFragmentByParm(tag: Overview.Tag) {
        val landingId = tag.landingId

        val bundle = Bundle()
        bundle.putSerializable(getString(R.string.landingParm), tag)
        when (landingId) {
            "Main" -> {
                fragment = MainFragment()
            }
            "Portfo" -> fragment = PortfoFragment()
            "AllIPO" -> fragment = ReminderFragment()
            "Ontv" -> fragment = OnTvFragment()
            "UsDepositaryReceipt" -> fragment = UsDepositaryReceiptFragment()
            "WorldIndex" -> fragment = WorldStockIndexFragment()
            "ForexGold" -> fragment = ForexGoldFragment()
            "StockIndex" -> fragment = StockIndexFragment()
            "DividendMemo" -> fragment = DividendMemoFragment()
            "News" -> fragment = OverViewNewsFragment()
            "Odn" -> fragment = OdnNewsListFragment()
            "Radar" -> {
                fragment = RadarFragment()
                // Passes the caller's "tab" extra through unchanged, which is null when the intent
                // has none.
                bundle.putSerializable("tab", intent.getSerializableExtra("tab"))
            }
            "Topic" -> {
                enableMarqueeIndex = false
                fragment = TopicFragment()
                bundle.putString("link", intent.getStringExtra("link"))
                bundle.putString("type", intent.getStringExtra("type"))
            }
            "HighLow" -> {
                fragment = HighLowMainFragment()
                bundle.putSerializable("tab", intent.getSerializableExtra("tab"))
            }
            "OverAll" -> {
                fragment = OverAllFragment()
                bundle.putString("overall_type", intent.getStringExtra("overall_type"))
            }
            "Prediction18" -> fragment = Prediction18Fragment()
            "Constituent" -> {
                fragment = ConstituentStockFragment()
                bundle.putString("selectTab", intent.getStringExtra("selectTab"))
            }
            "Top20" -> fragment = Top20StockFragment()
            "IPO" -> fragment = IPONewsFragment()
            "WarrantSearch" -> fragment = WarrantSearchFragment()
            "ETF" -> fragment = ETFFragment()
            "DQB" -> {
                fragment = DQBFragment()
                // The "qdb_type" extra is forwarded only when present and non-empty, so the
                // fragment sees a missing key rather than an empty string.
                if (intent.getStringExtra("qdb_type") != null && intent.getStringExtra("qdb_type")!!.isNotEmpty()) {
                    bundle.putString("qdb_type", intent.getStringExtra("qdb_type"))
                }
            }
            "SectorNews" -> {
                // The uuid is forwarded only when non-empty, while currentId is always 0.
                if (intent.getStringExtra("uuid") != null && intent.getStringExtra("uuid")!!.isNotEmpty()) {
                    bundle.putString("uuid", intent.getStringExtra("uuid"))
                }
                bundle.putInt("currentId", 0)
                fragment = SectorMainFragment()
            }
            "AHShare" -> fragment = AHShareDifferenceFragment()
            "Commentary" -> fragment = CommentaryListFragment()
            "PopularityStock" -> fragment = PopularityStockListFragment()
            "MemberSetting" -> {
                // The member settings screen runs without the marquee and without the stock search
                // bar.
                enableMarqueeIndex = false
                enableStockSearchBar = false
                fragment = MemberSettingFragment()
            }
            "LoginPortfo" -> fragment = LoginPortfoFragment()
            "DividendNotice" -> fragment = DividendNoticeFragment()
            "Record" -> fragment = RecordFragment()
        }
        // Arguments are attached before the transaction, so the fragment can read them once it is
        // created.
        fragment?.run {
            arguments = bundle
            fragmentTransection(this)
        }
    }

    private fun fragmentTransection(fragment: Fragment) {
        // Replaces without a back stack entry, so Back leaves the activity instead of returning to
        // an earlier fragment.
        supportFragmentManager.beginTransaction().replace(R.id.content_container, fragment).commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Touches are consumed and dropped while the activity is finishing.
        if (isFinishing) {
            return true
        }
        // While the stock search field has focus, touches pass through untouched, so tapping
        // elsewhere does not clear that field's focus.
        if (currentFocus == find<StockSearchBar>(R.id.stock_search_bar).editSearch) {
            return super.dispatchTouchEvent(ev)
        }
        // On a press outside the focused EditText, focus is cleared. For example, a field visible
        // at (0,100)-(500,160) in screen coordinates and a tap at raw (200,400) is not contained,
        // so clearFocus runs; raw coordinates match the global rect.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Undoes onShowKeyboard: the bottom menu comes back, and the list fragment's banner is
     * reloaded if its controller was released, or just shown again otherwise.
     */
    override fun onHideKeyboard() {
        super.onHideKeyboard()
        find<StockSearchBar>(R.id.stock_search_bar).onHideKeyboard()
        find<BottomMenu>(R.id.navigation).visibility = View.VISIBLE
        val f = fragment
        if (f is BaseListFragment) {
            val controller = f.botmBannerController
            if (controller == null) {
                f.loadBottomBanner()
            } else {
                findViewById<View>(f.bottomBannerLayoutId)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides the bottom menu and the banner while typing; the banner controller is released only
     * when the search field has focus, which makes onHideKeyboard load a new banner later.
     */
    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)
        find<BottomMenu>(R.id.navigation).visibility = View.GONE
        val f = fragment
        if (f is BaseListFragment) {
            findViewById<View>(f.bottomBannerLayoutId)?.visibility = View.GONE
            if (find<StockSearchBar>(R.id.stock_search_bar).editSearch.isFocused) {
                f.botmBannerController?.release()
                f.botmBannerController = null
            }
        }
    }

    /**
     * Pushes a new TopicFragment onto the back stack, so Back returns to the previous topic page;
     * it reuses the landing tag, which is asserted non-null here.
     */
    override fun onTopicFragmentStartNewWebView(link: String, type: String) {
        val topicFragment = TopicFragment()
        val bundle = Bundle()
        bundle.putSerializable(getString(R.string.landingParm), landingParm!!)
        bundle.putString("link", link)
        bundle.putString("type", type)
        topicFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_container, topicFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result handling is delegated to DeleteAccountHelper; its first callback finishes this
        // screen and its second does nothing.
        DeleteAccountHelper.checkActivityResult(requestCode, resultCode, data, {
            finish()
        }, {
        })
    }
}
