/*
 * Runs the app's launch sequence. On create it starts a consent-status request, reads the
 * advertising ID on a worker thread, and downloads the remote config. The config callback then
 * runs a version check that may block on an update dialog. After that, a first install migrates
 * old XML and preference data before determineAction opens either the user guide or an app-launch
 * transpage ad, and then MainActivity. The public companion flags hold launch state, and
 * shouldStartFrontPage links onPause to onResume so that coming back to this screen from anywhere
 * jumps to the front page.
 */
package com.zentetec.on.core

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.UserGuideActivity
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController
import com.zentetec.on.amazon.AWSLocalStorage
import com.zentetec.on.amazon.AWSManager
import com.zentetec.on.amazon.AWSSettingMap
import com.zentetec.on.amazon.AWSSubscribeCallback
import com.zentetec.on.amazon.storage.PrefManager_apply
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.oldData.OldStockFavorite
import com.zentetec.on.data.gson.oldData.OldStockSearch
import com.zentetec.on.data.gson.oldData.OldUserSettings
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.data.sharedPreferences.OldSetting
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.JsonForceListManager
import com.zentetec.on.utilities.SharedPreferenceUtil
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

class Launcher : AppCompatActivity() {
    companion object {
        /**
         * Set only in the UMP success callback, to true when the consent status is REQUIRED.
         * loadTranspage reads it, so a callback that arrives after that read has no effect on this
         * launch.
         */
        var needToShowConsentForm = false
        /**
         * Starts true. It is set false when the user guide is opened or the consent path skips the
         * ad, and true when the transpage path is taken.
         */
        var hasShowTranspage = true

        /**
         * Copies stockCode and openFrom only when the incoming intent carries both. A null
         * currentIntent or a single missing extra copies nothing.
         */
        fun putExtraIfOpenFromOncc(targetIntent: Intent, currentIntent: Intent?) {
            if (currentIntent?.getStringExtra("openFrom") != null &&
                currentIntent.getStringExtra("stockCode") != null
            ) {
                targetIntent.putExtra("stockCode", currentIntent.getStringExtra("stockCode"))
                targetIntent.putExtra("openFrom", currentIntent.getStringExtra("openFrom"))
            }
        }
    }

    /**
     * Once true, the next onResume calls toFrontPage. Returning from the Play Store or a
     * full-screen ad therefore skips the remaining launch steps.
     */
    private var shouldStartFrontPage = false
    private var transpageController: OpxTranspageController? = null
    /**
     * Owned by this activity and disposed in onDestroy. getPortfo creates its own separate manager
     * for the legacy login.
     */
    private val apiManager = MasterApiManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        // The consent request runs alongside the config download. Its result matters only if it
        // lands before loadTranspage reads needToShowConsentForm.
        requestConsentInfoUpdate()
        OpxTranspageController.transpageOpened = false

