/*
 * Shows one stock's list of dated trade rows, taking either the short-put records or the
 * bulk-trade records from a `GenstockHK` object passed as JSON, depending on an intent flag. It
 * also shows a read-only stock header with type icons, an add-to-portfolio button, a bottom
 * navigation bar, a search bar and a bottom ad banner. `onCreate` reads the extras, builds the
 * column labels, the header, the menu and the toolbar, then fills the shared `items` list behind a
 * single-provider `MultiTypeAdapter`. The banner is loaded in `onResume` and when the keyboard
 * hides. It is released in `onDestroy` and when the search field shows the keyboard.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.utils.Utils
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.banner.OpxBannerController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteShortPutBulkTradeData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteSubViewShortPutProvider
import com.zentetec.on.ui.dialog.AlertsDialog

import kotlinx.android.synthetic.main.activity_shotput_bulktrade.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import org.jetbrains.anko.startActivity

class QuoteShortPutBulkTradActivity : BaseMarqueeViewActivity(), ToolbarManager{

    /**
     * Resolved on first access, so it is only usable after `setContentView`; `initToolbar` in
     * `onCreate` runs after that call.
     */
    override val toolbar: TopMenu by lazy { findViewById<TopMenu>(R.id.top_menu) }

    /**
     * Created on the first `loadBottomBanner` that finds a banner id, then reused on later loads;
     * `release()` does not null it, so a later load reuses the same instance.
     */
    private var botmBannerController: OpxBannerController? = null


    private val adapter = MultiTypeAdapter()
    /**
     * Backing list handed to `adapter` in `onCreate`; `setShortPut` and `setBulkTrade` only ever
     * append to it, and nothing in this class clears it.
     */
    private val items = Items()
    private var navTitle = ""
    /**
     * Defaults to true when the extra is absent; it decides the column labels, the subtitle, which
     * data set is loaded and the analytics key.
     */
    private var isShortPut = true
    private var stockCode = ""
    private var stockName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shotput_bulktrade)

        isShortPut = intent.getBooleanExtra("isShortPut", true)
        val genStock: GenstockHK = Gson().fromJson(
            intent.getStringExtra("genStock"),
            GenstockHK::class.java
        )
        stockCode = intent.getStringExtra("stockCode") ?: ""
        stockName = intent.getStringExtra("stockName") ?: ""
        navTitle = intent.getStringExtra("nav-title") ?: ""

        // Must run after `isShortPut` is read above, because the labels and the subtitle depend on
        // it.
        initTag()
        initEditTextContainer(genStock)
        initBottomMenu()
        initToolbar(navTitle)
        initBackBtn {
            onBackPressed()
        }
        initOnccFinBtn {
            App.instance.openOnccFinace()
        }
        initSettingBtn {
            startActivity<SettingActivity>()
            finish()
        }

        // The one row type is registered and the list attached before any rows are added, so the
        // `notifyDataSetChanged` calls in the setters reach an attached adapter.
        adapter.register(QuoteShortPutBulkTradeData::class.java,
            QuoteSubViewShortPutProvider()
        )
        adapter.items = items
        rList.layoutManager = LinearLayoutManager(this)
        rList.adapter = adapter
        // Only one of the two record sets from `genStock` is ever shown.
        if (isShortPut)
            setShortPut(genStock.shortPut)
        else
            setBulkTrade(genStock.bulkTrade)

        // The analytics key depends on the mode; the matching URL is looked up in the site map and
        // sent together with the stock code and name.
        val urchin = if (isShortPut) "liveinfo_short" else "liveinfo_bigtrx"
        val url = SiteMapIns.findUrchinByAction(102, urchin)
        AnalyticsHelper.sendUrchinWithStockCode(url, stockCode, stockName)

        val tag = SiteMapIns.findTagByID(401)
        // Uses site-map tag 401's `searchBarBottomBanner` unless it is null or blank, otherwise
        // the remote config's `searchStockBottomBanner`. For example, a tag value of " " is blank,
        // so the config value is used; the `!!` throws if the chosen value is null.
        val bannerID = if (tag?.adZone?.searchBarBottomBanner.isNullOrBlank())
            BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!
        else
            tag?.adZone?.searchBarBottomBanner!!

        attachKeyboardListeners()
        // Initial Search Bar Widget
        stock_search_bar.initWith(this, stock_search_bar_result_view, bannerID)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the same `apiManager` that the add-to-portfolio button uses.
        apiManager.dispose()

        botmBannerController?.release()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after `onCreate`, so the banner is shown
        // or hidden to match the current site-map tag.
        loadBottomBanner()
    }

    private fun initTag(){
        // Each string in the chosen array becomes one label; width 0 with weight 1 gives every
        // label an equal share, so four strings each take a quarter of `dataTagContainer`.
        val sateArr = if(isShortPut){
            subTitleText.setText(getString(R.string.quote_datail_short_put_date))
            this.resources.getStringArray(R.array.shortPutList)
        } else {
            subTitleText.setText(getString(R.string.quote_datail_bulk_trade_date))
            this.resources.getStringArray(R.array.bulkTradeList)
        }

        for (stage in sateArr) {
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )

            val textView = CusTranslateTextView(this)
            textView.layoutParams = params

            // `getDimension` returns pixels, which are converted to dp; `setTextSize(float)` reads
            // the value as sp, so the resource size keeps its dp number as an sp size.
            textView.setTextSize(
                Utils.convertPixelsToDp(this.resources.getDimension(R.dimen.short_put_bulk_trade_data_text_size))
            )
            textView.setTextColor(ContextCompat.getColor(this, R.color.news_title_text_color))
            textView.gravity = Gravity.CENTER

            textView.text = stage
            dataTagContainer.addView(textView)
        }
    }

    private fun initEditTextContainer(genStock: GenstockHK){
        edt_quote_stock_code.apply {
            // `TYPE_NULL` plus a null key listener keep the code field display-only while still
            // showing `stockCode`.
            inputType = InputType.TYPE_NULL
            keyListener = null
            setText(stockCode)
        }
        txt_quote_stock_name.setText(genStock.daily.nameChi)

        // Each entry holds two drawable ids: index 0 is used when `settingHolder.isZh` is true,
        // index 1 otherwise.
        val stockIconId = App.instance.getStockTypeIcon(
            genStock.daily.sspnFlag,
            genStock.type.type,
            genStock.real,
            genStock.daily.name
        )

        lly_quote_image.apply {
            // `weightSum` equals the icon count and each icon has weight 1, so two icons get half
            // the row each; old views are removed first so icons never stack.
            weightSum = stockIconId.size.toFloat()
            removeAllViews()
        }

        for(index in stockIconId.indices) {
            val view = ImageView(this)
            view.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )

            view.adjustViewBounds = true
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            // Padding is in raw pixels, not dp.
            view.setPadding(5, 0, 5, 0)

            if (App.instance.settingHolder.isZh) {
                view.setImageDrawable(ContextCompat.getDrawable(this, stockIconId[index][0]))
            } else {
                view.setImageDrawable(ContextCompat.getDrawable(this, stockIconId[index][1]))
            }
            lly_quote_image.addView(view)
        }


        btn_quote_add.setOnClickListener {
            val sharePref = PreferenceManager.getDefaultSharedPreferences(App.instance)
            val user_pid = Portfolio(sharePref).USER_PID

            // With an empty `USER_PID`, no API call is made: the user is sent to the
            // `Layer2Activity` landing for tag 103 and this activity finishes.
            if(user_pid == ""){
                val portfoIntent = Intent(this, Layer2Activity::class.java)
                portfoIntent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(103))
                portfoIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
                startActivity(portfoIntent)
                finish()
            } else {
                // The first callback is empty; the second receives a message string that is
                // matched against known codes; the third shows the error's `toString()`.
                apiManager.saveStockPortfolio( user_pid, stockCode,
                    {},
                    {
                        // CR/LF runs are stripped and case is ignored, so a body ending in a line
                        // break still matches a code. Unmatched messages are shown as received,
                        // with line breaks kept.
                        val msg = it.replace(Regex("[\\r\\n]+"), "")
                        when {
                            msg.equals(
                                getString(R.string.portfo_error_code_success),
                                true
                            ) -> {
                                AlertsDialog.show(this, null, getString(R.string.alerts_save_portfo_success))
                            }
                            msg.equals(
                                getString(R.string.portfo_error_code_max),
                                true
                            ) -> {
                                AlertsDialog.show(this, null, getString(R.string.alerts_save_portfo_list_limit))
                            }
                            msg.equals(
                                getString(R.string.portfo_error_code_not_exist),
                                true
                            ) -> {
                                AlertsDialog.show(this, null, getString(R.string.alerts_save_portfo_stock_code_incorrect))
                            }
                            else -> {
                                AlertsDialog.show(this, null, it)
                            }
                        }
                    },
                    { error -> AlertsDialog.show(this, null, error.toString()) }
                )
            }
        }
    }

    private fun initBottomMenu(){
        // Every button opens its destination with `FLAG_ACTIVITY_CLEAR_TOP`, but only the main
        // button also finishes this activity.
        navigation.setMainButtonTapped {
            val homeIntent = Intent(this, MainActivity::class.java)
            homeIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
            startActivity(homeIntent)
            finish()
        }

        navigation.setSecondButtonTapped {
            val secondButtonIntent = Intent(this, Layer2Activity::class.java)
            // The `isMainPageReverse` setting picks between site-map tags 101 and 403 for the
            // second button's landing page.
            if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(this)).isMainPageReverse)
                secondButtonIntent.putExtra(this.getString(R.string.landing_data), SiteMapIns.findTagByID(101))
            else
                secondButtonIntent.putExtra(this.getString(R.string.landing_data), SiteMapIns.findTagByID(403))
            secondButtonIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
            startActivity(secondButtonIntent)
        }

        navigation.setPortfoButtonTapped {
            val portfoButtonIntent = Intent(this, Layer2Activity::class.java)
            portfoButtonIntent.putExtra(this.getString(R.string.landing_data), SiteMapIns.findTagByID(103))
            portfoButtonIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
            startActivity(portfoButtonIntent)
        }

        navigation.setNewsButtonTapped {
            val newsButtonIntent = Intent(this, Layer2Activity::class.java)
            newsButtonIntent.putExtra(this.getString(R.string.landing_data), SiteMapIns.findTagByID(201))
            newsButtonIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
            startActivity(newsButtonIntent)
        }

        navigation.setTipsButtonTapped {
            val tipsButtonIntent = Intent(this, Layer2Activity::class.java)
            tipsButtonIntent.putExtra(this.getString(R.string.landing_data), SiteMapIns.findTagByID(301))
            tipsButtonIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
            startActivity(tipsButtonIntent)
        }

        navigation.setStockButtonTapped {
            val searchBtnIntent = Intent(this, Layer2Activity::class.java)
            searchBtnIntent.putExtra(this.getString(R.string.landing_data), SiteMapIns.findTagByID(408))
            searchBtnIntent.flags = FLAG_ACTIVITY_CLEAR_TOP
            startActivity(searchBtnIntent)
        }
    }

    private fun setShortPut(shortPut: GenstockHK.ShortPut){
        // A null or empty trade list leaves `items` untouched and skips the refresh; otherwise
        // each record maps to one row of date, qty, amount and price.
        shortPut.trade?.let {
            if(it.isNotEmpty()){
                for(wrapper in it){
                    items.add(wrapper.let { it ->
                        QuoteShortPutBulkTradeData(it.date,
                            it.qty,
                            it.amount,
                            it.price
                        )
                    })
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setBulkTrade(bulkTrade: GenstockHK.BulkTrade){
        bulkTrade.trade?.let {
            if(it.isNotEmpty()){
                for(wrapper in it){
                    for(trans in wrapper.transaction){
                        // `qtyPrice` is split on "-", and the first two parts become the row's
                        // second and third values; "1000-2.5" gives "1000" and "2.5". Every
                        // transaction becomes its own row and shares its wrapper's date.
                        val qtyPirce = trans.qtyPrice.split("-")
                        items.add(QuoteShortPutBulkTradeData(wrapper.date,
                            qtyPirce[0],
                            qtyPirce[1]
                        ))
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Ads Control
     */
    private fun loadBottomBanner() {
        val tag = SiteMapIns.findTagByID(401)
        // The banner layer is hidden when tag 401 has no ad zone or its `botmBanner` list is
        // empty; otherwise only the first id in that list is loaded.
        if (tag?.adZone == null || tag?.adZone?.botmBanner!!.isEmpty()) {
            findViewById<FrameLayout>(R.id.bottomBannerLayer).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.bottomBannerLayer).visibility = View.VISIBLE

            // The controller is bound to `bottomBannerLayer` once and kept for later reloads.
            if (botmBannerController == null) botmBannerController =
                OpxBannerController(this, findViewById(R.id.bottomBannerLayer))

            /*
             *   Load Opx Views
             */
            botmBannerController?.startLoadOpxData(
                tag?.adZone?.botmBanner!![0],
                OpxAdController.AdType.BOTTOM_BANNER
            )
        }
    }

    /**
     * Keyboard visibility callbacks
     */
    override fun onHideKeyboard() {
        // The base handler runs first, then the search bar is notified before the navigation bar
        // is restored.
        super.onHideKeyboard()
        stock_search_bar.onHideKeyboard()

        navigation.visibility = View.VISIBLE
        // Clearing focus leaves no field focused once the keyboard is gone; the banner is reloaded
        // because showing the keyboard over the search field may have released it.
        currentFocus?.clearFocus()

        loadBottomBanner()
    }

    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)
        // The navigation bar hides whenever the keyboard shows, but the banner is hidden and
        // released only when the search field has focus. Focus in the read-only code field
        // therefore leaves the banner in place.
        navigation.visibility = View.GONE

        if (currentFocus == stock_search_bar.editSearch) {
            findViewById<FrameLayout>(R.id.bottomBannerLayer).visibility = View.GONE
            botmBannerController?.release()
        }


    }
}
