/*
 * Hosts the home screen. On creation it makes sure the stored publish group is m18, then retries a
 * failed subscription or subscribes afresh, and may open a quote screen when launched with
 * openFrom "oncc". It then builds the toolbar, content fragment, search bar and bottom menu. The
 * stored main-page-reverse setting, kept in isReverse, decides whether a RecordFragment for
 * site-map tag 403 or a MainFragment fills the content container, and onResume rebuilds that
 * fragment when the setting changes. A posted call asks for notification permission on Android 13
 * and later, and the consent form follows either directly or from the permission result.
 */
package com.zentetec.on.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.zentetec.on.R
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.amazon.AWSData
import com.zentetec.on.amazon.AWSManager
import com.zentetec.on.core.App
import com.zentetec.on.core.Launcher
import com.zentetec.on.customComponent.BottomMenu
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.customComponent.StockSearchBarResultView
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.ui.fragment.MainFragment
import com.zentetec.on.ui.fragment.RecordFragment
import com.zentetec.on.utilities.ToastUtil
import org.jetbrains.anko.startActivity

class MainActivity : BaseMarqueeViewActivity(), ToolbarManager {
    private lateinit var awsManager: AWSManager

    companion object {
        const val PUSH_PERMISSION_REQUEST_CODE = 1001
        /**
         * Lives in the companion, so it outlasts recreation of this activity and stops the
         * permission prompt from being requested again. It is set true whether the user grants the
         * permission or not.
         */
        var hasRequirePushPermission = false
    }
    /**
     * Lazy, so the view lookup waits until first use, after setContentView has inflated the
     * layout.
     */
    override val toolbar: TopMenu by lazy {
        findViewById<TopMenu>(R.id.top_menu)
    }

    private var isReverse = true
    /**
     * Holds the fragment currently placed in content_container; the keyboard callbacks check
     * whether it is a BaseListFragment.
     */
    private var fragment: Fragment? = null
    private var openFromOncc = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val mContext = this
        val awsData = AWSData(mContext)
        awsManager = AWSManager.getInstance(mContext, null)

        var needSubscribe = false

        var group = awsData.getAWS_pubcountrycode()
        // Any group other than m18, compared ignoring case, is overwritten, and that change marks
        // a new subscription as needed.
        if(!group.equals("m18",ignoreCase = true)){
            awsData.setAWS_pub("m18")
            needSubscribe = true
        }

        // A recorded failed subscription is retried only while no subscription thread runs. When
        // this branch is taken, the subscribe below is skipped even if the group was just changed.
        if (!awsManager.anyThreadIsRunning() && awsManager.failSubscriptionExist()) {
            awsManager.restartFailSubscription()
        } else {
            if (needSubscribe) {
                awsManager.subscrible(awsData.awsLocalValue)
            }
        }

        openFromOncc = intent.getStringExtra("openFrom") == "oncc"
        if (openFromOncc) {
            val stockCode = intent.getStringExtra("stockCode")
            // Empty or missing stock codes are ignored, so the home screen stays in front.
            if (stockCode != null && stockCode.length > 0) {
                App.getInstance().goToQuoteActivity(mContext, stockCode)
            }
        }

        // Must be read before initView, because selectFragmentByParm and the banner tag choice
        // below depend on it.
        isReverse = SettingHolder(PreferenceManager.getDefaultSharedPreferences(mContext)).isMainPageReverse

        initView()

        val tag = if (isReverse) SiteMapIns.findTagByID(403) else SiteMapIns.findTagByID(101)
        var searchBarBottomBannerId = tag?.adZone?.searchBarBottomBanner
        // The search-bar banner comes from the site-map tag when its value is non-blank; otherwise
        // it falls back to the remote config's searchStockBottomBanner.
        if (searchBarBottomBannerId.isNullOrBlank()) {
            searchBarBottomBannerId = BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!
        } else {
            searchBarBottomBannerId = tag?.adZone?.searchBarBottomBanner!!
        }
        attachKeyboardListeners()
        findViewById<StockSearchBar>(R.id.stock_search_bar).initWith(this, findViewById<StockSearchBarResultView>(R.id.stock_search_bar_result_view), searchBarBottomBannerId)

        // Posting defers the permission request until after onCreate returns, so it runs once the
        // activity has finished setting up.
        Handler(Looper.getMainLooper()).post {
            requirePushPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back never closes the screen directly; only the dialog's positive button calls finish.
        AlertsDialog.show(this, "", getString(R.string.alert_confirm_exit),
                positiveButtonOnClick = {
                    finish()
                },
                negativeButtonOnClick = {
                })
    }

    private fun initView() {
        initSitemapBtn(true, {
            startActivity<SiteMapActivity>()
        })
        initOnccFinBtn {
            App.getInstance().openOnccFinace()
        }
        initSettingBtn {
            startActivity<SettingActivity>()
        }

        initMenuStatus()
        setTitleOnClick {
            startActivity<SiteMapActivity>()
        }

        selectFragmentByParm()
        initBottomMenu()
    }


    /**
     * Each call creates a new fragment, so a reverse-setting change discards the old fragment's
     * state. MainFragment receives an empty bundle; RecordFragment receives tag 403 under the
     * landingParm key. enableMarqueeIndex is true only for the reversed layout.
     */
    private fun selectFragmentByParm() {
        val bundle = Bundle()
        if (isReverse) {
            fragment = RecordFragment()
            val tag = SiteMapIns.findTagByID(403)
            bundle.putSerializable(getString(R.string.landingParm), tag)
            initToolbar(tag!!.title, true)
            enableMarqueeIndex = true
        } else {
            fragment = MainFragment()
            initToolbar(getString(R.string.nav_home), true)
            enableMarqueeIndex = false
        }
        fragment?.arguments = bundle
        // The replacement fragment also becomes the one the keyboard callbacks inspect.
        fragmentTransection(fragment!!)

    }