        getAdvertisingInfo()
        downloadConfigFile()
    }

    override fun onDestroy() {
        super.onDestroy()

        transpageController?.release()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        if (shouldStartFrontPage) {
            toFrontPage()
        }
    }

    override fun onPause() {
        super.onPause()
        // Every pause arms the jump to the front page, including one caused by the store link or
        // by an ad screen.
        shouldStartFrontPage = true
    }

    private fun downloadConfigFile() {
        // The first and third callbacks both continue to checkingUpdataStatus, so startup proceeds
        // whether or not the download succeeds. The middle callback does nothing.
        apiManager.downloadConfig(
            { checkingUpdataStatus() },
            { },
            {
                checkingUpdataStatus()
            }
        )
    }

    private fun checkingUpdataStatus() {
        // 起跑檢查 cookie
        forceLogoutWhenInvalidCookie()

        // Reads from whatever config BasicConfigIns holds at this point, which may be null after a
        // failed download. Every field then becomes null.
        val versionNumber = BasicConfigIns.config?.remoteSetting?.versionChecking?.versionNumber
        val forceUpdate = BasicConfigIns.config?.remoteSetting?.versionChecking?.forceUpdate
        val apkMsg = BasicConfigIns.config?.remoteSetting?.versionChecking?.msg
        val apkPackageName = BasicConfigIns.config?.remoteSetting?.versionChecking?.link

        // The config's link field is used as the package id in a Play Store details URL.
        val intent = Intent(
            Intent.ACTION_VIEW,
            android.net.Uri.parse("https://play.google.com/store/apps/details?id=$apkPackageName")
        )

        // Not cancelable, so back presses and outside taps cannot dismiss it; the user must choose
        // a button.
        val alertDialogBuilder = AlertDialog.Builder(this@Launcher)
            .setCancelable(false)
            .setMessage(apkMsg)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("軟件更新")
        // A missing number defaults to 1. For example, "95" gives 95 > 94 and shows the dialog,
        // while "94" or null skips straight to checkingOldData.
        if (94 < (versionNumber?.toInt() ?: 1)) {
            //要更新才行
            //無法逃出的dialog
            if (forceUpdate?.toBoolean() == true) {
                alertDialogBuilder
                    .setPositiveButton("立即更新") { _, _ ->
                        startActivity(intent)
                        // Ending the process after opening the store stops the app from continuing
                        // past the dialog on this version.
                        Process.killProcess(Process.myPid())
                    }
            } else {
                //跳去商店
                alertDialogBuilder
                    .setPositiveButton("立即更新") { _, _ ->
                        startActivity(intent)
                        Process.killProcess(Process.myPid())
                    }
                    .setNegativeButton("稍後更新") { _, _ ->
                        checkingOldData()
                    }
            }

            alertDialogBuilder.show()
        } else {
            checkingOldData()
        }
    }

    /**
     * CLEAR_TOP plus finish removes the launcher from the back stack. The stockCode and openFrom
     * extras are forwarded to MainActivity.
     */
    private fun toFrontPage() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtraIfOpenFromOncc(intent, getIntent())
        startActivity(intent)
        finish()
    }

    /**
     * Maps the device's SDK level to a release name through a sparse lookup. For example, SDK_INT
     * 26 gives "8.0", and any level not in the table, such as 30, gives "".
     */
    private fun getOsVersion(): String {
        val array = SparseArray<String>()
        array.put(Build.VERSION_CODES.O_MR1, "8.1")
        array.put(Build.VERSION_CODES.O, "8.0")
        array.put(Build.VERSION_CODES.N_MR1, "7.1")
        array.put(Build.VERSION_CODES.N, "7.0")
        array.put(Build.VERSION_CODES.M, "6.0")
        array.put(Build.VERSION_CODES.LOLLIPOP_MR1, "5.1")
        array.put(Build.VERSION_CODES.LOLLIPOP, "5.0")
        array.put(Build.VERSION_CODES.KITKAT_WATCH, "4.4W")
        array.put(Build.VERSION_CODES.KITKAT, "4.4")
        array.put(Build.VERSION_CODES.JELLY_BEAN_MR2, "4.3")
        array.put(Build.VERSION_CODES.JELLY_BEAN_MR1, "4.2")
        array.put(Build.VERSION_CODES.JELLY_BEAN, "4.1")
        array.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "4.0")
        array.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "4.0")
        array.put(Build.VERSION_CODES.HONEYCOMB_MR2, "3.2")
        array.put(Build.VERSION_CODES.HONEYCOMB_MR1, "3.1")
        array.put(Build.VERSION_CODES.HONEYCOMB, "3.0")
        array.put(Build.VERSION_CODES.GINGERBREAD_MR1, "2.3")
        array.put(Build.VERSION_CODES.GINGERBREAD, "2.3")
        return array.get(Build.VERSION.SDK_INT, "")
    }

    private fun checkingOldData() {
        // Migration runs only when firstInstall is set. getPortfo and getRecord only log their
        // errors, and getSetting runs last because it is the step that calls determineAction.
        var settingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(this))
        //查看第一次登录，第一次会读取旧数据
        if (settingHolder.firstInstall) {
            getPortfo()
            getRecord(getString(R.string.STOCK_LIST_SEARCH_XML_LOCAL), "hk")

            getRecord(getString(R.string.STOCK_LIST_SEARCH_XML_LOCALSH), "sh")

            getRecord(getString(R.string.STOCK_LIST_SEARCH_XML_LOCALSZ), "sz")


            getSetting()
            // Cleared so later launches go straight to determineAction. getSetting may still be
            // waiting on its subscription callback when this runs.
            settingHolder.firstInstall = false
        } else {
            determineAction()
        }
    }

    //撈預設shareprefs
    private fun getSetting() {
        // Merges old "myPrefs" flags and AWS local values into SettingHolder. It re-subscribes
        // only when a push or language value changed. Every path, including the catch, continues
        // to determineAction, so a migration error does not stall the launch.
        try { //建立基本物件
            val settingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(this))
            //撈舊資料，可能不存在
            val myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            val oldSetting = OldSetting(myPrefs)
            val storage = AWSLocalStorage(this)
            val amMng = AWSManager.getInstance(this, null)
            // Starts from AWSManager's current verHk, tChi and mute, so only the fields changed
            // below differ from the existing subscription.
            val setting = AWSSettingMap()
            setting.set_verHk(amMng.verHk)
            setting.set_tChi(amMng.tChi)
            setting.set_mute(amMng.mute)
            var updatBoo = false
            // An old flag of "1" turns the matching new setting off. The flag is then blanked so
            // it is not applied again.
            if (oldSetting.AutoRefreschSetting == "1") {
                settingHolder.isAutoUpdate = false
                oldSetting.AutoRefreschSetting = ""
            }
            if (oldSetting.ColorSetting == "1") {
                settingHolder.isHkColorTag = false
                oldSetting.ColorSetting = ""
            }
            // Switches to simplified Chinese both locally and in the subscription, so a
            // re-subscribe is needed.
            if (oldSetting.TsCnSetting == "1") {
                updatBoo = true
                settingHolder.isZh = false
                setting.set_tChi(false)
                setting.set_sChi(true)
                oldSetting.TsCnSetting = ""
            }
            // Defaults to AWSManager's own value, so a missing key counts as no change.
            val _verHk = storage.getBoolean("_bknSubscribe", amMng.verHk)
            if (amMng.verHk != _verHk) {
                updatBoo = true
                setting.set_verHk(_verHk)
                settingHolder.allowPush = _verHk
            }

            val mute = storage.getBoolean("mute", amMng.mute)
            if (amMng.mute != mute) {
                updatBoo = true
                setting.set_mute(mute)
                settingHolder.isMutePush = mute
            }
            if (updatBoo) {
                amMng.set_AWSSubscribeCallback(object : AWSSubscribeCallback {
                    override fun preExecute() {}
                    override fun postExecute(subscribeSuccess: Boolean) {
                        // The launch continues on the UI thread whatever subscribeSuccess reports.
                        runOnUiThread { determineAction() }
                    }
                })
                amMng.subscrible(setting)
            } else {
                determineAction()
            }
        } catch (e: Exception) {
            CLog.d("m18log", "getSetting: $e")
            determineAction()
        }
    }

    //確認是否登入，且有股票資料
    private fun getPortfo() {
        // When the new Portfolio has no username, copies the credentials from the old user XML and
        // deletes that file. It then reads the old favorites and, unless checkCookieNeedUpdate
        // says so for the first stock's updatetime, logs in asynchronously. A cookie result sets
        // LOGIN_STATUS to 1 with today's date, or to 0. If a username already exists, both old
        // files are only deleted.
        try { //建立基本物件

            val sharedPref =
                PreferenceManager.getDefaultSharedPreferences(App.instance)
            val portfo = Portfolio(sharedPref)
            //TODO 資料遷移
            if (portfo.USERNAME == "") { //進入撈舊資料模式
                val gson = Gson()
                val myFile = getString(R.string.USER_XML_LOCAL)
                // readFileToJson gives "" when the file is missing or unreadable, and no object
                // results.
                val oldUserSettings = gson.fromJson(readFileToJson(myFile, ""), OldUserSettings::class.java)
                if (oldUserSettings != null) {
                    val userName: String = oldUserSettings.userInfo.user.userName
                    val password: String = oldUserSettings.userInfo.user.userPassword
                    portfo.USERNAME = userName
                    portfo.PASSWORD = password
                    //撈舊股票夾資料頁，執行後刪除檔案
                    deleteFile(getString(R.string.USER_XML_LOCAL))
                    val favoriteGson = Gson()
                    val myFile1 = getString(R.string.STOCK_LIST_FAVORITE_XML_LOCAL)
                    val oldStockFavorite = favoriteGson.fromJson(
                        readFileToJson(myFile1, "/stockList/stock"),
                        OldStockFavorite::class.java )
                    if (oldStockFavorite != null) {
                        // first() throws on an empty stock list. The outer catch then logs it, and
                        // the favorites file is not deleted.
                        if(!App.instance.checkCookieNeedUpdate(oldStockFavorite.stockList.stock.first().updatetime)) {
                            val apiMng = MasterApiManager.Factory.create()
                            apiMng.login(
                                userName,
                                password,
                                { },
                                { response ->
                                    val loginMsg = response.replace(Regex("[\\r\\n]+"), "")
                                    if (loginMsg.contains("SUCCESS", true)) {
                                        apiMng.getCookie(
                                            {  },
                                            {
                                                portfo.LOGIN_STATUS = 1
                                                // Stored as year-month-day text.
                                                val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
                                                portfo.LAST_UPDATE_DATE = date
                                            },
                                            { portfo.LOGIN_STATUS = 0 }
                                        )
                                    }
                                },
                                {}
                            )
                        }
                        // Deleted whether or not a login was started. Because login is
                        // asynchronous, this runs before any login result.
                        deleteFile(getString(R.string.STOCK_LIST_FAVORITE_XML_LOCAL))
                    }
                }
            } else {
                deleteFile(getString(R.string.USER_XML_LOCAL))
                deleteFile(getString(R.string.STOCK_LIST_FAVORITE_XML_LOCAL))
            }
        } catch (e: Exception) {
            CLog.d("m18log", "getPortfo: $e")
        }
    }

    //撈紀錄
    private fun getRecord(file: String, location: String) {
        // Imports one market's old search history, such as hk, sh or sz, into the app database
        // with only the code, location and lock filled in. It walks from the last entry to the
        // first: with 3 stocks it saves index 2, then 1, then 0. The file is deleted only after a
        // non-empty list is saved.
        try { //自OLD資料讀取資料
            val gson = Gson()
            val oldStockSearch = gson.fromJson(readFileToJson(file, "/stockList/stock"), OldStockSearch::class.java)
            if (oldStockSearch != null && oldStockSearch.stockList.stock.isNotEmpty()) {
                for ( i in oldStockSearch.stockList.stock.size - 1 downTo  0) {
                    App.instance.saveStockToDB(
                        StockItem(
                            "",
                            "",
                            oldStockSearch.stockList.stock[i].code,
                            "",
                            "",
                            App.instance.getRecordLocation( location)
                        ),
                        oldStockSearch.stockList.stock[i].lock.toBoolean()
                    )
                }
                deleteFile(file)
            }
        } catch (e: Exception) {
            CLog.d("m18log", "getRecord: $location, $e")
        }
    }

    //將檔案轉換成gson可以讀取的json，最後轉成String
    private fun readFileToJson(myFile: String, forceObject: String): String {
        // Parses the XML file with XmlToJson and passes forceObject to JsonForceListManager before
        // formatting the result. It returns "" when the file is missing or any step throws.
        try {
            if (fileExists(myFile)) {
                val file = openFileInput(myFile)
                // use closes the input stream once parsing ends.
                val xmlToJson = file.use { XmlToJson.Builder(it, "UTF-8").build() }
                val jsonObject = xmlToJson.toJson()
                val jfm = JsonForceListManager()
                jfm.forceList(forceObject)
                if (jsonObject != null) {
                    jfm.formatObject(jsonObject)
                }
                return jsonObject!!.toString()
            }
        } catch (e: Exception) {
        }
        return ""
    }

    private fun fileExists(fileName: String): Boolean {
        return try {
            // filesDir is the directory that openFileInput and deleteFile also use.
            val file = File(filesDir, fileName)
            file.exists()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Skips the ad when consent is required and the config enables the UMP dialog. Otherwise it
     * builds the controller once and loads the appLaunch zone. The controller callback arms
     * shouldStartFrontPage. If the ad did not open it navigates at once, and if it did, the
     * onResume after the ad does.
     */
    private fun loadTranspage() {
        val showGoogleUMPDialog =
            BasicConfigIns.config?.remoteSetting?.adConfig?.showGoogleUMPDialog ?: false
        if (needToShowConsentForm && showGoogleUMPDialog) {
            hasShowTranspage = false
            // Armed as in the ad path, so a later onResume also ends on the front page.
            shouldStartFrontPage = true
            toFrontPage()
        } else {
            hasShowTranspage = true
            // Reset before each load so that a success from an earlier launch is not reused.
            OpxTranspageController.launchTranspageSuccess = false

            // 載廣告程式碼
            if (transpageController == null) {
                transpageController = OpxTranspageController(this, { transpageOpen ->
                    shouldStartFrontPage = true
                    if (!transpageOpen) {
                        toFrontPage()
                    }
                })
            }

            transpageController?.displayMode = OpxTranspageController.DisplayMode.DIVIDE_ACTIVITY

            val appLaunch = BasicConfigIns.config?.remoteSetting?.adConfig?.adZone?.appLaunch
            // Without an appLaunch zone in the config there is no ad to load, so the launch goes
            // straight on.
            if (appLaunch == null) {
                toFrontPage()
            } else {
                transpageController?.startLoadOpxData(appLaunch,
                    OpxAdController.AdType.TRANSPAGE)
            }
        }
    }

    private fun determineAction() {
        val settingHolder =
            SettingHolder(PreferenceManager.getDefaultSharedPreferences(this))
        // The guide path replaces the transpage entirely and forwards the same incoming extras.
        if (settingHolder.isShowUserGuide) {
            hasShowTranspage = false
            val intent = Intent(this, UserGuideActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtraIfOpenFromOncc(intent, getIntent())

            startActivity(intent)
            finish()
        } else {
            loadTranspage()
        }
    }

    /**
     * A logged-in portfolio with a null or blank stored cookie is logged out. This runs first in
     * the version check, before any dialog or migration.
     */
    private fun forceLogoutWhenInvalidCookie() {
        val sharedPref =
            PreferenceManager.getDefaultSharedPreferences(App.instance)
        val portfo = Portfolio(sharedPref)
        val isLoggedIn = portfo.isLoggedIn()
        val loginCookie = SharedPreferenceUtil.getLoginCookie()
        val invalidCookie = loginCookie.isNullOrBlank()
        if (isLoggedIn && invalidCookie) {
            portfo.logout()
        }
    }

    private fun getAdvertisingInfo() {
        // The advertising ID is read on a worker thread because AdvertisingIdClient must not be
        // called on the main thread. shutdown lets the submitted task finish but accepts no new
        // ones.
        val executors = Executors.newSingleThreadExecutor()

        executors.execute {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.instance)
                val advertisingId = advertisingIdInfo.id

                // An empty or null ID leaves any stored value unchanged. The tracking flag is
                // always written as "1" or "0".
                if (!TextUtils.isEmpty(advertisingId)) {
                    PrefManager_apply.putString("ADVERTISING_ID", advertisingId)
                }

                val limitAdTracking = if (advertisingIdInfo.isLimitAdTrackingEnabled) "1" else "0"
                PrefManager_apply.putString("LIMIT_AD_TRACKING", limitAdTracking)

                CLog.d(
                    "AdvertisingId",
                    "advertisingId = $advertisingId\nlimitAdTracking = $limitAdTracking"
                )

            } catch (e: IOException) {
                e.printStackTrace()

            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()

            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            }
        }

        executors.shutdown()
    }

    /**
     * Requests the consent status with default parameters; no form is shown here. Success sets
     * needToShowConsentForm, while a failure is only logged and leaves the flag at its previous
     * value.
     */
    private fun requestConsentInfoUpdate() {
        val TAG = "GoogleUMP"

        try {
            val consentInformation = UserMessagingPlatform.getConsentInformation(this)

            val params = ConsentRequestParameters
                .Builder()
                .build()

            CLog.d(TAG, "start requestConsentInfoUpdate")

            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    CLog.d(TAG, "requestConsentInfoUpdate complete, consentStatus -> ${consentInformation.consentStatus}")

                    needToShowConsentForm =
                        consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                },
                { err -> CLog.d(TAG, "requestConsentInfoUpdate err -> $err") },
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
