/*
 * Serves as the process-wide singleton and a shared toolbox for screens. onCreate builds the
 * ObjectBox store, publishes instance, wraps the default SharedPreferences in the setting and
 * auto-timeout holders and registers for activity lifecycle events, so helpers that read these
 * need onCreate to have run. saveStockToDB, lockStockInDB and deleteStockInDB keep each market's
 * viewed-stock history as real and delay groups ordered by id. The lifecycle callbacks track the
 * resumed activity and, after a background stay longer than a remote timeout, send the user back
 * to MainActivity. The remaining helpers format stock codes, times, HTML, links and indicator
 * badges.
 */
package com.zentetec.on.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.facebook.ads.AudienceNetworkAds
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.MobileAds
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.activity.SplashedActivity
import com.zentetec.on.activity.VideoPlayerActivity
import com.zentetec.on.activity.WebViewActivity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.data.MyObjectBox
import com.zentetec.on.data.advert.AdvertType
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.MappingTsConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.dao.StockRecordDB_
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.PortfoStock
import com.zentetec.on.data.gson.RecordStock
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.data.sharedPreferences.AutoTimeoutHolder
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.pubs.globalApp
import com.zentetec.on.log.CrashlyticsLog
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData.IndicatorItem
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData.IndicatorType
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageTop5
import com.zentetec.on.ui.fragment.RadarFragment
import com.zentetec.on.utilities.ShareSuffixUtil
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.interstitial.EventListener
import com.vpon.ads.VponMobileAds

import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder.StringOrder

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern

import mu.KotlinLogging

/**
 * Logs any value at debug level under a fixed tag; a null msg prints "null", since toString is
 * called on Any?.
 */
fun log(msg: Any?) {
    CLog.d("robin", msg.toString())
}

/**
 * @Description: 一般的需要 Application 的儲存用
 * @SubFile: [App.kt] > 一般的需要 Application 的儲存用
 */

class App : globalApp(), Application.ActivityLifecycleCallbacks {

    // 打印日记用
    val logger = KotlinLogging.logger {}
    val debug = false

    /**
     * Built once in onCreate; only this class can assign it, and a read before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var boxStore: BoxStore
        private set

    var shouldRefreshAdverts = false

    /**
     * Read through isZh by translate(String) and BottomMenu to choose between plain and
     * character-mapped text.
     */
    lateinit var settingHolder: SettingHolder

    lateinit var smaatoInterstitialEventListener : EventListener

    /**
     * Stores the background timestamp and isEnterBackground flag, written by onActivityStopped and
     * read by onActivityResumed.
     */
    private lateinit var autoTimeoutHolder: AutoTimeoutHolder

    /**
     * Set in onActivityCreated while no activity has been resumed yet, so the first resume after
     * launch skips the timeout check.
     */
    private var beginLaunching: Boolean = false

    /**
     * Last activity passed to onActivityResumed; null until the first resume and never cleared
     * afterwards.
     */
    private var crtActivity: Activity? = null

    private var appState = AppState.NOT_RUNNING

    enum class TimestampType{
        MILLISECOND, SECOND, MINUTE
    }

    inner class LogEnterBackgroundThread : Runnable{
        override fun run() {

        }
    }

    enum class AppState {
        NOT_RUNNING,
        FOREGROUND,
        BACKGROUND
    }

    // ==========================================================

    override fun onCreate() {
        // MultiDex.install runs before super.onCreate so classes from secondary dex files can be
        // loaded by everything that follows.
        MultiDex.install(this)
        super.onCreate()

        // The store comes first because the stock-history helpers read it through App.instance.
        boxStore = MyObjectBox.builder().androidContext(this).build()

        instance = this

        settingHolder = SettingHolder(
            PreferenceManager.getDefaultSharedPreferences(this))

        // Reads the prefs through instance, so this must stay after the instance assignment.
        autoTimeoutHolder = AutoTimeoutHolder(
            PreferenceManager.getDefaultSharedPreferences(instance))
        // From here on, every activity's lifecycle events reach the callbacks at the end of this
        // class.
        registerActivityLifecycleCallbacks(this)

        // init ad instance
        MobileAds.initialize(this)
        VponMobileAds.initialize(this)
        SmaatoSdk.init(this, "YOUR_SMAATO_PUBLISHER_ID")
        AudienceNetworkAds.initialize(this)
    }

    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimen, and the height
     * then stays 0.
     */
    val statusBarHeight: Int
        get() {

            var result = 0

            val resourceId = applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = applicationContext.resources.getDimensionPixelSize(resourceId)
            }