    override fun onResume() {

        // Runs before super.onResume, so the fragment is swapped when the setting was changed
        // while another screen was in front, for example after SettingActivity returns.
        if (isReverse != SettingHolder(PreferenceManager.getDefaultSharedPreferences(this)).isMainPageReverse) {
            isReverse = SettingHolder(PreferenceManager.getDefaultSharedPreferences(this)).isMainPageReverse
            selectFragmentByParm()
        }
        super.onResume()
        // Runs on every resume so the toolbar, bottom menu and search bar pick up a language
        // change made on another screen.
        updateLanguage()
    }

    private fun updateLanguage() {
        updateTopNavBarLanguage()
        findViewById<BottomMenu>(R.id.navigation).updateLanguage()

        // update all txt
        findViewById<StockSearchBar>(R.id.stock_search_bar).updateLanguage()
    }



    private fun initBottomMenu() {

        findViewById<BottomMenu>(R.id.navigation).setMainButtonTapped {
            // Tapping the main button only clears tpShouldShow; it opens no screen.
            AppConstant.AdValues.tpShouldShow = false
        }

        findViewById<BottomMenu>(R.id.navigation).setSecondButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            // The second button opens the page the home screen is not already showing: tag 101
            // when reversed, 403 otherwise.
            if (isReverse)
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(101))
            else
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(403))

            // CLEAR_TOP makes Android reuse a Layer2Activity already in the task and close the
            // activities above it, instead of stacking another copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setPortfoButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(103))

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setNewsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(201))

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setTipsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(301))

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        findViewById<BottomMenu>(R.id.navigation).setStockButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(408))

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

    }

    private fun fragmentTransection(fragment: Fragment) {
        val fragmentTransection = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment was in content_container, and commit schedules the
        // change rather than applying it immediately.
        fragmentTransection.replace(R.id.content_container, fragment).commit()
    }


    /**
     * Divides by screen density and truncates. With density 2.0, 100 gives 50 and 3 gives 1.
     */
    fun getDp(dp: Int): Int {
        val dm = Resources.getSystem().displayMetrics
        val size = dp / dm.density
        return size.toInt()
    }

    /**
     * Multiplies by screen density and truncates. With density 1.5, 10 gives 15 and 3 gives 4.
     */
    fun getPx(px: Int): Int {
        val dm = Resources.getSystem().displayMetrics
        val size = px * dm.density
        return size.toInt()
    }

    override fun onHideKeyboard() {
        super.onHideKeyboard()

        // Restores the search bar and the bottom menu that onShowKeyboard hid.
        findViewById<StockSearchBar>(R.id.stock_search_bar).onHideKeyboard()
        findViewById<BottomMenu>(R.id.navigation).visibility = View.VISIBLE

        // Reloads the bottom banner because onShowKeyboard hid it and may have released its
        // controller.
        if (fragment is BaseListFragment)
            (fragment as BaseListFragment).loadBottomBanner()
    }

    override fun onShowKeyboard(keyboardHeight: Int) {
        super.onShowKeyboard(keyboardHeight)

        // GONE instead of INVISIBLE, so the menu gives its space back while the keyboard is open.
        findViewById<BottomMenu>(R.id.navigation).visibility = View.GONE

        if (fragment is BaseListFragment) {
            val fragment = (fragment as BaseListFragment)
            findViewById<View>(fragment.bottomBannerLayoutId)?.visibility = View.GONE
            // The banner controller is released only when the search field holds focus; other
            // inputs just hide the banner view.
            if (findViewById<StockSearchBar>(R.id.stock_search_bar).editSearch.isFocused) {
                fragment.botmBannerController?.release()
            }
        }
    }

    private fun requirePushPermission() {
        // Below Android 13 there is no runtime notification permission, so the consent check runs
        // at once. Once the request has been made, later calls do nothing until the flag is
        // cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            hasRequirePushPermission == false) {
            // Check if permission is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request permission
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    PUSH_PERMISSION_REQUEST_CODE)
            } else {
                // With the permission already granted, no result callback will arrive, so the
                // consent form is checked here instead.
                showGoogleConsentFormIfNeeded()
            }
            hasRequirePushPermission = true
        } else {
            showGoogleConsentFormIfNeeded()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PUSH_PERMISSION_REQUEST_CODE &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // grantResults can be empty when the request is interrupted, so a hint appears only
            // for an explicit denial.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showCustomViewToast(this, getString(R.string.permission_decline_hints), Toast.LENGTH_LONG)
            }
            // The consent check runs whether or not the permission was granted.
            showGoogleConsentFormIfNeeded()
        }
    }

    private fun showGoogleConsentFormIfNeeded() {
        // A missing config or flag counts as false, so no form is shown.
        val showGoogleUMPDialog = BasicConfigIns.getConfig()
            ?.remoteSetting?.adConfig?.showGoogleUMPDialog ?: false
        // All three must hold: the remote flag is on, the Launcher transition page has not been
        // shown, and the form is still pending.
        if (showGoogleUMPDialog &&
            !Launcher.hasShowTranspage &&
                Launcher.needToShowConsentForm) {
            CLog.d("GoogleUMP", "start loadAndShowConsentFormIfRequired")
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { e: FormError? ->
                if (e != null) {
                    CLog.d("GoogleUMP", "loadAndShowConsentFormIfRequired err -> " + String.format("%s: %s", e.errorCode, e.message))
                }
                CLog.d("GoogleUMP", "loadAndShowConsentFormIfRequired complete")
                // Cleared after both success and error, so later calls skip the form.
                Launcher.needToShowConsentForm = false
            }
        }
    }
}
