/*
 * Shows the app's settings as a single RecyclerView list and saves each choice the user makes.
 * setItem builds the rows from two sources: local preferences in SettingHolder, and the
 * push-subscription values held by AWSManager. A tap on a row reaches setSelectValue through a
 * provider callback. Local choices are saved and the list is rebuilt at once. Push and language
 * choices edit currentSettingMap, show the spinner and resubscribe. The subscribe callback set in
 * initView then rebuilds the list on the UI thread, and onDestroy removes that callback again.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.amazon.AWSManager
import com.zentetec.on.amazon.AWSSettingMap
import com.zentetec.on.amazon.AWSSubscribeCallback
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.BottomMenu
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.bean.SettingOnOffData
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider.SettingColorProvider
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider.SettingDisclaimerProvider
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider.SettingOnOffImageProvider
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider.SettingOnOffProvider
import com.zentetec.on.ui.adapter.multitype_provider.SettingPageProvider.provider.SettingVersionProvider
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.find

class SettingActivity : AppCompatActivity(), ToolbarManager{
    /**
     * Lazy, so the view lookup only happens after setContentView has inflated the layout.
     */
    override val toolbar by lazy { find<TopMenu>(R.id.top_menu) }
    /**
     * setItem refreshes this from AWSManager before each build. Each push or language toggle
     * changes a single field and then resubscribes, so the request still carries the current
     * values of the other fields.
     */
    private var currentSettingMap: AWSSettingMap = AWSSettingMap()
    private lateinit var landingData: SiteMapConfig.Overview.Tag
    /**
     * Created in onCreate before the first setItem; every row build and toggle reads it, and any
     * access before that point throws.
     */
    private lateinit var settingHolder: SettingHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        landingData = SiteMapIns.findTagByID(101) as SiteMapConfig.Overview.Tag
        initToolbar(getString(R.string.nav_setting))
        initBackBtn { onBackPressed() }
        // The settings button gets an empty handler because this screen is already open.
        initOnccFinBtn { App.getInstance().openOnccFinace() } ; initSettingBtn {}
        initBottomMenu()

        SettingHolder.Companion
        // Must run before setItem below, which reads every local setting from this holder.
        settingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(this))

        // The swipe layout is only a busy indicator: the pull gesture is disabled, and the spinner
        // is switched on and off from code around subscription calls.
        find<SwipeRefreshLayout>(R.id.swipeLayout).apply {
            isRefreshing = false
            isEnabled = false
        }
        setItem()
    }


    override fun onDestroy() {
        // Clears the callback installed in initView so that a late subscribe result does not
        // rebuild the views of a destroyed activity.
        AWSManager.getInstance(this,null).set_AWSSubscribeCallback(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.logAction(this, 101, "open_setting")
        // Relabels the top and bottom bars on every return to the screen, because the language
        // setting may have changed.
        updateLanguage()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        App.getInstance().shouldRefreshAdverts = true
    }

    /**
     * Every bottom-menu button opens its screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this
     * activity. The main button opens MainActivity; the others open Layer2Activity with a site-map
     * tag passed as the landing data extra.
     */
    private fun initBottomMenu(){
        find<BottomMenu>(R.id.navigation).setMainButtonTapped{
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()


        }
        find<BottomMenu>(R.id.navigation).setSecondButtonTapped {
            val intent: Intent = Intent(this , Layer2Activity::class.java)
            // The target of the second button depends on the main-page setting: true passes tag
            // 101, false passes tag 403.
            if (settingHolder.isMainPageReverse)
                intent.putExtra(getString(R.string.landing_data),SiteMapIns.findTagByID(101))
            else
                intent.putExtra(getString(R.string.landing_data),SiteMapIns.findTagByID(403))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            finish()
            startActivity(intent)

        }
        find<BottomMenu>(R.id.navigation).setPortfoButtonTapped {
            val intent: Intent = Intent(this , Layer2Activity::class.java)
           intent.putExtra(getString(R.string.landing_data),
               SiteMapIns.findTagByID(103))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            finish()
            startActivity(intent)
       }
        find<BottomMenu>(R.id.navigation).setNewsButtonTapped {
            val intent: Intent = Intent(this , Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(201))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            finish()
            startActivity(intent)
        }
        find<BottomMenu>(R.id.navigation).setTipsButtonTapped {
            val intent: Intent = Intent(this , Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(301))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            finish()
            startActivity(intent)
        }
        find<BottomMenu>(R.id.navigation).setStockButtonTapped {
            val intent: Intent = Intent(this , Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),
                SiteMapIns.findTagByID(408))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            finish()
            startActivity(intent)
        }
    }

    /**
     * Builds a fresh adapter and re-registers the AWS subscribe callback. Every setItem calls
     * this, so each refresh replaces both the adapter and the callback.
     */
    private fun initView(): MultiTypeAdapter {
        val adapter = MultiTypeAdapter()
        find<RecyclerView>(R.id.setting_rList).layoutManager = LinearLayoutManager(this)
        adapter.run {
            register(String::class.java)
                .to(
                    SettingVersionProvider(),
                    SettingDisclaimerProvider {
                        // The disclaimer row opens a web view. Its link is the configured
                        // disclaimerHost joined to a fixed path, then passed through formatUrl.
                        val intent = Intent(this@SettingActivity, WebViewActivity::class.java)
                        intent.putExtra("title", getString(R.string.setting_disclaimer))
                        intent.putExtra("link", App.getInstance().formatUrl("${IpConfigIns.getConfig()?.disclaimerHost}disclaimer/mobile/m18_an.html"))
                        intent.putExtra("type", "disclaimer")
                        startActivity(intent)
                    }
                )
                // non-empty text shows the version row, an empty one the disclaimer row
                .withLinker { _, t -> if (t.isNotEmpty()) 0 else 1 }
            // All three on/off providers send taps to setSelectValue. In the linker below, the
            // index picks the provider in the order given to to(): COLOR maps to 1
            // (SettingColorProvider), MAIN_PAGE maps to 2 (SettingOnOffImageProvider), and every
            // other type maps to 0.
            register(SettingOnOffData::class.java)
                .to(SettingOnOffProvider { t, isOption1 ->
                    setSelectValue(t, isOption1)
                },
                    SettingColorProvider { t, isOption1 ->
                        setSelectValue(t, isOption1)
                    },
                    SettingOnOffImageProvider{t, isOption1 ->
                        setSelectValue(t, isOption1)
                    })
                .withLinker { _, t ->
                    when (t.type) {
                        SettingType.COLOR -> 1
                        SettingType.MAIN_PAGE -> 2
                        else -> 0
                    }
                }
        }

        // The callback can arrive off the main thread, so the view work is posted with
        // runOnUiThread. subscribeSuccess is ignored: either way the rows are rebuilt from
        // AWSManager's current values, and that rebuild also stops the spinner.
        AWSManager.getInstance(this,null).set_AWSSubscribeCallback(object :
            AWSSubscribeCallback {
            override fun preExecute() {
            }
            override fun postExecute(subscribeSuccess: Boolean) {
                runOnUiThread {
                    setItem()
                    updateLanguage()
                }
            }
        })
        return adapter
    }

    /**
     * Local settings (MAIN_PAGE, LAYOUT_DISPLAY, AUTO_UPDATE, COLOR) are saved and redrawn right
     * away. PUSH_ON_OFF, PUSH_MUTE and LANGUAGE only send a subscription, and their redraw waits
     * for the callback.
     */
    private fun setSelectValue(type: SettingType, isOption1: Boolean) {
        when(type) {
            SettingType.MAIN_PAGE -> {
                settingHolder.isMainPageReverse = isOption1
                // The bottom menu is refreshed as well, since the tag behind its second button
                // follows this setting.
                find<BottomMenu>(R.id.navigation).updateLanguage()
                setItem()
            }
            SettingType.LAYOUT_DISPLAY -> {
                // Stored as a string; setItem treats only "big_font" as option 1, so any other
                // stored value shows as option 2.
                settingHolder.layoutDisplay = if (isOption1) "big_font" else "normal"
                setItem()
            }
            SettingType.AUTO_UPDATE -> {
                settingHolder.isAutoUpdate = isOption1
                setItem()
            }
            SettingType.PUSH_ON_OFF -> {
                AWSManager.getInstance(this,null).run {
                    currentSettingMap.set_verHk(isOption1)
                    // The spinner turns on before the request and is turned off only by setItem,
                    // once postExecute fires.
                    find<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
                    subscrible(currentSettingMap)
                }
            }
            SettingType.PUSH_MUTE -> {
                AWSManager.getInstance(this,null).run {
                    currentSettingMap.set_mute(isOption1)
                    find<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
                    subscrible(currentSettingMap)
                }
            }
            SettingType.LANGUAGE -> {
                AWSManager.getInstance(this,null).run {
                    // Traditional and simplified are always set as opposites. For example,
                    // isOption1 = true sends tChi = true and sChi = false.
                    currentSettingMap.set_tChi(isOption1)
                    currentSettingMap.set_sChi(!isOption1)
                    find<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
                    subscrible(currentSettingMap)
                    // Saved locally at once, without waiting for the subscription result; the next
                    // setItem uses it to pick the tc or sc main-page images.
                    settingHolder.isZh = isOption1
                }
            }
            SettingType.COLOR -> {
                settingHolder.isHkColorTag = isOption1
                setItem()
            }
        }
    }

    /**
     * Copies verHk, tChi and mute from AWSManager into currentSettingMap. It then lists seven
     * on/off rows in a fixed order, followed by the version and disclaimer string rows, and
     * installs them on a new adapter.
     */
    private fun setItem() {
        val adapter = initView()
        val amazonSettingData = AWSManager.getInstance(this,null)
        val items = Items()
        currentSettingMap.run {
            set_verHk(amazonSettingData.getVerHk())
            set_tChi(amazonSettingData.getTChi())
            set_mute(amazonSettingData.getMute())
            // Example: with isZh true, the main-page row shows setting_home_option1_tc and
            // setting_home_option2_tc; otherwise it shows the _sc drawables.
            val option1Id = if (settingHolder.isZh) R.drawable.setting_home_option1_tc else R.drawable.setting_home_option1_sc
            val option2Id = if (settingHolder.isZh) R.drawable.setting_home_option2_tc else R.drawable.setting_home_option2_sc
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_main_page),
                    getString(R.string.nav_record),
                    getString(R.string.nav_main),
                    SettingType.MAIN_PAGE,
                    settingHolder.isMainPageReverse,
                    get_verHk(),
                    option1Id,
                    option2Id
                )
            )
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_layout_display),
                    getString(R.string.nav_display_big_font),
                    getString(R.string.nav_display_detail_info),
                    SettingType.LAYOUT_DISPLAY,
                    settingHolder.layoutDisplay == "big_font",
                    get_verHk()
                )
            )
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_auto_update),
                    getString(R.string.setting_on),
                    getString(R.string.setting_off),
                    SettingType.AUTO_UPDATE,
                    settingHolder.isAutoUpdate,
                    get_verHk()
                )
            )
            // Here get_verHk() is passed twice: once as the selected value of the push switch and
            // once as the shared sixth argument.
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_push_on_off),
                    getString(R.string.setting_on),
                    getString(R.string.setting_off),
                    SettingType.PUSH_ON_OFF,
                    get_verHk(),
                    get_verHk()
                )
            )
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_push_mute),
                    getString(R.string.setting_on),
                    getString(R.string.setting_off),
                    SettingType.PUSH_MUTE,
                    get_mute(),
                    get_verHk()
                )
            )
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_language),
                    getString(R.string.setting_zh),
                    getString(R.string.setting_cn),
                    SettingType.LANGUAGE,
                    get_tChi(),
                    get_verHk()
                )
            )
            // Blank option labels; the COLOR linker entry sends this row to SettingColorProvider
            // instead of the plain on/off provider.
            items.add(
                SettingOnOffData(
                    getString(R.string.setting_color),
                    "",
                    "",
                    SettingType.COLOR,
                    settingHolder.isHkColorTag,
                    get_verHk()
                )
            )
            // Needs a non-empty app_version so the String linker picks the version row; the empty
            // string on the next line becomes the disclaimer row.
            items.add(getString(R.string.app_version))
            items.add("")
            adapter.items = items
            find<RecyclerView>(R.id.setting_rList).adapter = adapter
            adapter.notifyDataSetChanged()
            // Ends the busy state started by a push or language toggle; during a plain local
            // rebuild it is already off.
            find<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
    }

    /**
     * updateTopNavBarLanguage comes from ToolbarManager; together with the bottom menu refresh it
     * relabels both bars.
     */
    private fun updateLanguage(){
        updateTopNavBarLanguage()
        find<BottomMenu>(R.id.navigation).updateLanguage()

    }

    /**
     * Each value names one settings row. setSelectValue branches on it to choose the storage and
     * refresh path, and initView's linker uses it to choose the provider.
     */
    enum class SettingType {
        MAIN_PAGE,
        LAYOUT_DISPLAY,
        AUTO_UPDATE,
        PUSH_ON_OFF,
        PUSH_MUTE,
        LANGUAGE,
        COLOR
    }
}
