/*
 * Shows the site map as a vertical list of the overview entries from the SiteMapIns config, drawn
 * by SiteMapViewProvider, and turns a tap on an entry or a bottom-menu button into navigation to
 * another screen. onCreate reads the dropdown extra, then initView sets up the toolbar, registers
 * the list binder and wires the bottom menu, and only then does createItem fill and attach the
 * list. Every navigation path starts its target with FLAG_ACTIVITY_CLEAR_TOP and finishes this
 * activity, so the site map does not stay on the back stack. The MasterApiManager made with each
 * instance is handed to the view provider and disposed in onDestroy.
 */
package com.zentetec.on.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.BottomMenu
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.SiteMapViewProvider
import java.io.Serializable
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.startActivity

class SiteMapActivity : AppCompatActivity(),
        ToolbarManager {
    /**
     * Resolved lazily on first use, so it only works after setContentView; initToolbar in initView
     * is the first access.
     */
    override val toolbar by lazy { findViewById<TopMenu>(R.id.top_menu) }
    private var openFromDropdownBtn: Boolean  = false
    private val adapter       = MultiTypeAdapter()
    private val items         = Items()
    private val apiManger     = MasterApiManager.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_map)
        // Defaults to false when the launching intent has no such extra.
        openFromDropdownBtn = intent.getBooleanExtra("open-from-dropdown-button", false)
        initView()
        createItem()
    }

    override fun finish() {
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the toolbar and bottom menu labels each time the screen comes to the
        // foreground, not only when it is created.
        updateLanguage()
    }

    private fun initView() {
        initToolbar(getString(R.string.nav_sitemap))
        initBackBtn{
            onBackPressed()
        }

        initOnccFinBtn {
            App.getInstance().openOnccFinace()
        }

        initSettingBtn {
            startActivity<SettingActivity>()
            // Finishing here removes the site map from the back stack, so going back from settings
            // does not return to it.
            finish()
        }

        findViewById<RecyclerView>(R.id.rList).layoutManager = LinearLayoutManager(this)
        // Registration must come before createItem assigns the items, because the adapter picks
        // the binder by item class.
        adapter.register(SiteMapConfig.Overview::class.java,
                SiteMapViewProvider({
                    // Routing by landingId: "Quote" opens QuoteActivity with the tapped entry and
                    // the onSiteMap flag, "Chart" opens FullChartActivity with no extras, and any
                    // other value opens Layer2Activity with the entry.
                    when {
                        it.landingId.equals("Quote")   -> {
                            val intent = Intent(this, QuoteActivity::class.java).apply {
                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                // The whole entry travels under the landing_data key, so the cast
                                // throws ClassCastException unless Overview is Serializable.
                                putExtra(getString(R.string.landing_data), it as Serializable)
                                //For Back button
                                putExtra("onSiteMap",true)
                            }
                            startActivity(intent)
                            finish()
                        }
                        it.landingId.equals("Chart")   -> {
                            val intent = Intent(this, FullChartActivity::class.java).apply {
                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            startActivity(intent)
                            finish()
                        }
                        else ->{
                            val intent = Intent(this, Layer2Activity::class.java).apply {
                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                putExtra(getString(R.string.landing_data), it as Serializable)
                            }
                            startActivity(intent)
                            finish()
                        }
                    }

                },
                        applicationContext,
                        apiManger))
        initBottomMenu()
    }

    private fun createItem() {
        // The double-bang throws NullPointerException when the config or its overview list is
        // null, so the site map config has to be loaded before this screen opens.
        items.addAll(SiteMapIns.getConfig()?.overview!!)
        adapter.items = items
        // The items are set before the adapter is attached, so the first layout pass already has
        // the full list.
        findViewById<RecyclerView>(R.id.rList).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun initBottomMenu(){
        findViewById<BottomMenu>(R.id.navigation).setMainButtonTapped {
            val intent = Intent(this, MainActivity::class.java).apply {
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }
        findViewById<BottomMenu>(R.id.navigation).setSecondButtonTapped {
            val intent = Intent(this,Layer2Activity::class.java)
            // Preferences are read on every tap, so a change to isMainPageReverse applies without
            // restarting this screen.
            val settingHolder = PreferenceManager.getDefaultSharedPreferences(this@SiteMapActivity).run { SettingHolder(this) }

            // The reverse setting decides which tag ID the second button opens: 101 when true and
            // 403 when false.
            when(settingHolder.isMainPageReverse){
                true -> intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(101) as Serializable)
                false -> intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(403) as Serializable)
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            finish()
            startActivity(intent)
        }

        // Each remaining button opens Layer2Activity with a fixed tag ID looked up in SiteMapIns.
        // Like the second button, it finishes this activity before starting the target.
        findViewById<BottomMenu>(R.id.navigation).setPortfoButtonTapped {
            val intent = Intent(this,Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data),  SiteMapIns.findTagByID(103) as Serializable)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            finish()
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setNewsButtonTapped {
            val intent = Intent(this,Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(201) as Serializable)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            finish()
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setTipsButtonTapped {
            val intent = Intent(this,Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(301) as Serializable)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            finish()
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setStockButtonTapped {
            val intent = Intent(this,Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(408) as Serializable)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            finish()
            startActivity(intent)
        }
    }

    private fun updateLanguage(){
        // Comes from ToolbarManager and updates the top bar. The bottom menu updates its own
        // labels.
        updateTopNavBarLanguage()
        findViewById<BottomMenu>(R.id.navigation).updateLanguage()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the api manager that this instance gave to SiteMapViewProvider.
        apiManger.dispose()
    }
}
