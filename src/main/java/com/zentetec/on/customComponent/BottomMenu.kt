/*
 * Builds a bottom navigation bar of six TextImageView buttons from custom_bottom_menu. Each click
 * sets AppConstant.AdValues.tpShouldShow to true and then runs the callback the host registered
 * for that button, if any. init sets no labels or icons; they come only from updateLanguage, which
 * reads the settings to decide whether the first two tabs swap labels and icons and then relabels
 * all six buttons, passing them through App.translate when the language is not zh.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.zentetec.on.R
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.core.App
import com.zentetec.on.data.sharedPreferences.SettingHolder

class BottomMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each callback stays null until its setter runs; a click before that still sets the flag but
     * calls nothing.
     */
    private var MainButtonTapped: (() -> Unit)? = null
    fun setMainButtonTapped(tapped: () -> Unit) { MainButtonTapped = tapped }
    private var NewsButtonTapped: (() -> Unit)? = null
    fun setNewsButtonTapped(tapped: () -> Unit) { NewsButtonTapped = tapped }
    private var PortfoButtonTapped: (() -> Unit)? = null
    fun setPortfoButtonTapped(tapped: () -> Unit) { PortfoButtonTapped = tapped }
    private var SecondButtonTapped: (() -> Unit)? = null
    fun setSecondButtonTapped(tapped: () -> Unit) { SecondButtonTapped = tapped }
    private var StockButtonTapped: (() -> Unit)? = null
    fun setStockButtonTapped(tapped: () -> Unit) { StockButtonTapped = tapped }
    private var TipsButtonTapped: (() -> Unit)? = null
    fun setTipsButtonTapped(tapped: () -> Unit) { TipsButtonTapped = tapped }

    /**
     * Chosen by updateLanguage; 0 and "" until its first call.
     */
    var firstButtonIconRes = 0
    var secondButtonIconRes = 0
    var firstButtonText = ""
    var secondButtonText = ""

    init {
        // init view
        val view =
            LayoutInflater.from(context).inflate(R.layout.custom_bottom_menu, this, false)
        addView(view)

        // init action
        findViewById<TextImageView>(R.id.btn_menu_first).setOnClickListener {
            AppConstant.AdValues.tpShouldShow = true
            MainButtonTapped?.invoke()
        }
        findViewById<TextImageView>(R.id.btn_menu_second).setOnClickListener {
            AppConstant.AdValues.tpShouldShow = true
            SecondButtonTapped?.invoke()
        }
        findViewById<TextImageView>(R.id.btn_menu_portfo).setOnClickListener {
            AppConstant.AdValues.tpShouldShow = true
            PortfoButtonTapped?.invoke()
        }
        findViewById<TextImageView>(R.id.btn_menu_news).setOnClickListener {
            AppConstant.AdValues.tpShouldShow = true
            NewsButtonTapped?.invoke()
        }
        findViewById<TextImageView>(R.id.btn_menu_tips).setOnClickListener {
            AppConstant.AdValues.tpShouldShow = true
            TipsButtonTapped?.invoke()
        }
        findViewById<TextImageView>(R.id.btn_menu_stock20).setOnClickListener {
            AppConstant.AdValues.tpShouldShow = true
            StockButtonTapped?.invoke()
        }
    }

    fun updateLanguage() {
        // A new SettingHolder over the context's default prefs reads isMainPageReverse, while the
        // language test below uses App.instance.settingHolder; both wrap the same default
        // SharedPreferences.
        val settingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))
        // When reversed, the first tab shows the record label with the history-home icon and the
        // second the main label with the overview icon; otherwise main with overview-home comes
        // first and record with history second.
        if (settingHolder.isMainPageReverse) {
            firstButtonText = App.instance.getString(R.string.nav_record)
            secondButtonText = App.instance.getString(R.string.nav_main)
            firstButtonIconRes = R.drawable.tab_bar_history_home
            secondButtonIconRes = R.drawable.tab_bar_overview
        } else {
            firstButtonText = App.instance.getString(R.string.nav_main)
            secondButtonText = App.instance.getString(R.string.nav_record)
            firstButtonIconRes = R.drawable.tab_bar_overview_home
            secondButtonIconRes = R.drawable.tab_bar_history
        }

        findViewById<TextImageView>(R.id.btn_menu_first).text =
            firstButtonText

        // setCompoundDrawables places the icon on top using the drawable's current bounds, unlike
        // the WithIntrinsicBounds variant.
        findViewById<TextImageView>(R.id.btn_menu_first)
            .setCompoundDrawables(
                null,
                App.instance.resources.getDrawable(firstButtonIconRes),
                null,
                null
            )
        findViewById<TextImageView>(R.id.btn_menu_first).setDrawablesSize()

        findViewById<TextImageView>(R.id.btn_menu_second).text =
            secondButtonText

        findViewById<TextImageView>(R.id.btn_menu_second)
            .setCompoundDrawables(
                null,
                App.instance.resources.getDrawable(secondButtonIconRes),
                null,
                null
            )
        findViewById<TextImageView>(R.id.btn_menu_second).setDrawablesSize()

        // Both branches set the first two labels again; the non-zh branch passes every label
        // through translate, whose !! throws when the character-map config is missing.
        if (App.instance.settingHolder.isZh) {
            with(findViewById<TextImageView>(R.id.btn_menu_first)) { text = firstButtonText }
            with(findViewById<TextImageView>(R.id.btn_menu_second)) { text = secondButtonText }
            with(findViewById<TextImageView>(R.id.btn_menu_portfo)) {
                text = App.instance.getString(R.string.nav_portfo)
            }
            with(findViewById<TextImageView>(R.id.btn_menu_news)) {
                text = App.instance.getString(R.string.nav_news)
            }
            with(findViewById<TextImageView>(R.id.btn_menu_tips)) {
                text = App.instance.getString(R.string.nav_tips)
            }
            with(findViewById<TextImageView>(R.id.btn_menu_stock20)) {
                text = App.instance.getString(R.string.nav_stocklist)
            }
        } else {
            with(findViewById<TextImageView>(R.id.btn_menu_first)) { text = App.instance.translate(firstButtonText) }
            with(findViewById<TextImageView>(R.id.btn_menu_second)) { text = App.instance.translate(secondButtonText) }
            with(findViewById<TextImageView>(R.id.btn_menu_portfo)) { text = App.instance.translate(App.instance.getString(R.string.nav_portfo)) }
            with(findViewById<TextImageView>(R.id.btn_menu_news)) { text = App.instance.translate(App.instance.getString(R.string.nav_news)) }
            with(findViewById<TextImageView>(R.id.btn_menu_tips)) { text = App.instance.translate(App.instance.getString(R.string.nav_tips)) }
            with(findViewById<TextImageView>(R.id.btn_menu_stock20)) { text = App.instance.translate(App.instance.getString(R.string.nav_stocklist)) }
        }
    }
}
