/*
 * Draws one quote-indicator badge and makes it open a related screen when tapped. The constructor
 * inflates one of two layouts, chosen by the stored layout display setting. setType then fills the
 * badge's text view with a label, a background and a text color, all picked from the indicator
 * type. Colors for the high, low and cross types swap according to the HK color tag setting.
 * Picking the label also sets a click listener that opens Layer2Activity at a site-map tag,
 * sometimes with a tab selector.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.core.App
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.fragment.HighLowMainFragment.HighLowType
import com.zentetec.on.ui.fragment.RadarFragment

import java.io.Serializable

import org.jetbrains.anko.sdk25.coroutines.onClick

class CusIndicatorIconView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The layout preference is read only once, when the view is built, so changing the setting
     * later does not re-inflate views that already exist.
     */
    init {
        val settingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))

        // Only the exact value "big_font" selects the big-font layout; any other value falls back
        // to the default layout.
        when (settingHolder.layoutDisplay) {
            "big_font" -> {
                // Inflating with attachToRoot false and then calling addView applies the layout
                // root's params against this FrameLayout.
                val view = LayoutInflater.from(context).inflate(R.layout.cus_indicator_icon_big_font, this, false)
                addView(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cus_indicator_icon, this, false)
                addView(view)
            }
        }
    }

    /**
     * Both inflated layouts must contain a CusTranslateTextView with id indicatorIcon, because all
     * four lookups below depend on it. Call this after construction, since the badge shows nothing
     * of its own until a type is set.
     */
    fun setType(type: QuoteIndicatorData.IndicatorType, date: String){
        // This call also sets the badge's click listener as a side effect, so it runs even before
        // the date check.
        val (tabText, bg) = getTextAndBackground(type)
        if (date.isNotEmpty()) {
            // Substitute the date placeholder in the label with the given date
            findViewById<CusTranslateTextView>(R.id.indicatorIcon).text = tabText.replace(Regex("今日|DD/MM"), date)

        } else {
            // An empty date leaves the label exactly as the string resource gives it, including
            // any placeholder text.
            findViewById<CusTranslateTextView>(R.id.indicatorIcon).text = tabText
        }
        findViewById<CusTranslateTextView>(R.id.indicatorIcon).background = ContextCompat.getDrawable(context, bg)
        findViewById<CusTranslateTextView>(R.id.indicatorIcon).setTextColor(ContextCompat.getColor(context,getIconTextColor(type)))
    }
    /**
     * The when has no else branch, so adding an IndicatorType constant will not compile until it
     * gets a branch here and in getTextAndBackground.
     */
    private fun getIconTextColor(type: QuoteIndicatorData.IndicatorType): Int {
        return when(type) {
            // These four types take the raise color when isHkColorTag is true, and the low and
            // death-cross types below take the opposite. Each pairing matches the background
            // chosen for the same type, for example TYPE_HIGH10 with the tag set gets greenShape
            // and txt_color_raise.
            QuoteIndicatorData.IndicatorType.TYPE_HIGH10, QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH, QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH, QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS ->{
                if (App.instance.settingHolder.isHkColorTag)
                    R.color.txt_color_raise
                else
                    R.color.txt_color_drop
            }
            QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS, QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW, QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW, QuoteIndicatorData.IndicatorType.TYPE_LOW10 -> {
                if (App.instance.settingHolder.isHkColorTag)
                    R.color.txt_color_drop
                else
                    R.color.txt_color_raise
            }
            QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL, QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY, QuoteIndicatorData.IndicatorType.TYPE_DIV, QuoteIndicatorData.IndicatorType.TYPE_EXDATE, QuoteIndicatorData.IndicatorType.TYPE_NOTICE -> {
                R.color.indicator_icon_orange
            }
            // This pairs with the indicator_bg_red drawable that getTextAndBackground uses for
            // this type, rather than with one of the three shape drawables.
            QuoteIndicatorData.IndicatorType.TYPE_NOTICE_STOP -> android.R.color.white
        }
    }

    /**
     * Returns the label string and a drawable resource id. For example, TYPE_MONTH_LOW with
     * isHkColorTag true gives tab_low_1_month and redShape, and a tap then opens tag 405 with
     * HighLowType.LowMonth.
     */
    private fun getTextAndBackground(type: QuoteIndicatorData.IndicatorType): Pair<String,Int> {

        val orangeShape = R.drawable.indicator_bg_orange_shape
        val greenShape =  R.drawable.indicator_bg_green_shape
        val redShape =  R.drawable.indicator_bg_red_shape

        return when (type) {
            QuoteIndicatorData.IndicatorType.TYPE_HIGH10 -> {
                val tabText = resources.getString(R.string.tab_high_10_day)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    greenShape
                } else {
                    redShape
                }
                // Anko's onClick sets the listener on this FrameLayout, so the whole badge is
                // tappable. A new setType call replaces the previous listener.
                onClick {
                    goToHighLow(HighLowType.HighDay)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_LOW10 -> {
                val tabText = resources.getString(R.string.tab_low_10_day)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    redShape
                } else {
                    greenShape
                }
                onClick {
                    goToHighLow(HighLowType.LowDay)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH -> {
                val tabText = resources.getString(R.string.tab_high_1_month)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    greenShape
                } else {
                    redShape
                }
                onClick {
                    goToHighLow(HighLowType.HighMonth)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW -> {
                val tabText = resources.getString(R.string.tab_low_1_month)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    redShape
                } else {
                    greenShape
                }
                onClick {
                    goToHighLow(HighLowType.LowMonth)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH -> {
                val tabText = resources.getString(R.string.tab_high_52_week)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    greenShape
                } else {
                    redShape
                }
                onClick {
                    goToHighLow(HighLowType.HighWeek)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW -> {
                val tabText = resources.getString(R.string.tab_low_52_week)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    redShape
                } else{
                    greenShape
                }
                onClick {
                    goToHighLow(HighLowType.LowWeek)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_DIV -> {
                val tabText = resources.getString(R.string.tab_div)
                onClick {
                    goToDividendMemo()
                }
                Pair(tabText, orangeShape)
            }
            QuoteIndicatorData.IndicatorType.TYPE_NOTICE -> {
                val tabText = resources.getString(R.string.tab_notice)
                onClick {
                    goToDividendNotice()
                }
                Pair(tabText, orangeShape)
            }
            // No listener is set for this type, so a listener from an earlier setType call on the
            // same view stays in place.
            QuoteIndicatorData.IndicatorType.TYPE_NOTICE_STOP -> {
                val tabText = resources.getString(R.string.tab_notice_stop)
                Pair(tabText, R.drawable.indicator_bg_red)
            }

            // The ex-date badge opens the same destination as the dividend badge, tag 415, with no
            // tab extra.
            QuoteIndicatorData.IndicatorType.TYPE_EXDATE -> {
                val tabText = resources.getString(R.string.tab_ex_date)
                onClick {
                    goToDividendMemo()
                }
                Pair(tabText, orangeShape)
            }
            QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY -> {
                val tabText = resources.getString(R.string.tab_rsi_buy)
                onClick {
                    goToRadar(RadarFragment.TabType.Buy)
                }
                Pair(tabText, orangeShape)
            }
            QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL -> {
                val tabText = resources.getString(R.string.tab_rsi_sell)
                onClick {
                    goToRadar(RadarFragment.TabType.Sell)
                }
                Pair(tabText, orangeShape)
            }
            // The golden and death crosses reuse the high/low color swap but open the radar screen
            // rather than the high/low screen.
            QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS -> {
                val tabText = resources.getString(R.string.tab_golden_croess)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    greenShape
                } else {
                    redShape
                }

                onClick {
                    goToRadar(RadarFragment.TabType.Golden)
                }
                Pair(tabText, bg)
            }
            QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS -> {
                val tabText = resources.getString(R.string.tab_dead_cross)
                val bg = if (App.instance.settingHolder.isHkColorTag) {
                    redShape
                } else {
                    greenShape
                }

                onClick {
                    goToRadar(RadarFragment.TabType.Dead)
                }
                Pair(tabText, bg)
            }
        }
    }
    /**
     * Opens tag 416 with no tab extra.
     */
    private fun goToDividendNotice(){
        goToLayer2(416)
    }
    private fun goToDividendMemo(){
        goToLayer2(415)
    }
    /**
     * The HighLowType value is passed as the "tab" extra, so it must be Serializable to fit
     * goToLayer2's parameter.
     */
    private fun goToHighLow(type: HighLowType){
        goToLayer2(405, type)
    }

    /**
     * Tag 302 is shared by all four radar badges; only the TabType extra tells buy, sell, golden
     * and dead apart.
     */
    private fun goToRadar(type: RadarFragment.TabType){
        goToLayer2(302, type)
    }
    /**
     * Looks up the site-map tag, stores it under the landing_data key, optionally adds a tab
     * selector, and starts Layer2Activity from this view's context.
     */
    private fun goToLayer2(tagId: Int, data: Serializable? = null){

        val intent = Intent(App.instance, Layer2Activity::class.java)
        // The tag for tagId must exist, because casting a null result to the non-null Serializable
        // type throws before the activity starts.
        intent.putExtra(context.getString(R.string.landing_data), SiteMapIns.findTagByID(tagId) as Serializable)
        // The "tab" extra is added only when a selector was passed, so dividend and notice intents
        // carry just the landing data.
        if (data != null)
            intent.putExtra("tab", data)
        context.startActivity(intent)
    }
}