            return result
        }

    /**
     * Reads a whole asset as text; a missing asset throws IOException from assets.open before
     * anything is logged. The filename and the complete text are then passed to
     * CrashlyticsLog.customKey.
     */
    fun getStringFromAssets(filename: String): String {

        // Get the text file
        val file = assets.open(filename)

        // Read contents
        val text = file.bufferedReader().use {
            it.readText()
        }

        // Save error log
        CrashlyticsLog.customKey("getStringFromAssets filename", filename)
        CrashlyticsLog.customKey("getStringFromAssets", text)

        return text
    }

    /**
     * Same as getStringFromAssets but reads from the app's private filesDir; a missing file throws
     * FileNotFoundException.
     */
    @Throws(IOException::class)
    fun getStringFromFile(filename: String): String {

        // Get the text file
        val file = File(filesDir, filename).inputStream()

        // Read contents
        val text = file.bufferedReader().use {
            it.readText()
        }

        // Save error log
        CrashlyticsLog.customKey("getStringFromFile filename", filename)
        CrashlyticsLog.customKey("getStringFromFile", text)

        return text
    }

    /**
     * Replaces any existing content of filesDir/filename rather than appending; use closes the
     * writer, flushing the data, even when write throws.
     */
    @Throws(IOException::class)
    fun saveStringToFile(content: String, filename: String) {
        File(filesDir, filename).outputStream().bufferedWriter()
            .use { out ->
                out.write(content)
            }
    }

    /**
     * Swaps characters one for one, so the result has the input's length; characters without an
     * entry, or with a null entry, are kept. Null or empty text comes back as given. Example: with
     * 'a' mapped to 'b', "cat" becomes "cbt".
     */
    fun translate(text: String?, dictionary: Map<Char, Char?>): String? {

        if (text == null || text.length <= 0) {
            return text
        }

        val chars = text.toCharArray()

        val size = chars.size

        for (i in 0 until size) {

            val ch = chars[i]

            val text_repl = dictionary[ch]
            if (text_repl != null) {
                chars[i] = text_repl
            }
        }

        return String(chars)
    }

    /**
     * Maps characters with the MappingTsConfigIns table only when isZh is false and otherwise
     * returns the text untouched; the !! throws when that config is not loaded.
     */
    fun translate(text: String): String? {

        var translateText: String? = text

        if (!settingHolder.isZh) {
            translateText = translate(translateText, MappingTsConfigIns.getConfig()!!)
        }

        return translateText
    }

    /**
     * Dispatches an ad link by its prefix, tested in the order below; the first match starts an
     * activity and returns. It returns true in every case, also when no prefix matches and nothing
     * starts.
     */
    fun handleAdUrlRedirect(context: Context, url: String): Boolean {

        CLog.d("new_ad_test", "handleAdUrlRedirect(..) url > $url")

        if (url.startsWith("market:")) {

            var appNo = ""

            appNo =
                if (url.contains("details?id=")) url.replace("market://details?id=", "") else url.replace("market://", "")

            val goToMarket = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appNo")
            )

            context.startActivity(goToMarket)

            return true
        }

        if (url.startsWith("telephone://") || url.startsWith("tel://")) {

            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(url.replace("telephone://", "tel://"))
            context.startActivity(intent)

            return true
        }

        if (url.startsWith("stock://") && url.indexOf("stock://")  >= 0) {

            val quoteStockCode = url.replace("stock://", "")
            goToQuoteActivity(context, quoteStockCode)
            CLog.d("ad_test", "ad to quote, stock > $quoteStockCode")
            return true
        }

        // Web links go through resolveActivityAndStart, so nothing starts when no app handles
        // them; https Play Store links end here too.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            resolveActivityAndStart(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        }

        if (url.startsWith("safari://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("safari://", "http://")))
            resolveActivityAndStart(context, intent)
            return true
        }

        if (url.startsWith("webview://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("webview://", "http://")))
            resolveActivityAndStart(context, intent)
            return true
        }

        if (url.startsWith("http-inhouse://")) {
            val intent = Intent()
            intent.setClass(context, WebViewActivity::class.java)
            intent.putExtra("link", url.replace("http-inhouse://", "http://"))
            context.startActivity(intent)
            return true
        }

        if (url.startsWith("https-inhouse://")) {
            val intent = Intent()
            intent.setClass(context, WebViewActivity::class.java)
            intent.putExtra(
                "link",
                url.replace("https-inhouse://", "https://")
            )
            context.startActivity(intent)
            return true
        }

        if (url.startsWith("video://")) {

            val goToVideo = Intent(context, VideoPlayerActivity::class.java)
            goToVideo.putExtra("videoUrl",
                url.replace("video://", "http://")
            )
            context.startActivity(goToVideo);

            return true
        }

        // Reached only by strings that match no prefix above but still contain the store host.
        if (url.contains("play.google.com")) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

            return true
        }

        if (url.startsWith("whatsapp://")) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        return true
    }

    /**
     * Starts intent only when some activity resolves it; any exception is printed and not
     * rethrown.
     */
    private fun resolveActivityAndStart(context: Context, intent: Intent) {
        try {
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Adds a webview query flag to http or https links whose host is hk., cn. or tw. under the
     * matched domain: "?webview" when there is no query, "&webview" when the query lacks that
     * text, nothing when it already has it. Example: ...path?x=1 becomes ...path?x=1&webview. All
     * other URLs are returned untouched.
     */
    fun modifyWebViewLink(ori: String): String {

        var returnItem = ori

        if (ori.matches("http(|s)://(hk|cn|tw)\\.on\\.cc/(.*)".toRegex())) {

            val urlParts = ori.split("\\?".toRegex()).toTypedArray()

            if (urlParts.size == 1) {

                returnItem = "$returnItem?webview"

            } else if (urlParts.size > 1) {

                returnItem = if (urlParts[1].contains("webview")) {

                    returnItem
                } else {

                    "$returnItem&webview"
                }
            }
        }

        return returnItem
    }

    /**
     * matches needs the whole code to fit, so this is true only when the code ends in a letter:
     * "HSI" is true, "00005" and "A1" are false.
     */
    fun isIndexStock(stockCode: String): Boolean {
        return stockCode.matches(".*[a-zA-Z]+".toRegex())
    }


    /**
     * Left-pads with zeros to five characters, e.g. "5" gives "00005"; codes of five or more
     * characters are returned as is.
     */
    fun fullStockCode(_stockCode: String): String {

        if (_stockCode.length >= 5 ) {
            return _stockCode
        } else {
            var fullStockCode = ""
            val count = 5 - _stockCode.length
            for (index in 0 until count) {
                fullStockCode += "0"
            }
            fullStockCode += _stockCode
            return fullStockCode
        }
    }

    /**
     * Same padding to six characters, e.g. "1" gives "000001".
     */
    fun fullCNStockCode(_stockCode: String): String {

        if (_stockCode.length >= 6 ) {
            return _stockCode
        } else {
            var fullStockCode = ""
            val count = 6 - _stockCode.length
            for (index in 0 until count) {
                fullStockCode += "0"
            }
            fullStockCode += _stockCode
            return fullStockCode
        }
    }

    /**
     * JvmName keeps this getter from clashing with getScreenWidth() on the JVM; each read queries
     * the display again.
     */
    val screenWidth: Int @JvmName("screenWidth") get() = getScreenWidth()

    fun getScreenWidth(): Int {

        val metrics = DisplayMetrics()

        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        return metrics.widthPixels
    }

    fun getScreenHeight(): Int {

        val metrics = DisplayMetrics()

        val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        return metrics.heightPixels
    }

    /**
     * Scales a length from a layout designed for relateiveWidth pixels to this screen's width,
     * truncating. Example: on a 720-px screen, calcPx(1080.0, 120.0) = 720 / 1080 * 120 = 80.
     */
    fun calcPx(relateiveWidth: Double, oriValue: Double): Int {

        val screenWidth = getScreenWidth()

        return ((screenWidth / relateiveWidth) * oriValue).toInt()
    }

    /**
     * Trims the code and maps it, case-sensitively, to a hot-list title; unknown codes give an
     * empty string.
     */
    fun popularStockTypeMap(type: String): String {
        return when (type.trim()) {
            "EQTY" -> getString(R.string.search_hotstock)
            "WRNT" -> getString(R.string.search_hot_warrant)
            "CBBC" -> getString(R.string.search_hot_cbbc)
            "sh" -> getString(R.string.search_hotstock_sh)
            "sz" -> getString(R.string.search_hotstock_sz)
            else -> ""
        }
    }

    /**
     * Launches the installed app of that package with an extra, or else opens its store page.
     * NEW_TASK is needed because this starts from the Application context. crtActivity!! throws if
     * no activity has been resumed yet.
     */
    fun openOnccFinace() {

        AnalyticsHelper.logAction(crtActivity!!, 101, "open_oncc")
        var myIntent = packageManager.getLaunchIntentForPackage("com.news.on")
        if (myIntent != null) {
            myIntent.putExtra("m18", "m18")
        } else {
            myIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.news.on"))
        }
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(myIntent)
    }

    fun goToQuoteActivity(context: Context, stockCode: String) {
        goToQuoteActivity(context, stockCode, false)
    }

    /**
     * The intent is built on App.instance but started from context. Only codes that isIndexStock
     * accepts get stock_type QUOTE_INDEX. CLEAR_TOP clears the activities above an existing
     * QuoteActivity in the task.
     */
    fun goToQuoteActivity(context: Context, stockCode: String, isFromRadar: Boolean) {
        val quoteActivityIntent = Intent(
            App.instance,
            QuoteActivity::class.java)
        quoteActivityIntent.putExtra("stockCode", stockCode)

        if (isIndexStock(stockCode)) {
            quoteActivityIntent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
        }
        quoteActivityIntent.putExtra("is_from_radar", isFromRadar)
        quoteActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(quoteActivityIntent)
    }

    /**
     * Same extras minus is_from_radar; NEW_TASK instead of CLEAR_TOP lets callers start it from a
     * non-activity context.
     */
    fun openNewQuoteActivity(context: Context, stockCode: String) {
        val quoteActivityIntent = Intent(
            App.instance,
            QuoteActivity::class.java)
        quoteActivityIntent.putExtra("stockCode", stockCode)

        if (isIndexStock(stockCode)) {
            quoteActivityIntent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
        }
        quoteActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(quoteActivityIntent)
    }

    /**
     * Splits on commas without trimming: "a, b" gives ["a", " b"] and an empty key gives [""].
     */
    fun getKey(key: String): List<String> {
        return key.split(",")
    }

    /**
     * Digits only, in the device's time zone: MINUTE gives 12 digits, SECOND 14, MILLISECOND 17.
     * ADLog uses the default millisecond form as a request stamp.
     */
    fun getLocalTimestamp(timestampType: TimestampType = TimestampType.MILLISECOND): String {

        // Format the current local time at the requested precision
        var timeFormat :SimpleDateFormat

        when (timestampType) {
            TimestampType.MINUTE -> timeFormat =  SimpleDateFormat("yyyyMMddHHmm", Locale.CHINESE)
            TimestampType.SECOND -> timeFormat =  SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE)
            TimestampType.MILLISECOND -> timeFormat =  SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE)
        }

        return timeFormat.format(Date())
    }

    /**
     * Converts plain news text into HTML with links in three passes: web addresses, then phone
     * numbers, then bracketed stock codes. Each pass runs on the output of the previous one,
     * anchors included.
     */
    fun getNewsContent_customFormat(original: String): String {

        var reformatted = original

        // Make website addresses clickable
        reformatted = reformatted.replace(
            Regex("(https?://|www\\.)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"),
            "<a href='$0'>$0</a>"
        )

        // Make phone numbers clickable
        val telephonePattern =
            Pattern.compile("： ((\\d|\\+|\\＋|\\-|\\－|\\ |\\　)*)\\d\\D{0}")
        val telephoneMatcher = telephonePattern.matcher(reformatted)

        while (telephoneMatcher.find()) {

            val originalNumber = telephoneMatcher.group()
            val newNumber = telephoneMatcher.group().replace("\\D".toRegex(), "")

            val prefix =
                if (originalNumber.matches("： (\\D*?)(\\+|\\＋)(.*?)".toRegex())) "+" else ""

            // String.replace swaps every occurrence of the matched text, while the matcher keeps
            // scanning the unchanged copy it was created on.
            reformatted = reformatted.replace(
                originalNumber, "： <a href='tel://" + prefix + newNumber + "'>" +
                        originalNumber.replace("： ", "") + "</a>"
            )
        }

        // Make stock info clickable
        val stockInfoPattern = "\\(\\d{5,6}((?i)(|\\.sz|\\.sh))\\)".toRegex()
        reformatted = stockInfoPattern.replace(reformatted, "<a href='stock:$0'>$0</a>")

        return reformatted
    }

    /**
     * Replaces each bracketed code by its digits alone, dropping parentheses and suffix: "x
     * (600000.SH)" becomes "x 600000".
     */
    fun getStockNoInContent(detail: String): String {
        return "\\((\\d{5,6})((?i)(|\\.sz|\\.sh))\\)".toRegex().replace(detail, "$1")
    }

    /**
     * Maps characters first, then parses the result as HTML; FROM_HTML_MODE_LEGACY gives the same
     * result as the deprecated one-argument call used below N.
     */
    fun getHtmlTextWithTranslate(text: String): Spanned {

        var result : Spanned
        // To support both below N and above N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(translate(text), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            result = Html.fromHtml(translate(text))
        }

        return result
    }

    /**
     * Case-insensitive substring test in the order hk, sz, sh, first hit wins; anything else gives
     * "", which makes saveStockToDB write nothing.
     */
    fun getRecordLocation(str: String): String {
        if (str.contains("hk",true)) {
            return "hk"
        } else if (str.contains("sz",true)) {
            return "sz"
        }else if (str.contains("sh",true)) {
            return "sh"
        }else {
            return ""
        }
    }

    /**
     * Cap for locked and real rows per market in saveStockToDB; every branch gives 20.
     */
    fun getRecordRealLimit(str: String): Int {

        if (str.contains("hk",true)) {
            return 20  // 20
        } else if (str.contains("sz",true)) {
            return 20  // 20
        }else if (str.contains("sh",true)) {
            return 20  // 20
        }else {
            return 20  // 20
        }
    }

    /**
     * How many delay rows saveStockToDB keeps per market: 20 for hk, 0 for every other value.
     */
    fun getRecordDelayLimit(str: String): Int {
        if (str.contains("hk",true)) {
            return 20  // 20
        } else if (str.contains("sz",true)) {
            return 0
        }else if (str.contains("sh",true)) {
            return 0
        }else {
            return 0
        }
    }


    fun saveStockToDB (stock: StockItem) {
        saveStockToDB (stock, false)
    }

    /**
     * Puts a viewed stock at the front of its market's history. Rows form two groups per market:
     * real (delay false), capped by the real limit, and delay, capped by the delay limit. Front
     * means largest id: putting an entity whose id is 0 makes ObjectBox assign a new, larger id,
     * and the lists are read in descending id order. An exception is printed and ends the save,
     * leaving earlier writes in place.
     */
    fun saveStockToDB (stock: StockItem, lock: Boolean) {

        try {

            val mBoxStore =  App.instance.boxStore
            val stockBox = mBoxStore.boxFor(StockRecordDB::class.java)
            val recordLocation = getRecordLocation(stock.location)
            val recordRealLimit = getRecordRealLimit(recordLocation)
            val recordDelayLimit = getRecordDelayLimit(recordLocation)

            if (recordLocation == "" ) {
                return
            }

            // 新記錄
            var stockRecord = StockRecordDB(0, stock.code, recordLocation, lock, false)

            val stockExistQuery = stockBox.query().equal(
                StockRecordDB_.stockLocation, recordLocation, StringOrder.CASE_INSENSITIVE
            ).equal(StockRecordDB_.stockCode,stock.code, StringOrder.CASE_INSENSITIVE).build()

            // A row already stored for this code keeps its own lock and delay flags, so the lock
            // argument does not apply to it. Every stored copy is removed and the id zeroed, so
            // the put below re-inserts it at the front.
            if ( stockExistQuery.count() > 0 )  {
                // 改舊記錄
                stockRecord = stockExistQuery.findFirst()!!
                stockRecord.id = 0
                stockExistQuery.remove()
            }
            stockExistQuery.close()

            // Locked rows are counted after the old copy was removed. Fewer than the limit puts
            // this row in the real group; otherwise it becomes an unlocked delay row, e.g. with 20
            // locked hk rows a new save lands in delay.
            val searchRealQuery = stockBox.query().equal(
                StockRecordDB_.stockLocation, recordLocation, StringOrder.CASE_INSENSITIVE
            ).equal(StockRecordDB_.lock,true).build()

            if ( searchRealQuery.count() < recordRealLimit ) {
                     stockRecord.delay = false
            } else {
                    stockRecord.delay = true
                    stockRecord.lock = false
            }
            searchRealQuery.close()

            stockBox.put(stockRecord)

            if (!stockRecord.delay) {
                val searchRealListQuery = stockBox.query().equal(
                    StockRecordDB_.stockLocation, recordLocation, StringOrder.CASE_INSENSITIVE
                ).equal(StockRecordDB_.delay, false).orderDesc(StockRecordDB_.id).build()
                val searchRealList = searchRealListQuery.find()
                searchRealListQuery.close()

                // The real group can now be one over the limit. Scanning from the oldest end, the
                // first unlocked row is deleted and, with id 0 and delay true, re-inserted by the
                // put below as the newest delay row; locked rows are never demoted here.
                if (searchRealList.size > recordRealLimit) {

                    for (i in (searchRealList.size - 1) downTo 0) {

                        if (!searchRealList[i].lock) {
                            stockBox.query().equal(StockRecordDB_.id, searchRealList[i].id).build().run { remove(); close() }
                            searchRealList[i].id = 0
                            searchRealList[i].delay = true
                            stockRecord.lock = false;
                            break
                        }
                    }

                }

                // Writes the whole real list back; rows that still have ids are updated in place.
                stockBox.put(searchRealList)
            }

            val searchDelayQuery = stockBox.query().equal(
                StockRecordDB_.stockLocation, recordLocation, StringOrder.CASE_INSENSITIVE
            ).equal(StockRecordDB_.delay,true).orderDesc(StockRecordDB_.id).build()
            val searchDelayList = searchDelayQuery.find()

            // Keeps the newest recordDelayLimit delay rows and deletes the rest; with 0, as for sz
            // and sh, every delay row is deleted, including one just demoted.
            if ( searchDelayList.size > recordDelayLimit) {
                for (i in recordDelayLimit until searchDelayList.size) {
                    stockBox.query().equal(StockRecordDB_.id, searchDelayList[i].id).build().run { remove(); close() }
                }
            }
            searchDelayQuery.close()

        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Flips lock on the stored row with stock's id, saves it and returns the stored copy; without
     * such a row, stock comes back unchanged and nothing is written. The row's group and the
     * limits are left as they are.
     */
    fun lockStockInDB (stock: StockRecordDB): StockRecordDB {
        var returnItem = stock
        var mBoxStore = App.instance.boxStore
        var stockBox = mBoxStore.boxFor(StockRecordDB::class.java)
        // 新記錄
        val stockExistQuery = stockBox.query().equal(
            StockRecordDB_.id, stock.id
        ).build()

        if ( stockExistQuery.count() > 0 )  {
            // 改舊記錄
            var stockModel = stockExistQuery.findFirst()!!

            val mode = stockModel.lock;
            if (mode) {

                stockModel.lock = false;

            } else if (!mode) {

                stockModel.lock = true;
            }
            stockBox.put(stockModel)
            returnItem = stockModel

        }
        stockExistQuery?.close()
        return  returnItem

    }

    /**
     * Removes a row from its market's history. A delay row is simply deleted. For a real row, the
     * newest delay row is promoted so the real group keeps its size, and ids are reused rather
     * than new rows inserted, because list order is id order.
     */
    fun deleteStockInDB (deleteStock: StockRecordDB)  {
        var mBoxStore = App.instance.boxStore
        var stockBox = mBoxStore.boxFor(StockRecordDB::class.java)

        if (deleteStock.delay) { // 延遲資料直接刪除
            val deleteQuery = stockBox.query().equal(StockRecordDB_.id, deleteStock.id).build()
            deleteQuery.remove()
            deleteQuery.close()
        } else {
            val searchDelayQuery = stockBox.query().equal(
                StockRecordDB_.stockLocation, deleteStock.stockLocation, StringOrder.CASE_INSENSITIVE
            ).equal(StockRecordDB_.delay,true).orderDesc(StockRecordDB_.id).build()
            val searchDelayStock = searchDelayQuery.findFirst()

            val searchDelayStockCount = searchDelayQuery.count()
            searchDelayQuery.close()


            var searchQuery : Query<StockRecordDB>

            if (searchDelayStockCount > 0 && searchDelayStock != null) {
                // 刪除第一項 實時資料
                val lastNewId = searchDelayStock!!.id
                CLog.d("m18log", "deleteStock: " + deleteStock.id)
                // Real rows older than the deleted one each take the id of their newer neighbour,
                // the nearest taking the deleted id; the put overwrites the stored rows at those
                // ids and frees the oldest real id for the promoted row. Example: real ids 10
                // (deleted), 8 and 5 with newest delay 30 end as 10 holding old 8, 8 holding old
                // 5, 5 holding the promoted row, and 30 removed.
                searchQuery = stockBox.query().equal(
                    StockRecordDB_.stockLocation, deleteStock.stockLocation, StringOrder.CASE_INSENSITIVE
                ).equal(StockRecordDB_.delay,false).less(StockRecordDB_.id,deleteStock.id).orderDesc(StockRecordDB_.id).build()
                var searchRealList = searchQuery.find()
                for(i in searchRealList.indices ) {
                    CLog.d("m18log", "stock[" + i + "]: " + searchRealList[i].id)
                }
                var tempId = 0.toLong()
                if (searchRealList.size > 0) {
                    tempId = searchRealList[searchRealList.size -1].id
                    for (i in (searchRealList.size - 1) downTo 1) {
                        searchRealList[i].id = searchRealList[i - 1].id
                    }
                    searchRealList[0].id = deleteStock.id
                    for(i in searchRealList.indices ) {
                        CLog.d("m18log", "stock[" + i + "]: " + searchRealList[i].id)
                    }
                    CLog.d("m18log", "tempId: " + tempId)

                    stockBox.put(searchRealList)
                }else {
                    // No older real rows, so the promoted row overwrites the deleted row's id.
                    tempId = deleteStock!!.id
                }

                searchDelayStock!!.id = tempId
                searchDelayStock!!.delay = false
                stockBox.put(searchDelayStock)
                stockBox.query().equal(StockRecordDB_.id, lastNewId).build().run { remove(); close() }
            } else {
                // Nothing to promote, so the real row is deleted and the group shrinks by one.
                searchQuery = stockBox.query().equal(StockRecordDB_.id, deleteStock.id).build()
                searchQuery.remove()
            }
            searchQuery.close()
        }
    }

    /**
     * Returns a fixed label for up (mapType 0) or down (1) at level "1" or "2"; any other mapType
     * gives "", and an unknown level under 0 or 1 throws NullPointerException via !!. The maps are
     * rebuilt on every call.
     */
    fun getPredictionMap(mapType: Int, dataType : String) : String{

        val map_up = HashMap<String, String>()
        map_up.put("1", "上升機會大於60%")
        map_up.put("2", "上升機會大於75%")

        val map_down = HashMap<String, String>()
        map_down.put("1", "下跌機會大於60%")
        map_down.put("2", "下跌機會大於75%")

        var map : String = ""

        when(mapType) {
            0 -> map = map_up[dataType]!!
            1 -> map = map_down[dataType]!!
        }

        return map
    }

    /**
     * Same lookup by radar tab: Golden and Dead accept "1" to "4", Buy and Sell "1" or "2"; a key
     * outside those throws via !!, and other tabs give "".
     */
    fun getRadarIndicatorMap(mapType: RadarFragment.TabType, dataType : String) : String{

        val map_dead = HashMap<String, String>()
        map_dead.put("1", "10日線跌穿20日線")
        map_dead.put("2", "20日線跌穿50日線")
        map_dead.put("3", "50日線跌穿100日線")
        map_dead.put("4", "100日線跌穿250日")

        val map_golden = HashMap<String, String>()
        map_golden.put("1", "10日線升穿20日線")
        map_golden.put("2", "20日線升穿50日線")
        map_golden.put("3", "50日線升穿100日線")
        map_golden.put("4", "100日線升穿250日線")

        val map_buy = HashMap<String, String>()
        map_buy.put("1", "14日RSI升穿70")
        map_buy.put("2", "14日RSI升穿80")

        val map_sell = HashMap<String, String>()
        map_sell.put("1", "14日RSI跌穿20")
        map_sell.put("2", "14日RSI跌穿30")

        var map : String = ""

        when(mapType) {
            RadarFragment.TabType.Golden -> map = map_golden[dataType]!!
            RadarFragment.TabType.Dead -> map = map_dead[dataType]!!
            RadarFragment.TabType.Buy -> map = map_buy[dataType]!!
            RadarFragment.TabType.Sell -> map = map_sell[dataType]!!
            else -> map = ""
        }

        return map
    }

    /**
     * Sends an ad log by loading link plus "&t=" and a millisecond stamp in a throwaway WebView
     * with JavaScript on and file access off; the view destroys itself when the page finishes.
     * Only &t= is appended, so link needs its own query part. Call it on the main thread, as
     * WebView requires.
     */
    fun ADLog(link: String, type: AdvertType) {

        val webview = WebView(this)
        val webSettings = webview.settings
        webSettings.allowFileAccess = false
        webSettings.javaScriptEnabled = true

        val currentTIme = getLocalTimestamp()

        webview.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.destroy()
            }
        })

        webview.loadUrl("$link&t=$currentTIme")

        CLog.d("adLog", "$link&t=$currentTIme")
    }

    fun hideKeyboard(activity: Activity) {

        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        if (activity.window != null) {
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.window.currentFocus

            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = View(activity)
            }

            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * fragment.activity is null once the fragment is detached and the cast then throws, so call
     * this only while attached; the root view's window token is used.
     */
    fun hideKeyboard(fragment: Fragment) {

        val inputMethodManager = fragment.activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (fragment.activity?.window != null && fragment.getView() != null) {
            // Use the fragment's root view to obtain the window token.
            val view = fragment.getView() as View
            inputMethodManager.hideSoftInputFromWindow(view.getRootView().windowToken, 0)
        }
    }

    /**
     * Only six-character codes get a label; other lengths give "". The first Shanghai prefix is
     * compared with the first two characters, each Shenzhen prefix with the first character, and a
     * code matching neither gets the Shanghai label. Example, with shMap ["60"] and szMap ["0"]:
     * "600000" and "900001" give Shanghai, "000001" Shenzhen. A missing config or map throws via
     * !!.
     */
    fun getShSzStockType(stockCode: String): String {

        var stockType = ""

        if ((stockCode.length == 6)) {

            val mappingSzShStock = BasicConfigIns.getConfig()?.remoteSetting?.mappingSzShStock
            val shShort: List<String> = mappingSzShStock?.shMap!!

            // Only the first Shanghai prefix is compared
            val shIterator = shShort.iterator()
            if (shIterator.hasNext()) {
                val short = shIterator.next()
                if (stockCode.substring(0, 2) == short) {

                    stockType = getString(R.string.sh)
                    return stockType
                }
            }

            val szShort: List<String> = mappingSzShStock?.szMap!!

            for (short in szShort) {
                if (stockCode.substring(0, 1) == short) {

                    stockType = getString(R.string.sz)
                    return stockType
                }
            }

            stockType = getString(R.string.sh)
        }

        return stockType
    }

    /**
     * Returns "m3u8" for videos dated on or after the remote yyyyMMdd cut-off, else "mp4". A null
     * date, missing config or unparsable cut-off all leave "mp4", since the exception is caught.
     */
    fun getVideoExtension(videoDate: Date?) : String {

        var extension = "mp4"   // mp4 or m3u8

        if (videoDate != null) {
            try {

                val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
                val cutOffMU3U8 = BasicConfigIns.getConfig()!!.remoteSetting.newsConfig.m3u8CutOff
                val cutOffMU3U8Date = sdf.parse(cutOffMU3U8)
                if (videoDate.compareTo(cutOffMU3U8Date) >= 0) {

                    extension = "m3u8"
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return extension
    }


    /**
     * Seconds string to milliseconds, e.g. "1500" gives 1500000; null or non-numeric input gives
     * -1, and a huge value overflows Long without an error.
     */
    fun tsToLong(ts : String?) : Long {

        return try {

            ts?.toLong()!! * 1000
        } catch (e: Exception) {

            -1
        }
    }

    /**
     * Same prefix rules as getShSzStockType, returning "SH" or "SZ"; every other code, including
     * index codes and five-digit codes, is "HK".
     */
    fun getStockLocation(stockCode: String): String {

        var stockLocation = ""

        if (stockCode.length == 6 && !isIndexStock(stockCode)) {

            val mappingSzShStock = BasicConfigIns.getConfig()?.remoteSetting?.mappingSzShStock
            val shShort: List<String> = mappingSzShStock?.shMap!!

            // Only the first Shanghai prefix is compared
            val shIterator = shShort.iterator()
            if (shIterator.hasNext()) {
                val short = shIterator.next()
                if (stockCode.substring(0, 2) == short) {

                    stockLocation = "SH"
                    return stockLocation
                }
            }

            val szShort: List<String> = mappingSzShStock?.szMap!!

            for (short in szShort) {
                if (stockCode.substring(0, 1) == short) {

                    stockLocation = "SZ"
                    return stockLocation
                }
            }

            stockLocation = "SH"
        }else {

            stockLocation = "HK"
        }

        return stockLocation
    }

    /**
     * Inline daily data takes the inline label first. Otherwise "@" in the name maps cpType O, C,
     * P to inline, call, put, and "#" maps C, P to bull, bear; "@" is tested before "#", and every
     * other case gives "-".
     */
    fun getStockTypeString(genstockDaily: GenstockHK.Daily) : String {
        var typeString = "-"
        if (genstockDaily.isInline()) {

            typeString = getString(R.string.quote_cptype_inline)

        } else {
            val statusTypeString = genstockDaily.name

            typeString = if (statusTypeString.contains("@")) {

                var cpType = genstockDaily.cpType
                when (cpType) {
                    "O" -> getString(R.string.quote_cptype_inline)
                    "C" -> getString(R.string.quote_cptype_call)
                    "P" -> getString(R.string.quote_cptype_put)
                    else -> "-"
                }
            } else if (statusTypeString.contains("#")) {
                val cpType = genstockDaily.cpType
                when (cpType) {
                    "C" -> getString(R.string.quote_cptype_bull)
                    "P" -> getString(R.string.quote_cptype_bear)
                    else -> "-"
                }
            } else {

                "-"
            }
        }
        return typeString
    }


    /**
     * Lot size times price as Float, truncated to a whole number before FormatFactory formats it:
     * "500" and "3.2" give 1600. "-" or empty input gives "-"; other non-numeric text throws
     * NumberFormatException.
     */
    fun calAdmissionFee(lotSize: String, price: String): String {
        return if (lotSize.isNotEmpty() && lotSize != "-" &&  price.isNotEmpty() && price != "-"){
            FormatFactory.getDecimalFormat((lotSize.toFloat() * price.toFloat()).toInt().toString(), "")
        }else{
            "-"
        }
    }

    /**
     * Dividend as a percent of price with three decimals, e.g. "1.5" and "50" give "3.000%";
     * non-numeric input keeps "-", and a zero price formats as Infinity or NaN.
     */
    fun calDividendRatio(dividend: String, price: String): String {
        var dividendRatio = "-"

        try {
            dividendRatio = String.format("%.3f", dividend.toDouble() / price.toDouble() * 100) + "%"
        } catch (e: Exception) {}

        return dividendRatio
    }

    /**
     * True while the server time (yyyyMMddHHmmss) is strictly before the end time (yyyy/MM/dd
     * HH:mm:ss), both read in the device's time zone; unparsable input returns false.
     */
    fun quoteCheckVcmTriggerDate(serverTime: String, endTime: String) : Boolean {

        val severTime = Calendar.getInstance()
        val vcmTriggeredDate = Calendar.getInstance()

        try {
            val severDate = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).parse(serverTime)
            severTime.time = severDate

            val vcmDate = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINESE).parse(endTime)
            vcmTriggeredDate.time = vcmDate

            return severTime.before(vcmTriggeredDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Collects badge pairs in display order: stop when a VCM trigger is set or sspnFlag is "Y",
     * then CBBC for names with "#" or warrant for "@", then connect badges by type, with
     * HKSHSZCONNECT adding Shenzhen before Shanghai. Each pair holds two drawable ids in a fixed
     * order.
     */
    fun getStockTypeIcon(sspnFlag:String, type:String, genstockHKReal: GenstockHK.Real, stockName:String) : ArrayList<Array<Int>> {

        var icon = ArrayList<Array<Int>>()

        // 停牌
        if (genstockHKReal.vcmTrigger != null || sspnFlag =="Y") {
            icon.add(arrayOf(R.drawable.notice_stop_tc, R.drawable.notice_stop_sc))
        }

        // 牛熊/認購證
        if (stockName.contains("#")) {
            icon.add(arrayOf(R.drawable.notice_cbbc_tc, R.drawable.notice_cbbc_sc))
        } else if (stockName.contains("@")) {
            icon.add(arrayOf(R.drawable.notice_warrant_tc, R.drawable.notice_warrant_sc))
        }

        when(type) {
            "HKSZCONNECT" -> {
                icon.add(arrayOf(R.drawable.notice_shenzhen_tc, R.drawable.notice_shenzhen_sc))
            }
            "HKSHCONNECT" -> {
                icon.add(arrayOf(R.drawable.notice_shanghai_tc, R.drawable.notice_shanghai_sc))
            }
            "HKSHSZCONNECT" -> {
                icon.add(arrayOf(R.drawable.notice_shenzhen_tc, R.drawable.notice_shenzhen_sc))
                icon.add(arrayOf(R.drawable.notice_shanghai_tc, R.drawable.notice_shanghai_sc))
            }
        }

        return icon
    }

    /**
     * AUTOMATIC lets the share SDK choose which dialog to show for the link.
     */
    fun shareFB(fragment: Fragment, link: String) {

        var shareDialog: ShareDialog = ShareDialog(fragment);
        var linkContent: ShareLinkContent =  ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(link))
            .build()

        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC)
    }

    fun shareContentNews(context: Context, link: String, title: String) {

        ShareSuffixUtil.doShareWithSuffixText(context, link, title, "money18app")
    }

    fun formatUrl(original: String): String {

        var formatted = original
        if (original.startsWith("https:") || original.startsWith("http:")) {
            try {
                formatted = original.replace(Regex("(/)+"),"/").replace(":/","://")
            } catch (e: Exception) {

            }
        }

        return formatted
    }

    /**
     * Fills the three placeholders as given, without URL encoding; with no IpConfigIns config the
     * URL starts with the text "null".
     */
    fun getOntvShareLink(videoId: String, createTime: String, channelNum: String) : String  {

        return ("${IpConfigIns.getConfig()?.ontvShareDomain}onccMainWebapp/videoShare.faces?pub=ontvhk&pubType=video&shareType=facebook" +
                "&createTime={createTime}&videoId={videoId}&channel={channelNum}")
                    .replace("{createTime}", createTime)
                    .replace("{videoId}", videoId)
                    .replace("{channelNum}", channelNum)
    }

    fun shareOntv(context: Context, link: String, title: String) {

        ShareSuffixUtil.doShareWithSuffixText(context, link, title, "money18app")
    }

    /**
     * Returns true when today's year, month or day of month is greater than the stored yyyy-MM-dd
     * date's, each field compared on its own; the same day gives false and unparsable input gives
     * true.
     */
    fun checkCookieNeedUpdate(time: String) : Boolean {

        try {
            // 存入日期
            val fdf = SimpleDateFormat("yyyy-MM-dd")
            val firstDate = GregorianCalendar()
            firstDate.time = fdf.parse(time)

            // 現在日期
            val currentDate  = GregorianCalendar()
            currentDate.time = Date()

            return currentDate[Calendar.YEAR] > firstDate[Calendar.YEAR] ||
                    currentDate[Calendar.MONTH] > firstDate[Calendar.MONTH] ||
                    currentDate[Calendar.DAY_OF_MONTH] > firstDate[Calendar.DAY_OF_MONTH]

        } catch (ex: Exception) {

        }

        return true
    }

    /**
     * Starts Layer2Activity with the sitemap tag of the indicator's group as landing data, one
     * findTagByID value per group; other types start it with no landing data. NEW_TASK allows any
     * context.
     */
    fun getIndicatorIconIntentType(context: Context, item: IndicatorType) {
        val intent = Intent(context, Layer2Activity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        when (item) {
            IndicatorType.TYPE_WEEK52_HIGH, IndicatorType.TYPE_WEEK52_LOW, IndicatorType.TYPE_MONTH_HIGH,
            IndicatorType.TYPE_MONTH_LOW, IndicatorType.TYPE_HIGH10, IndicatorType.TYPE_LOW10 -> intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(405))
            IndicatorType.TYPE_GOLDEN_CROSS, IndicatorType.TYPE_DEATH_CROSS, IndicatorType.TYPE_RSI_BUY, IndicatorType.TYPE_RSI_SELL -> intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(302))
            IndicatorType.TYPE_DIV, IndicatorType.TYPE_EXDATE -> intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(415))
            IndicatorType.TYPE_NOTICE -> intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(416))
            else -> {}
        }
        context.startActivity(intent)
    }

    /**
     * Truncates toward zero, e.g. 10 dp at density 2.75 gives 27.
     */
    fun dpToPx(dpValue: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.displayMetrics).toInt()
    }

    /**
     * Gives each stock a fresh indicatorList filled by the code overload; a null indicatorList
     * leaves every item and its old list untouched.
     */
    fun indicationMapping(item: List<RecordStock>, indicatorList: IndicatorDataList?) {
        if(indicatorList != null) {
            for (i in item.indices) {
                item[i].indicatorList = ArrayList()
                indicationMapping(item[i].code, item[i].indicatorList, indicatorList)
            }
        }
    }

    fun indicationMapping(item: ArrayList<PortfoStock>, indicatorList: IndicatorDataList?) {
        if(indicatorList != null) {
            for (i in item.indices) {
                item[i].indicatorList = ArrayList()
                indicationMapping(item[i].code, item[i].indicatorList, indicatorList)
            }
        }
    }

    /**
     * Only the first maxNum entries of each of the four lists are tagged; later entries keep their
     * lists.
     */
    fun indicationMapping(item: ContentMainPageTop5, indicatorList: IndicatorDataList?) {
        if(indicatorList != null) {
            for (i in 0 until item.maxNum.coerceAtMost(item.upList.size)) {
                item.upList[i].indicatorList = ArrayList()
                indicationMapping(item.upList[i].s, item.upList[i].indicatorList!!, indicatorList)
            }
            for (i in 0 until item.maxNum.coerceAtMost(item.downList.size)) {
                item.downList[i].indicatorList = ArrayList()
                indicationMapping(item.downList[i].s, item.downList[i].indicatorList!!, indicatorList)
            }
            for (i in 0 until item.maxNum.coerceAtMost(item.volumeList.size)) {
                item.volumeList[i].indicatorList = ArrayList()
                indicationMapping(item.volumeList[i].s, item.volumeList[i].indicatorList!!, indicatorList)
            }
            for (i in 0 until item.maxNum.coerceAtMost(item.turnoverList.size)) {
                item.turnoverList[i].indicatorList = ArrayList()
                indicationMapping(item.turnoverList[i].s, item.turnoverList[i].indicatorList!!, indicatorList)
            }
        }
    }

    /**
     * Appends one item per indicator set containing code, in a fixed order: daily crosses and RSI,
     * real-time highs and lows, then dividend, ex-date and notice. Matching is exact, so "5" does
     * not match "00005".
     */
    fun indicationMapping(code: String, item:  ArrayList<IndicatorItem>, indicatorList: IndicatorDataList) {
        if (indicatorList.daily.goldenCross.any { code == it.code }) {
            item.add(IndicatorItem(IndicatorType.TYPE_GOLDEN_CROSS))
        }
        if (indicatorList.daily.deathCross.any { code == it.code }) {
            item.add(IndicatorItem(IndicatorType.TYPE_DEATH_CROSS))
        }
        if (indicatorList.daily.rsiOverBought.any { code == it.code }) {
            item.add(IndicatorItem(IndicatorType.TYPE_RSI_BUY))
        }
        if (indicatorList.daily.rsiOverSold.any { code == it.code }) {
            item.add(IndicatorItem(IndicatorType.TYPE_RSI_SELL))
        }
        if (indicatorList.real.yearHigh.contains(code)) {
            item.add(IndicatorItem(IndicatorType.TYPE_WEEK52_HIGH))
        }
        if (indicatorList.real.yearLow.contains(code)) {
            item.add(IndicatorItem(IndicatorType.TYPE_WEEK52_LOW))
        }
        if (indicatorList.real.monthHigh.contains(code)) {
            item.add(IndicatorItem(IndicatorType.TYPE_MONTH_HIGH))
        }
        if (indicatorList.real.monthLow.contains(code)) {
            item.add(IndicatorItem(IndicatorType.TYPE_MONTH_LOW))
        }
        if (indicatorList.real.tenDayHigh.contains(code)) {
            item.add(IndicatorItem(IndicatorType.TYPE_HIGH10))
        }
        if (indicatorList.real.tenDayLow.contains(code)) {
            item.add(IndicatorItem(IndicatorType.TYPE_LOW10))
        }
        if (indicatorList.div.any { code == it.code }) {
            val divDate = indicatorList.div.firstOrNull { code == it.code }?.divDate ?: ""
            item.add(IndicatorItem(IndicatorType.TYPE_DIV, divDate))
        }
        if (indicatorList.exDate.any { code == it.code }) {
            val exDate = indicatorList.exDate.firstOrNull { code == it.code }?.exDate ?: ""
            item.add(IndicatorItem(IndicatorType.TYPE_EXDATE, exDate))
        }
        // The meeting date is reformatted from yyyy-MM-dd to dd/M, e.g. day 7 of month 3 gives
        // "07/3"; an unparsable date leaves an empty label.
        if (indicatorList.notice.any { code == it.code }) {
            val meetingDate = indicatorList.notice.firstOrNull { code == it.code }?.meetingDate ?: ""
            var noticeDate = ""
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            val formatOutPut = SimpleDateFormat("dd/M")
            try {
                noticeDate = sdf.parse(meetingDate).let { formatOutPut.format(it) }
            } catch (ex: Exception) {

            }
            item.add(IndicatorItem(IndicatorType.TYPE_NOTICE, noticeDate))
        }
    }

    fun measureTextWidth(text: String, textSizeRes: Int? = null) = measureTextWidth(null, text, textSizeRes)

    /**
     * Returns the width of the glyphs' tight bounds, which can differ from the advance width. A
     * given textSizeRes also changes the size of a passed targetTextView.
     */
    fun measureTextWidth(targetTextView: TextView? = null, text: String, textSizeRes: Int? = null): Int {

        val bounds = Rect()

        val textView = targetTextView ?: TextView(this)

        if (textSizeRes != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(textSizeRes).toFloat())
        }

        textView.paint.getTextBounds(text, 0, text.length, bounds)

        return bounds.width()
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Marks the app as backgrounded only when the stopped activity's class is that of the last
     * resumed one or a subclass. Moving from A to B resumes B before A stops, so A's stop clears
     * the flag; pressing home stops B itself and records the time. A null crtActivity throws at
     * !!, and the catch clears the flag.
     */
    override fun onActivityStopped(activity: Activity) {

        try {
            if (crtActivity!!.javaClass.isAssignableFrom(activity.javaClass)) {

                val enterBackgroundTimeStamp = System.currentTimeMillis()
                autoTimeoutHolder.enterBackgroundTimestamp = enterBackgroundTimeStamp
                autoTimeoutHolder.isEnterBackground = true

            } else {
                autoTimeoutHolder.isEnterBackground = false
            }

        } catch (e: java.lang.Exception) {
            autoTimeoutHolder.isEnterBackground = false
        }
    }


    /**
     * True only when no activity has been resumed yet in this process.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        beginLaunching = crtActivity == null
    }

    /**
     * On return from background, elapsed milliseconds are compared with autoLogoutTimeout in
     * seconds; a missing or non-numeric value counts as 0, so any background stay qualifies.
     * Example: timeout "300" and 301 s away exceeds 300000 ms. Unless the activity is a
     * SplashedActivity or MainActivity, MainActivity is started with CLEAR_TOP, TASK_ON_HOME and
     * SINGLE_TOP and the resumed activity finishes. Any exception just clears the flag.
     */
    override fun onActivityResumed(activity: Activity) {
        try {
            crtActivity = activity
            if (beginLaunching) {
                beginLaunching = false
                autoTimeoutHolder.isEnterBackground = false
                return
            }

            if (autoTimeoutHolder.isEnterBackground) {

                val exitBackgroundTimeStamp = System.currentTimeMillis()

                val timeoutSeconds = BasicConfigIns.getConfig()?.remoteSetting?.autoLogoutTimeout?.toIntOrNull() ?: 0

                if (exitBackgroundTimeStamp - autoTimeoutHolder.enterBackgroundTimestamp > timeoutSeconds * 1000) {

                    if (!crtActivity!!.javaClass.isAssignableFrom(SplashedActivity::class.java)
                        && !crtActivity!!.javaClass.isAssignableFrom(MainActivity::class.java)) {

                        val goToMain = Intent(activity, MainActivity::class.java)
                        goToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_TASK_ON_HOME or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        activity.startActivity(goToMain)
                        activity.finish()
                    }
                }

                autoTimeoutHolder.isEnterBackground = false

            }
        } catch (e: Exception) {

            this.autoTimeoutHolder.isEnterBackground = false
        }
    }

    /**
     * Maps the running API level to its release number; levels not listed, including every level
     * above 8.1, give "". Paired levels share numbers, e.g. both ICE_CREAM_SANDWICH levels give
     * "4.0".
     */
    fun getOsVersion(): String {

        val version = SparseArray<String>()

        version.put(Build.VERSION_CODES.O_MR1, "8.1")
        version.put(Build.VERSION_CODES.O, "8.0")
        version.put(Build.VERSION_CODES.N_MR1, "7.1")
        version.put(Build.VERSION_CODES.N, "7.0")
        version.put(Build.VERSION_CODES.M, "6.0")
        version.put(Build.VERSION_CODES.LOLLIPOP_MR1, "5.1")
        version.put(Build.VERSION_CODES.LOLLIPOP, "5.0")
        version.put(Build.VERSION_CODES.KITKAT_WATCH, "4.4W")
        version.put(Build.VERSION_CODES.KITKAT, "4.4")
        version.put(Build.VERSION_CODES.JELLY_BEAN_MR2, "4.3")
        version.put(Build.VERSION_CODES.JELLY_BEAN_MR1, "4.2")
        version.put(Build.VERSION_CODES.JELLY_BEAN, "4.1")
        version.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "4.0")
        version.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "4.0")
        version.put(Build.VERSION_CODES.HONEYCOMB_MR2, "3.2")
        version.put(Build.VERSION_CODES.HONEYCOMB_MR1, "3.1")
        version.put(Build.VERSION_CODES.HONEYCOMB, "3.0")
        version.put(Build.VERSION_CODES.GINGERBREAD_MR1, "2.3")
        version.put(Build.VERSION_CODES.GINGERBREAD, "2.3")

        return version.get(Build.VERSION.SDK_INT, "")
    }

    /**
     * True for an Activity that is finishing or destroyed. Activities never reach the Context
     * branch, so its as? cast gives null there and it returns false, as does any other object.
     */
    fun checkIsFinishing(obj: Any): Boolean {
        return if (obj is Activity) {
            obj.isFinishing || obj.isDestroyed
        } else if (obj is Context) {
            val activity = obj as? Activity
            activity?.isFinishing ?: false || activity?.isDestroyed ?: false
        } else {
            false
        }
    }

    /**
     * JvmName avoids a clash with getRemoteConfigBuildVariant() on the JVM.
     */
    val remoteConfigBuildVariant: String @JvmName("remoteConfigBuildVariant") get() = getRemoteConfigBuildVariant()

    fun getRemoteConfigBuildVariant() : String{
        return ""
    }

    /**
     * Null or unparsable text gives 0f, e.g. "-" becomes 0f.
     */
    fun toFloat(value: String?) = value?.toFloatOrNull() ?: 0f

    companion object {

        @get:JvmName("instance")
        var instance: App by DelegatesExt.notNullSingleValue()

        @JvmStatic
        fun getInstance(): App = instance

        @JvmStatic
        fun get(): App{
            return instance.applicationContext as App
        }
    }

}
