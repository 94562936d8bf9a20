/*
 * Shows a stock or index as three stacked MPAndroidChart CombinedCharts: price as a line or
 * candlesticks with 10/20/50 SMA lines, volume bars, and RSI, with selection highlights and
 * gestures linked across them. onCreate reads the code from the intent and usually fetches a
 * realtime quote first, then lets setChartConfigs pick the spinner options before refreshTheChart
 * calls downloadAndResetChart. For periods other than d1, downloadChartData waits for three
 * responses and may append today's row to chartData before drawing; RSI is fetched after the price
 * chart is drawn. The MODE_* fields, chartData, the quote objects, stockFirstIndex and two loading
 * flags are shared by all these steps.
 */
package com.zentetec.on.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.zentetec.on.R
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.ChartFullData
import com.zentetec.on.data.gson.ChartRsiData
import com.zentetec.on.data.gson.GenStockIndex
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.CoupleChartGestureListener

import io.reactivex.functions.Consumer

import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_full_chart.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

/**
 * Spinner listeners write the MODE_* values and then do one of three things: reload data (index,
 * time), re-download RSI (RSI), or redraw from data already held (type, colour). Network responses
 * are stored into the fields below and read by the drawing methods.
 */
class FullChartActivity : AppCompatActivity() {
    companion object {
        const val TAG = "FullChartActivity"
    }
    private var MODE_TYPE = 0 // 0: line chart, 1: candle stick chart
    private var MODE_COLOR = 0 // 0: white, 1: dark
    /**
     * Indexes indexMap; when 0 the request uses stockCode instead of indexMap[0].
     */
    private var MODE_INDEX: Int = 0 // 0: stock, 1: hsi , 2: hscei
    /**
     * Indexes timeMap, whose entry is sent as the period; 0 ("d1") takes the single-request path
     * in downloadChartData and hides the RSI panel.
     */
    private var MODE_TIME = 0 // 0: 1d, 1: 1m, 2: 3m, 3: 6m, 4: 1y, 5: full
    /**
     * Indexes rsiMap for the label and picks rsi10, rsi14 or rsi20 in setRsiChart and updateText,
     * where the series choice falls back to rsi10 for other values.
     */
    private var MODE_RSI = 0 //  0: 10, 1: 14, 2: 20

    /**
     * Each spinner listener increments its counter and acts only once it exceeds 1, so the first
     * selection event each spinner delivers is ignored and only later ones change modes.
     */
    private var spinnerIndexCheck : Int = 0
    private var spinnerTimeCheck : Int = 0
    private var spinnerTypeCheck : Int = 0
    private var spinnerRsiCheck : Int = 0
    private var spinnerColorCheck : Int = 0

    /**
     * Set by writeUrchin once analytics have been sent, so later redraws of the same code send
     * nothing; cleared when a new code is entered in editCode.
     */
    private var isLogged = false
    /**
     * Picks the analytics branch in writeUrchin: per-stockType events when true, one generic event
     * otherwise.
     */
    private var isFromQuoteTab = false

    /**
     * All requests go through this manager, which onDestroy disposes; the callbacks passed to it
     * write the response fields below.
     */
    private var apiManager: MasterApiManager = MasterApiManager.Factory.create()

    /**
     * Series currently drawn. Each chart response replaces it, and it may then be edited in place
     * (first row removed, today's row appended) before setChart slices it from stockFirstIndex.
     */
    var chartData = ChartFullData()
    /**
     * RSI response; the calculateTodayRsiData functions append today's value to its lists before
     * setRsiChart reads them.
     */
    private var chartRsiData = ChartRsiData()
    /**
     * Realtime stock quote: gives the previous close to setChartConfigs, today's row for stocks,
     * the stored RSI averages and a fallback name in updateText.
     */
    var genstockHK = GenstockHK()
    /**
     * Realtime index quote, used the same way as genstockHK when the code ends in letters.
     */
    var genStockIndex = GenStockIndex()

    /**
     * Response for the "full" period, fetched alongside every non-d1 request; it is read only to
     * build today's row, to test isDataNewest and as the price history for findaverage, and is not
     * drawn itself.
     */
    private var fullTimeDataForChart: ChartFullData =
        ChartFullData()

    /**
     * Kept as fields so setTypeMode and setTimeMode can toggle visibility of the current price
     * line and candle set without rebuilding; the set*Chart methods replace these objects on each
     * draw.
     */
    private var lineDataSetPrice = LineDataSet(listOf(), "")
    private var lineDataSetSma10 = LineDataSet(listOf(), "")
    private var lineDataSetSma20 = LineDataSet(listOf(), "")
    private var lineDataSetSma50 = LineDataSet(listOf(), "")
    private var lineDataSetRsi = LineDataSet(listOf(), "")
    private var candleDataSet = CandleDataSet(listOf(), "")
    private var barDataSet = BarDataSet(listOf(), "")

    /**
     * Position-aligned with MODE_INDEX; the blank first entry is not sent because MODE_INDEX 0
     * uses stockCode.
     */
    private var indexMap = arrayListOf("", "HSI", "HSCEI")
    /**
     * Period strings sent to the API, position-aligned with MODE_TIME and the time spinner's six
     * entries.
     */
    private var timeMap = arrayListOf("d1", "m1", "m3", "m6", "y1", "full")
    /**
     * Period text for the RSI label, aligned with MODE_RSI.
     */
    private var rsiMap = arrayListOf("10", "14", "20")

    /**
     * Used when the intent extra is blank. translateStockCodeToFitAPI may later overwrite it with
     * App.instance.fullStockCode's result, and drawChart writes it back into editCode.
     */
    private var stockCode = "00001"
    private var stockName = ""
    /**
     * Stays undefined unless the intent carries stock_type. It decides the analytics event, and
     * whether a letter code in stock mode is sent to the API without expansion.
     */
    private var stockType = QuoteActivity.QuoteStockType.undefined

    /**
     * Position in chartData's lists of the first plotted row. Chart x values start at 0 there, so
     * the formatters and updateText add it back; e.g. with stockFirstIndex 3, chart x 10 reads
     * chartData row 13.
     */
    var stockFirstIndex: Int = 0
    private var indexFirstIndex: Int = 0

    /**
     * Set while a chart download runs, so a second refresh is dropped rather than overlapping;
     * cleared by the completion consumer or by any error callback.
     */
    private var isLoadingChartData = false
    /**
     * Same guard for RSI downloads, cleared on RSI completion or error.
     */
    var isLoadingRsiData = false

    /**
     * Named by the DownloadChartDataSetFlag classes for their delegate; downloadChartData counts on a local.
     */
    var downloadRequestCounter = 0

    /**
     * Reads the intent, fills the spinners and wires the listeners. It then either loads the chart
     * straight away (is_from_radar) or fetches a realtime quote first, so setChartConfigs can
     * decide which periods and types to offer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_chart)

        //stock code default value handle
        stockCode = when {
            // A missing or blank stockCode extra falls back to "00001".
            intent.getStringExtra("stockCode").isNullOrBlank() -> "00001"
            else -> intent.getStringExtra("stockCode") ?: ""
        }

        // The cast yields null when the extra is absent, which keeps the undefined default.
        stockType =
            (intent.getSerializableExtra("stock_type") as QuoteActivity.QuoteStockType?) ?: stockType

        // Blank or missing names become empty; the name is only passed to analytics.
        stockName = when {
            intent.getStringExtra("stock_name").isNullOrBlank() -> ""
            else -> intent.getStringExtra("stock_name") ?: ""
        }

        isFromQuoteTab = intent.getBooleanExtra("is_from_quote_tab", false)

        //spinners
        spinnerTime.setDropDownViewResource(
            getString(R.string.chart_spinner_time_d1),
            getString(R.string.chart_spinner_time_m1),
            getString(R.string.chart_spinner_time_m3),
            getString(R.string.chart_spinner_time_m6),
            getString(R.string.chart_spinner_time_y1),
            getString(R.string.chart_spinner_time_full))
        // The type spinner starts with the line chart only; setChartConfigs or setTimeMode add
        // candlesticks once a non-d1 period applies.
        spinnerType.setDropDownViewResource(
            getString(R.string.chart_spinner_type_line_chart))
        spinnerColor.setDropDownViewResource(
            getString(R.string.chart_spinner_color_light),
            getString(R.string.chart_spinner_color_dark))
        spinnerRsi.setDropDownViewResource(
            getString(R.string.chart_spinner_rsi_10),
            getString(R.string.chart_spinner_rsi_14),
            getString(R.string.chart_spinner_rsi_20))
        spinnerIndex.setDropDownViewResource(
            getString(R.string.chart_spinner_index),
            getString(R.string.chart_spinner_index_hsi),
            getString(R.string.chart_spinner_index_hscei))
        // RSI stays disabled until setTimeMode selects a period other than d1.
        spinnerRsi.setEnable(false)

        // Changing index updates the spinners through setIndexMode and reloads the chart for
        // indexMap[mode] or stockCode.
        spinnerIndex.setOnItemSelected {
            spinnerIndexCheck++
            if (spinnerIndexCheck > 1) {
                setIndexMode(it)
                CLog.d(TAG, "refreshTheChart called (spinnerIndex)")
                refreshTheChart()
            }
        }
        // A new period reloads the chart; setTimeMode first sets which panels are visible.
        spinnerTime.setOnItemSelected {
            spinnerTimeCheck++
            if (spinnerTimeCheck > 1) {
                setTimeMode(it)
                CLog.d(TAG, "refreshTheChart called (spinnerTime)")
                refreshTheChart()
            }
        }
        // Type changes only toggle visibility of the datasets already built; nothing is
        // downloaded.
        spinnerType.setOnItemSelected {
            spinnerTypeCheck++
            if (spinnerTypeCheck > 1) {
                setTypeMode(it)
            }
        }
        // RSI period changes re-download only the RSI series, and nothing at all for d1.
        spinnerRsi.setOnItemSelected {
            spinnerRsiCheck++
            if (spinnerRsiCheck > 1) {
                setRsiMode(it)
            }
        }
        // Colour changes rebuild all three charts from the data already held.
        spinnerColor.setOnItemSelected {
            spinnerColorCheck++
            if (spinnerColorCheck > 1) {
                setColorMode(it)
            }
        }



        // Shows the code from the intent; drawChart later replaces it with the code used for the
        // request.
        editCode.setText(stockCode)

        // Acts on Enter or unknown key codes: it hides the keyboard, resets the index spinner to
        // stock mode and, if text was entered, fetches the realtime quote for it and rebuilds the
        // chart. Returning false lets the key event still reach the EditText.
        editCode.setOnKeyListener { v, keyCode, event ->
            run {
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Clearing isLogged lets writeUrchin send analytics for the new code.
                    isLogged = false
                    val key = editCode.text.toString()

                    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editCode.windowToken, 0)

                    spinnerIndex.setDropDownViewResource(
                        getString(R.string.chart_spinner_index),
                        getString(R.string.chart_spinner_index_hsi),
                        getString(R.string.chart_spinner_index_hscei))

                    // Forces stock mode, so refreshTheChart requests the typed code rather than an
                    // index name.
                    spinnerIndex.setSelection(0)
                    MODE_INDEX = 0

                    // Empty input resets the spinner and mode but downloads nothing.
                    if (key != "") {
                        stockCode = key
                        // The lambda receives the Boolean outcome and ignores it, so
                        // setChartConfigs runs after success and error alike; after an error it
                        // reads the quote that was held before.
                        downloadRealtimeData { downloadCompletedConsumer ->
                            setChartConfigs()
                            CLog.d(TAG, "refreshTheChart called (editCode)")
                            refreshTheChart()
                        }
                    }
                }
            }
            return@setOnKeyListener false
        }

        // Tapping the field clears it for typing unless the soft keyboard is in fullscreen mode.
        editCode.setOnClickListener {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (!imm.isFullscreenMode) editCode.text.clear()
        }

        // Opening with is_from_radar skips the quote fetch and setChartConfigs: it selects
        // position 1 (timeMap "m1") and loads directly.
        if (intent.getBooleanExtra("is_from_radar", false)) {
            spinnerTime.setSelection(1)
            setTimeMode(1)
            CLog.d(TAG, "refreshTheChart called (is_from_radar)")
            refreshTheChart()
        } else {
            // Otherwise the quote is fetched first, and setChartConfigs sets the default period
            // and type before the first load.
            downloadRealtimeData { downloadCompletedConsumer ->
                setChartConfigs()
                CLog.d(TAG, "refreshTheChart called (!is_from_radar)")
                refreshTheChart()
            }
        }

        btnBack.setOnClickListener { this@FullChartActivity.finish() }
    }

    /**
     * Matches codes whose text ends in at least one letter: "HSI" and "0HSCEI" count as indices,
     * while "00001" and "A1" do not. The result routes quote requests and selects the
     * index-specific formulas.
     */
    fun isIndex(code: String): Boolean {
        return Regex(".*[a-zA-Z]+").matches(code)
    }

    /**
     * Chooses the quote endpoint by the current stockCode; the consumer gets true on completion
     * and false on error.
     */
    private fun downloadRealtimeData(downloadCompletedConsumer: Consumer<Boolean>) {
        return if (isIndex(stockCode)) {
            downloadRealtimeStockIndexData(downloadCompletedConsumer)
        } else {
            downloadRealtimeStockData(downloadCompletedConsumer)
        }
    }

    /**
     * The three callbacks run on completion, on the response (stored into genstockHK) and on
     * error; only the first and last reach the consumer.
     */
    private fun downloadRealtimeStockData(consumer: Consumer<Boolean>) {
        apiManager.getStockDaily(stockCode,
            "HK",
            { consumer.accept(true) },
            { response -> genstockHK = response },
            { consumer.accept(false) })
    }

    /**
     * Index counterpart; the response replaces genStockIndex.
     */
    private fun downloadRealtimeStockIndexData(consumer: Consumer<Boolean>) {
        apiManager.getStockIndexDaily(stockCode,
            "HK",
            { consumer.accept(true) },
            { response -> genStockIndex = response },
            { consumer.accept(false) })
    }

    /**
     * Configures the spinners from the realtime quote just fetched. A usable previous close
     * enables all six periods and defaults to position 3 (timeMap "m6") with candlesticks.
     * Otherwise only d1 and the line chart are offered, and index selection is cut to the stock
     * entry.
     */
    private fun setChartConfigs() {
        // The previous close comes from the index quote's real.pc or the stock quote's
        // daily.preCPrice, chosen by isIndex(stockCode).
        val status: String = if (isIndex(stockCode)) genStockIndex.real.pc else genstockHK.daily.preCPrice
        CLog.d(TAG, "setChartConfigs called, $status")
        // Any text other than "null" is treated as data.
        if (status.toString() != "null") {
            // realtime status has data, enable time selection
            spinnerTime.setDropDownViewResource(
                getString(R.string.chart_spinner_time_d1),
                getString(R.string.chart_spinner_time_m1),
                getString(R.string.chart_spinner_time_m3),
                getString(R.string.chart_spinner_time_m6),
                getString(R.string.chart_spinner_time_y1),
                getString(R.string.chart_spinner_time_full))
            // setTimeMode and setTypeMode are called directly, so the MODE fields and visibility
            // change even though the spinner listeners skip their first event.
            spinnerTime.setSelection(3)
            setTimeMode(3)

            spinnerType.setDropDownViewResource(
                getString(R.string.chart_spinner_type_line_chart),
                getString(R.string.chart_spinner_type_candle_stick))
            spinnerType.setSelection(1)
            setTypeMode(1)
        } else {
            // realtime status no data, set time to d1 only
            spinnerIndex.setSelection(0)
            spinnerIndex.setDropDownViewResource(
                getString(R.string.chart_spinner_index))
            spinnerTime.setSelection(0)
            spinnerTime.setDropDownViewResource(
                getString(R.string.chart_spinner_time_d1))
            // setTimeMode(0) hides the RSI panel and its labels and forces the line type.
            setTimeMode(0)

            // set type to line chart only
            spinnerType.setSelection(0)
            spinnerType.setDropDownViewResource(
                getString(R.string.chart_spinner_type_line_chart))
            setTypeMode(0)
        }
    }

    /**
     * Starts a download for the current index and period; a MODE_TIME beyond timeMap does nothing.
     * Example: MODE_INDEX 2 with MODE_TIME 4 requests "HSCEI" for "y1", while MODE_INDEX 0
     * requests stockCode instead.
     */
    private fun refreshTheChart() {
        if (MODE_TIME < timeMap.size) {
            CLog.d(TAG, "refreshTheChart, MODE_INDEX = $MODE_INDEX")

            if (MODE_INDEX == 0) {
                downloadAndResetChart(stockCode, timeMap[MODE_TIME])
            } else {
                downloadAndResetChart(indexMap[MODE_INDEX], timeMap[MODE_TIME])
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        apiManager.dispose()
    }

    /**
     * Sends analytics once per loaded code, called from drawChart. From the quote tab, HK stocks
     * and indices, warrants and CBBCs each send their own urchin and Firebase event, and other
     * types send nothing. Otherwise one generic event goes out, its urchin labelled with
     * chartData's code and name. Each SiteMapIns lookup is followed by !!, so a missing entry
     * throws here.
     */
    private fun writeUrchin() {
        if (isLogged) {
            return
        }
        if (isFromQuoteTab) {
            when (stockType) {
                QuoteActivity.QuoteStockType.QUOTE_HK_STOCK , QuoteActivity.QuoteStockType.QUOTE_INDEX -> {
                    AnalyticsHelper.sendUrchinWithStockCode(
                        SiteMapIns.findUrchinByAction(401, "chart")!!, stockCode, stockName
                    )
                    AnalyticsHelper.sendFirebaseLogEvent(this, 401, "chart", stockCode)
                }
                QuoteActivity.QuoteStockType.QUOTE_WARRANT -> {
                    AnalyticsHelper.sendUrchinWithStockCode(
                        SiteMapIns.findUrchinByAction(501, "warrant_chart")!!, stockCode, stockName
                    )
                    AnalyticsHelper.sendFirebaseLogEvent(this, 501, "warrant_chart", stockCode)
                }
                QuoteActivity.QuoteStockType.QUOTE_CBBC -> {
                    AnalyticsHelper.sendUrchinWithStockCode(
                        SiteMapIns.findUrchinByAction(501, "cbbc_chart")!!, stockCode, stockName
                    )
                    AnalyticsHelper.sendFirebaseLogEvent(this, 501, "cbbc_chart", stockCode)
                }
                else -> {}
            }

        } else {
            AnalyticsHelper.sendUrchinWithStockCode(
                SiteMapIns.findUrchinByAction(402, "chart")!!,
                chartData.code.toString(),
                chartData.chiName.toString()
            )

            AnalyticsHelper.sendFirebaseLogEvent(this, 402, "chart", stockCode)
        }
        // Reached for every stock type, including those that sent nothing.
        isLogged = true
    }


    // ========================================================================Selection area
    fun setIndexMode(mode: Int) {
        // Adjusts the spinners for a new index selection without downloading; the caller runs
        // refreshTheChart. For an index (mode > 0) all six periods are offered again, since
        // setChartConfigs may have cut them to d1. A d1 period forces the line type; other periods
        // offer candlesticks and select them. Indices default the RSI spinner to position 1 (14).
        MODE_INDEX = mode
        if (mode > 0) {
            spinnerTime.setDropDownViewResource(
                getString(R.string.chart_spinner_time_d1),
                getString(R.string.chart_spinner_time_m1),
                getString(R.string.chart_spinner_time_m3),
                getString(R.string.chart_spinner_time_m6),
                getString(R.string.chart_spinner_time_y1),
                getString(R.string.chart_spinner_time_full))
            spinnerTime.setSelection(MODE_TIME)
        }

        if (MODE_TIME == 0) {
            spinnerType.setDropDownViewResource(
                getString(R.string.chart_spinner_type_line_chart))
            MODE_TYPE = 0
        } else {
            spinnerType.setDropDownViewResource(
                getString(R.string.chart_spinner_type_line_chart),
                getString(R.string.chart_spinner_type_candle_stick))
            spinnerType.setSelection(1)
            MODE_TYPE = 1
        }

        if (MODE_INDEX != 0) {
            spinnerRsi.setSelection(1)  // default: 14
            MODE_RSI = 1
        }

    }

    fun setTimeMode(mode: Int) {
        // Sets MODE_TIME and the matching UI. d1 disables RSI, hides the RSI chart and its labels,
        // and forces the line type; other periods show them, offer candlesticks and reselect the
        // current MODE_TYPE. No data is loaded here. Any exception is caught and ignored, leaving
        // the remaining steps undone.
        try {
            MODE_TIME = mode
            if (mode == 0) {
                spinnerRsi.setEnable(false)
                spinnerType.setDropDownViewResource(
                    getString(R.string.chart_spinner_type_line_chart))
                MODE_TYPE = 0
                rsiChart.visibility = View.GONE
                txtUpDownColor.visibility = View.GONE
                txtUpDown.visibility = View.GONE
                txtRsi.visibility = View.GONE
                lineDataSetPrice.isVisible = true
                candleDataSet.isVisible = false
            } else {
                spinnerRsi.setEnable(true)
                rsiChart.visibility = View.VISIBLE
                txtUpDownColor.visibility = View.VISIBLE
                txtUpDown.visibility = View.VISIBLE
                txtRsi.visibility = View.VISIBLE
                spinnerType.setDropDownViewResource(
                    getString(R.string.chart_spinner_type_line_chart),
                    getString(R.string.chart_spinner_type_candle_stick))
                spinnerType.setSelection(MODE_TYPE)
            }

        } catch (e: Exception) {

        }
    }

    fun setTypeMode(mode: Int) {
        // Switches the price panel between the line (0) and candle (1) datasets already built,
        // then redraws; setChart reapplies MODE_TYPE whenever it builds new datasets.
        MODE_TYPE = mode
        if (mode == 0) {
            lineDataSetPrice.isVisible = true
            candleDataSet.isVisible = false
        } else {
            lineDataSetPrice.isVisible = false
            candleDataSet.isVisible = true
        }
        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
    }

    fun setRsiMode(mode: Int) {
        // For non-d1 periods this re-downloads the RSI series for the current code or index. With
        // d1 only the mode changes, and updateText still reads it for the label.
        MODE_RSI = mode
        if (MODE_TIME > 0) {
            if (MODE_INDEX == 0)
                downloadRsiDataAndSetRsiChart(stockCode, timeMap[MODE_TIME])
            else
                downloadRsiDataAndSetRsiChart(indexMap[MODE_INDEX], timeMap[MODE_TIME])
        }
    }

    fun setColorMode(mode: Int) {
        // Rebuilds the price, volume and RSI charts from the data already held, so getTextColor
        // and getBorderColor take effect, then recolours the labels and background with setColor.
        MODE_COLOR = mode
        setChart()
        setVolumeChart()
        setRsiChart()
        setColor()
    }

    // ====================================================================================Chart Area
    fun downloadAndResetChart(code: String, time: String) {
        // Clears the charts and text, expands the code where needed and downloads the chart for
        // the given period. The consumer built here draws, starts the RSI download with the same
        // translated code for non-d1 periods, and only then clears isLoadingChartData.
        CLog.d(TAG, "downloadAndResetChart called")
        // clearChart also resets stockFirstIndex to 0, which removeFirstDayData relies on during
        // this download.
        clearChart()

        val translatedStockCode = translateStockCodeToFitAPI(code)

        val downloadCompletedConsumer = Consumer<Boolean> {
            drawChart()
            if (MODE_TIME > 0) {
                downloadRsiDataAndSetRsiChart(translatedStockCode, timeMap[MODE_TIME])
            }
            isLoadingChartData = false
        }

        downloadChartData(translatedStockCode, time,  downloadCompletedConsumer)
    }

    /**
     * Empties all three charts and the text labels and zeroes both first-index offsets before a
     * new download.
     */
    private fun clearChart() {
        indexFirstIndex = 0
        stockFirstIndex = 0
        lineChart.clear()
        volumeChart.clear()
        rsiChart.clear()
        resetText()
    }

    private fun translateStockCodeToFitAPI(code: String): String {
        // Stock-mode codes not flagged as an index, and any code not ending in letters, go through
        // App.instance.fullStockCode, and the result is also stored in stockCode; other codes pass
        // unchanged. Example: index mode with "HSI" fails the first test and passes isIndex, so
        // "HSI" is sent as is.
        return when {
            (MODE_INDEX == 0 && stockType != QuoteActivity.QuoteStockType.QUOTE_INDEX) || !isIndex(code) -> App.instance.fullStockCode(code).apply {
                stockCode = this
            }
            else -> code
        }
    }

    private fun drawChart() {
        // Draws price and volume from chartData, re-attaches the linked listeners and shows the
        // text for the last row that has a price. RSI is drawn separately after its own download.
        editCode.setText(stockCode)
        setChart()
        setVolumeChart()

        // reset listener
        setChartListener()

        // last index that has a price
        var lastIndex = chartData.price.values.size - 1
        // Walks back past trailing null prices; e.g. [1.0, 2.0, null] gives 1. It stops at 0 even
        // if that price is null.
        while (lastIndex > 0 && chartData.price.values[lastIndex] == null) {
            lastIndex--
        }
        // setChart has just set stockFirstIndex, so subtracting it turns the row position into the
        // chart x that updateText expects.
        updateText(lastIndex - stockFirstIndex)
        // Analytics go out after the first successful draw of a code.
        writeUrchin()
    }

    private fun downloadChartData(translatedStockCode: String, time: String, downloadCompletedConsumer: Consumer<Boolean>) {
        CLog.d(TAG, "downloadChartData called ($time)")
        // A chart request already in flight makes this call a no-op. The flag is cleared in the
        // consumer built by downloadAndResetChart, or when a request fails.
        if (isLoadingChartData) return
        isLoadingChartData = true

        // d1 uses one request and no today-row handling. On error only the flag is cleared, and
        // the cleared charts stay empty.
        if (time == "d1") {
            apiManager.getFullChartData(translatedStockCode,
                time,
                { downloadCompletedConsumer.accept(true) },
                { response -> chartData = response },
                { isLoadingChartData = false })
        } else {
            // once the full data, the chart data and the daily data are in, append today's data if missing
            var downloadRequestCounter: Int by Delegates.observable(0) { _, _, newValue ->
                if (newValue == 3) {
                    // Runs once all three success callbacks have incremented the counter, in any
                    // order. Error callbacks do not increment it, so after a single failure the
                    // consumer never runs and the charts stay cleared. todayDate is the realtime
                    // quote's last-trade text reduced to yyyyMMdd by formatRealDate.
                    val todayDate = getChartLatestDate(isIndex(translatedStockCode))
                    // Nothing is added when chartData's last label already equals that date.
                    if (!isChartDataIncludeToday(todayDate)) {
                        // If the full series already ends on that date, its last row is copied;
                        // otherwise today's row is computed from the realtime quote.
                        if (isDataNewest(todayDate)) {
                            updateChartWithAddingTodayData(translatedStockCode)
                        } else {
                            updateChartWithCalculateTodayData(translatedStockCode)
                        }
                    }
                    // The consumer runs whether or not a row was added, including after an
                    // exception the update functions caught.
                    downloadCompletedConsumer.accept(true)
                }
            }

            // The three requests start together; each success callback increments the local
            // counter and each response callback replaces its own field.
            apiManager.getFullChartData(translatedStockCode,
                "full",
                { downloadRequestCounter++ },
                { response -> fullTimeDataForChart = response },
                { isLoadingChartData = false })

            apiManager.getFullChartData(translatedStockCode,
                time,
                { downloadRequestCounter++ },
                { response -> chartData = response },
                { isLoadingChartData = false })


            // The daily quote is fetched again here, so todayDate and the computed row come from
            // data loaded with this chart.
            if (isIndex(translatedStockCode)) {
                apiManager.getStockIndexDaily(translatedStockCode,
                    "HK",
                    { downloadRequestCounter++ },
                    { response -> genStockIndex = response },
                    { isLoadingChartData = false })
            } else {
                apiManager.getStockDaily(translatedStockCode,
                    "HK",
                    { downloadRequestCounter++ },
                    { response -> genstockHK = response },
                    { isLoadingChartData = false })
            }
        }
    }

    /**
     * Today's date as yyyyMMdd, from the index or stock realtime quote's ltt; formatRealDate
     * describes what happens with short or null values.
     */
    fun getChartLatestDate(isIndex: Boolean): String? {
        return formatRealDate(when(isIndex) {
            true -> genStockIndex.real.ltt
            false -> genstockHK.real.ltt
        })
    }

    /**
     * True when the full series' last label equals todayDate; an empty label list gives false.
     */
    fun isDataNewest(todayDate: String?): Boolean {
        if (fullTimeDataForChart.xAxis.labels.isEmpty()) return false
        return todayDate == fullTimeDataForChart.xAxis.labels.last()
    }

    /**
     * Same test against chartData's labels.
     */
    fun isChartDataIncludeToday(todayDate: String?): Boolean {
        if (chartData.xAxis.labels.isEmpty()) return false
        return todayDate == chartData.xAxis.labels.last()
    }

    fun updateChartWithCalculateTodayData(stockCode: String) {

        // Appends a row built from the realtime quote; lastDayClose, the full series' final price,
        // is compared with today's price for the up/down flag. Stocks drop their first row first,
        // so the list length stays the same, while indices grow by one. An exception is logged and
        // stops the update, leaving any lists already changed.
        try {
            // An empty full series throws here and is caught below.
            val fullTimeLastDayClose: Double? = fullTimeDataForChart.price.values[fullTimeDataForChart.price.values.size - 1]
            if (isIndex(stockCode)) {
                // add new
                calculateAndAddTodayIndexData(fullTimeLastDayClose)
            } else {

                // remove first data
                removeFirstDayData()

                //add new
                calculateAndAddTodayStockData(fullTimeLastDayClose)
            }
        } catch (e: Exception) {
            CLog.d("set today chart exception", "$e")
        }

    }

    fun updateChartWithAddingTodayData(stockCode: String) {

        // Copies the full series' last row into chartData; stocks drop their first row first,
        // indices do not. Exceptions are logged and swallowed.
        try {
            if (isIndex(stockCode)) {
                addTodayChartData()
            } else {

                // remove first data
                removeFirstDayData()

                addTodayChartData()
            }
        } catch (e: Exception) {
            CLog.d("updateChartWithAddingTodayData exception", "$e")
        }
    }

    /**
     * Removes position stockFirstIndex from all ten parallel lists; each must be longer than
     * stockFirstIndex, or removeAt throws part-way. In the download path clearChart has set
     * stockFirstIndex to 0, so the oldest row goes.
     */
    private fun removeFirstDayData() {

        chartData.price.values.removeAt(stockFirstIndex)
        chartData.high.values.removeAt(stockFirstIndex)
        chartData.low.values.removeAt(stockFirstIndex)
        chartData.open.values.removeAt(stockFirstIndex)
        chartData.vol.values.removeAt(stockFirstIndex)
        chartData.priceUpDown.values.removeAt(stockFirstIndex)
        chartData.sma10.values.removeAt(stockFirstIndex)
        chartData.sma20.values.removeAt(stockFirstIndex)
        chartData.sma50.values.removeAt(stockFirstIndex)
        chartData.xAxis.labels.removeAt(stockFirstIndex)
    }

    private fun calculateAndAddTodayIndexData(lastDayClose: Double?) {
        chartData.price.values.add( genStockIndex.real.value.toDoubleOrNull() )
        chartData.high.values.add( genStockIndex.real.high.toDoubleOrNull() )
        chartData.low.values.add( genStockIndex.real.low.toDoubleOrNull() )
        chartData.open.values.add( genStockIndex.daily.opening.toDoubleOrNull() )
        chartData.vol.values.add( genStockIndex.real.turnover.toDoubleOrNull() )
        // The flag is 1.0 when today's value is at or above lastDayClose, otherwise -1.0,
        // including when lastDayClose is null; e.g. close 100.0 with value 101.5 gives 1.0, with
        // 99 gives -1.0. If lastDayClose is set but the value is not numeric, !! throws after five
        // lists have already grown.
        chartData.priceUpDown.values.add( if (lastDayClose != null && (genStockIndex.real.value.toDoubleOrNull()!!) >= lastDayClose) 1.0 else -1.0 )
        // Each SMA averages today's value with the last n-1 prices of the full series, as computed
        // by findaverage.
        chartData.sma10.values.add( findaverage(fullTimeDataForChart.price.values, genStockIndex.real.value.toDoubleOrNull(), 10) )
        chartData.sma20.values.add( findaverage(fullTimeDataForChart.price.values, genStockIndex.real.value.toDoubleOrNull(), 20) )
        chartData.sma50.values.add( findaverage(fullTimeDataForChart.price.values, genStockIndex.real.value.toDoubleOrNull(), 50) )
        chartData.xAxis.labels.add( formatRealDate(genStockIndex.real.ltt) )
    }

    /**
     * Stock counterpart: price from real.np, high and low from real.dyh and real.dyl, open from
     * opening.openPrice, with the same up/down rule and SMA calculation.
     */
    private fun calculateAndAddTodayStockData(lastDayClose: Double?) {
        chartData.price.values.add( genstockHK.real.np.toDoubleOrNull() )
        chartData.high.values.add( genstockHK.real.dyh.toDoubleOrNull() )
        chartData.low.values.add( genstockHK.real.dyl.toDoubleOrNull() )
        chartData.open.values.add( genstockHK.opening.openPrice.toDoubleOrNull() )
        // Volume uses real.vol and falls back to real.tvr when vol is null.
        chartData.vol.values.add((genstockHK.real.vol ?: genstockHK.real.tvr).toDoubleOrNull() )

        chartData.priceUpDown.values.add( if (lastDayClose != null && (genstockHK.real.np.toDoubleOrNull()!!) >= lastDayClose) 1.0 else -1.0 )
        chartData.sma10.values.add( findaverage(fullTimeDataForChart.price.values, genstockHK.real.np.toDoubleOrNull(), 10) )
        chartData.sma20.values.add( findaverage(fullTimeDataForChart.price.values, genstockHK.real.np.toDoubleOrNull(), 20) )
        chartData.sma50.values.add( findaverage(fullTimeDataForChart.price.values, genstockHK.real.np.toDoubleOrNull(), 50) )
        chartData.xAxis.labels.add( formatRealDate(genstockHK.real.ltt))
    }

    /**
     * Copies the last element of each full-series list; an empty list makes last() throw, which
     * the caller catches.
     */
    private fun addTodayChartData() {
        chartData.price.values.add( fullTimeDataForChart.price.values.last() )
        chartData.high.values.add( fullTimeDataForChart.high.values.last() )
        chartData.low.values.add( fullTimeDataForChart.low.values.last() )
        chartData.open.values.add( fullTimeDataForChart.open.values.last() )
        chartData.vol.values.add( fullTimeDataForChart.vol.values.last() )
        chartData.priceUpDown.values.add( fullTimeDataForChart.priceUpDown.values.last() )
        chartData.sma10.values.add( fullTimeDataForChart.sma10.values.last() )
        chartData.sma20.values.add( fullTimeDataForChart.sma20.values.last() )
        chartData.sma50.values.add( fullTimeDataForChart.sma50.values.last() )
        chartData.xAxis.labels.add( fullTimeDataForChart.xAxis.labels.last() )
    }

    /**
     * Sums nowPrice with the last avg-1 entries of data, treating nulls as 0, and divides by avg.
     * Example: avg 3, data ending 10.0, 12.0, nowPrice 14.0 gives (14 + 12 + 10) / 3 = 12.0. A
     * null nowPrice also counts as 0. With fewer than avg-1 entries the index goes negative and
     * throws. The result is never null despite the type.
     */
    fun findaverage(data: List<Double?>, nowPrice: Double?, avg: Int): Double? {
        val size = data.size
        var sum = nowPrice ?: 0.0
        for (i in 1 until avg) {
            sum += (data[size - i] ?: 0.0)
        }
        return sum / avg
    }

    fun downloadRsiDataAndSetRsiChart(code: String, time: String) {

        // Only one RSI download runs at a time; a call made during another is dropped, not queued.
        if (isLoadingRsiData) {
            return
        }
        isLoadingRsiData = true
        rsiChart.clear()

        // The code is expanded through App.instance.fullStockCode in every mode.
        var code = App.instance.fullStockCode(code)

        var isIndex = false
        // Leading zeros followed only by letters mark an index; every "0" is then removed, so
        // "00HSI" becomes "HSI".
        if (code.matches(Regex("[0]*[a-zA-Z]+"))) {
            code = code.replace("0", "")
            isIndex = true
        }

        // On completion today's RSI is appended with the index or stock formula before drawing; on
        // error the flag is cleared and the RSI chart stays empty.
        apiManager.getStockRsiChat(code,
            time,
            {
                if (isIndex) calculateTodayRsiData_Index() else calculateTodayRsiData()
                setRsiChart()
                isLoadingRsiData = false
            },
            { response -> chartRsiData = response },
            { error ->
                CLog.d("chartError", "${error.message}")
                isLoadingRsiData = false
            })
    }

    fun calculateTodayRsiData() {

        // Extends each RSI series with today's value from the stock quote. Each average is updated
        // as (previous average × (n−1) + today's move) / n, and RSI = upAvg / (upAvg + downAvg) ×
        // 100. Example: n 14, previous up 1.3, down 0.65, price from 10.0 to 10.5 gives upAvg
        // (16.9 + 0.5) / 14 ≈ 1.243, downAvg 8.45 / 14 ≈ 0.604, so RSI ≈ 67.3. If both averages
        // are 0 the result is NaN.
        var oldPrice: Double by Delegates.notNull()
        var todayPrice: Double by Delegates.notNull()
        // Both prices must look like digits, a dot and digits; "10" or "-1.5" fails and nothing is
        // added.
        if (genstockHK.daily.preCPrice.matches(Regex("\\d+\\.\\d+")) && genstockHK.real.np.matches(Regex("\\d+\\.\\d+"))) {

            oldPrice = genstockHK.daily.preCPrice.toDouble()
            todayPrice = genstockHK.real.np.toDouble()

            // Only a rise counts as upward movement; a fall counts as downward, and equal prices
            // give 0 for both.
            val upward = if (todayPrice > oldPrice) todayPrice - oldPrice else 0.0
            val downward = if (todayPrice > oldPrice) 0.0 else oldPrice - todayPrice

            // Each period is extended only when its stored down average has the digits-dot-digits
            // form.
            if (genstockHK.daily.rsi10AvgDown.matches(Regex("\\d+\\.\\d+"))) {
                val rs10DownAvg = ((genstockHK.daily.rsi10AvgDown.toDouble() * 9) + downward) / 10
                val rs10UpAvg = ((genstockHK.daily.rsi10AvgUp.toDouble() * 9) + upward) / 10
                chartRsiData.rsi10.values.add((rs10UpAvg / (rs10DownAvg + rs10UpAvg)) * 100)
                // Dropping the element at stockFirstIndex keeps the stock series the same length
                // after the append, matching what removeFirstDayData does to the price rows.
                chartRsiData.rsi10.values.removeAt(stockFirstIndex)
            }

            if (genstockHK.daily.rsi14AvgDown.matches(Regex("\\d+\\.\\d+"))) {
                val rs14DownAvg = ((genstockHK.daily.rsi14AvgDown.toDouble() * 13) + downward) / 14
                val rs14UpAvg = ((genstockHK.daily.rsi14AvgUp.toDouble() * 13) + upward) / 14
                chartRsiData.rsi14.values.add((rs14UpAvg / (rs14DownAvg + rs14UpAvg)) * 100)
                chartRsiData.rsi14.values.removeAt(stockFirstIndex)
            }

            if (genstockHK.daily.rsi20AvgDown.matches(Regex("\\d+\\.\\d+"))) {
                val rs20DownAvg = ((genstockHK.daily.rsi20AvgDown.toDouble() * 19) + downward) / 20
                val rs20UpAvg = ((genstockHK.daily.rsi20AvgUp.toDouble() * 19) + upward) / 20
                chartRsiData.rsi20.values.add((rs20UpAvg / (rs20DownAvg + rs20UpAvg)) * 100)
                chartRsiData.rsi20.values.removeAt(stockFirstIndex)
            }
        }

    }

    fun calculateTodayRsiData_Index() {
        // Index version: the previous close comes from real.pc and today's value from real.value,
        // with the same formulas. Each series only grows by one, matching index price rows, which
        // keep their first row.
        var oldPrice: Double by Delegates.notNull()
        var todayPrice: Double by Delegates.notNull()
        if (genStockIndex.real.pc.matches(Regex("\\d+\\.\\d+")) && genStockIndex.real.value.matches(Regex("\\d+\\.\\d+"))) {

            oldPrice = genStockIndex.real.pc.toDouble()
            todayPrice = genStockIndex.real.value.toDouble()

            val upward = if (todayPrice > oldPrice) todayPrice - oldPrice else 0.0
            val downward = if (todayPrice > oldPrice) 0.0 else oldPrice - todayPrice

            if (genStockIndex.daily.rsi10AvgDown.matches(Regex("\\d+\\.\\d+"))) {
                val rs10DownAvg = ((genStockIndex.daily.rsi10AvgDown.toDouble() * 9) + downward) / 10
                val rs10UpAvg = ((genStockIndex.daily.rsi10AvgUp.toDouble() * 9) + upward) / 10
                chartRsiData.rsi10.values.add((rs10UpAvg / (rs10DownAvg + rs10UpAvg)) * 100)
            }

            if (genStockIndex.daily.rsi14AvgDown.matches(Regex("\\d+\\.\\d+"))) {
                val rs14DownAvg = ((genStockIndex.daily.rsi14AvgDown.toDouble() * 13) + downward) / 14
                val rs14UpAvg = ((genStockIndex.daily.rsi14AvgUp.toDouble() * 13) + upward) / 14
                chartRsiData.rsi14.values.add((rs14UpAvg / (rs14DownAvg + rs14UpAvg)) * 100)
            }

            if (genStockIndex.daily.rsi20AvgDown.matches(Regex("\\d+\\.\\d+"))) {
                val rs20DownAvg = ((genStockIndex.daily.rsi20AvgDown.toDouble() * 19) + downward) / 20
                val rs20UpAvg = ((genStockIndex.daily.rsi20AvgUp.toDouble() * 19) + upward) / 20
                chartRsiData.rsi20.values.add((rs20UpAvg / (rs20DownAvg + rs20UpAvg)) * 100)
            }

        }
    }

    fun initChart(cData: CombinedData) {
        // Configures the price chart and installs cData. Only the right axis is used, so every
        // dataset is bound to RIGHT. Y labels use FormatFactory.getValueFormat with 0 for indices
        // (index mode or a QUOTE_INDEX type) and formatPriceValue with 3 for stocks.
        lineChart?.let {

            it.legend.isEnabled = false

            it.setPinchZoom(true)
            it.setScaleEnabled(true)
            // Only horizontal zoom is allowed; auto-scaling refits Y to the visible range.
            it.isScaleYEnabled = false
            it.isAutoScaleMinMaxEnabled = true
            // fitScreen resets any zoom left from the previous data.
            it.fitScreen()

            it.setDrawBorders(true)
            it.setBorderColor(getBorderColor())
            it.setBorderWidth(1f)

            it.setMinOffset(0f)

            it.setExtraOffsets(0f, 5f, 10f, 3f)

            // No double tap
            it.setDoubleTapToZoomEnabled(false)

            // no description text
            it.description.text = ""

            it.axisLeft.isEnabled = false

            it.axisRight.resetAxisMaximum()
            it.axisRight.resetAxisMinimum()
            it.axisRight.minWidth = 20f
            it.axisRight.granularity = 0.001f
            it.axisRight.labelCount = 3
            it.axisRight.textColor = getTextColor()
            it.axisRight.setValueFormatter { value, axis ->
                if (this@FullChartActivity.MODE_INDEX == 0 ) {
                    if (stockType == QuoteActivity.QuoteStockType.QUOTE_INDEX) {
                        FormatFactory.getValueFormat(value.toString(), 0)
                    } else {
                        FormatFactory.formatPriceValue(value.toString(), 3)
                    }
                } else {
                    FormatFactory.getValueFormat(value.toString(), 0)
                }
            }

            it.xAxis.setAvoidFirstLastClipping(true)
            it.xAxis.textColor = getTextColor()
            it.xAxis.position = XAxis.XAxisPosition.BOTTOM
            it.xAxis.granularity = 1f
            it.xAxis.isGranularityEnabled = true

            // Non-d1 ranges end at the plotted row count, while d1 adds one slot on the right.
            // Example: 120 labels with stockFirstIndex 5 give 115, and d1 with 300 labels gives
            // 301. The minimum of -1 leaves a slot before the first point.
            it.xAxis.axisMaximum = if (MODE_TIME != 0) chartData.xAxis.labels.size.toFloat() - stockFirstIndex else chartData.xAxis.labels.size.toFloat() - stockFirstIndex + 1
            it.xAxis.axisMinimum = -1f
            // At most 7 x labels, fewer for short ranges: an axis maximum of 4.0 gives 4.
            it.xAxis.labelCount = if (it.xAxis.axisMaximum >= 7.0f) {
                7
            } else {
                it.xAxis.axisMaximum.toInt()
            }

            // Turns a chart x back into a chartData row by adding stockFirstIndex and shows that
            // row's label as yyyy/MM/dd; rows outside the list show an empty string.
            it.xAxis.setValueFormatter { value, axis ->
                var result: String? = ""
                val intValue = value.toInt()
                try {
                    val index: Int = intValue + stockFirstIndex
                    if (index >= 0 &&
                        index < chartData.xAxis.labels.size &&
                        index < chartData.xAxis.labels.size) {
                        result = formatDate(chartData.xAxis.labels[index])
                    }
                } catch (e: Exception) {
                    result = ""
                }
                result
            }


            // customize xAxis for blank gap issue
            it.setXAxisRenderer(CustomXAxisRenderer(it.viewPortHandler, it.xAxis, it.getTransformer(YAxis.AxisDependency.LEFT)))

            // Data is set last, after the axes and renderer, and notifyDataSetChanged recomputes
            // the ranges before the redraw.
            it.data = cData
            it.notifyDataSetChanged()
            it.invalidate()
        }
    }

    // ============================================================================================Set chart
    fun setChart() {
        // Rebuilds the price panel from chartData. stockFirstIndex is recomputed and every series
        // is sliced from it, so chart x 0 is that row. SMA lines are included only when they have
        // more than one point. Candles need high, low, open, price and up/down all non-empty;
        // otherwise a dataset holding one all-zero candle is used. Any exception is logged and
        // leaves the chart as far as it got.
        try {
            stockFirstIndex = 0
            indexFirstIndex = 0
            // Setup line
            val dataSets = ArrayList<ILineDataSet>()

            // set dataset
            if (chartData.price.values.size > 0) {
                // getFirstIndex skips leading rows without a positive price for non-d1 periods; d1
                // keeps row 0.
                stockFirstIndex =
                    getFirstIndex(
                        chartData)
                val priceNoNull = chartData.price.values.subList(stockFirstIndex, chartData.price.values.size)
                lineDataSetPrice = getPriceDataSet(
                    priceNoNull,
                    ContextCompat.getColor(this,
                        R.color.chart_line_color)
                )
                dataSets.add(lineDataSetPrice)
            }
            // SMA entries get their x by counting non-null prices in the same slice, as
            // getLineDataSet does.
            if (chartData.sma10.values.size > 0) {
                val priceNoNull = chartData.price.values.subList(stockFirstIndex, chartData.price.values.size)
                lineDataSetSma10 = getLineDataSet(
                    priceNoNull,
                    chartData.sma10.values.subList(stockFirstIndex, chartData.sma10.values.size),
                    ContextCompat.getColor(this,
                        R.color.chart_sma10_color)
                )
                // A single point draws no segment, so such sets are left out of the data.
                if (lineDataSetSma10.entryCount > 1) {
                    dataSets.add(lineDataSetSma10)
                }
            } else {
                lineDataSetSma10 = LineDataSet(listOf(), "")
            }
            if (chartData.sma20.values.size > 0) {
                val priceNoNull = chartData.price.values.subList(stockFirstIndex, chartData.price.values.size)
                lineDataSetSma20 = getLineDataSet(
                    priceNoNull,
                    chartData.sma20.values.subList(stockFirstIndex, chartData.sma20.values.size),
                    ContextCompat.getColor(this,
                        R.color.chart_sma20_color)
                )
                if (lineDataSetSma20.entryCount > 1) {
                    dataSets.add(lineDataSetSma20)
                }
            } else {
                lineDataSetSma20 = LineDataSet(listOf(), "")
            }
            if (chartData.sma50.values.size > 0) {
                val priceNoNull = chartData.price.values.subList(stockFirstIndex, chartData.price.values.size)
                lineDataSetSma50 = getLineDataSet(
                    priceNoNull,
                    chartData.sma50.values.subList(stockFirstIndex, chartData.sma50.values.size),
                    ContextCompat.getColor(this,
                        R.color.chart_sma50_color)
                )
                if (lineDataSetSma50.entryCount > 1) {
                    dataSets.add(lineDataSetSma50)
                }
            } else {
                lineDataSetSma50 = LineDataSet(listOf(), "")
            }

            if (chartData.high.values.size > 0 &&
                chartData.low.values.size > 0 &&
                chartData.open.values.size > 0 &&
                chartData.price.values.size > 0 &&
                chartData.priceUpDown.values.size > 0) {

                val highNoNull = chartData.high.values.subList( stockFirstIndex, chartData.high.values.size )
                val lowNoNull = chartData.low.values.subList( stockFirstIndex, chartData.low.values.size )
                val openNoNull = chartData.open.values.subList( stockFirstIndex, chartData.open.values.size )
                val closeNoNull = chartData.price.values.subList( stockFirstIndex, chartData.price.values.size )

                candleDataSet = getCandleDataSet(
                    highNoNull,
                    lowNoNull,
                    openNoNull,
                    closeNoNull,
                    chartData.priceUpDown.values.subList(stockFirstIndex, chartData.priceUpDown.values.size)
                )
            } else {
                candleDataSet = CandleDataSet(
                    listOf(
                        CandleEntry(0f, 0f, 0f, 0f, 0f, 0f)),
                    ""
                )
            }

            // Line and candle data share one CombinedData, each added through its own setData
            // overload.
            val lineData = LineData(dataSets)
            val candleData = CandleData(candleDataSet)
            val cData = CombinedData()
            cData.setData(lineData)
            cData.setData(candleData)

            initChart(cData)

            // Set min max vertical range
            val max = getMax(chartData.price.values)
            val min = getMin(chartData.price.values)
            val padding = if( max > min ) (max - min) / 10f else max / 10f
            // getMin ignores non-positive prices. When max equals min the series is flat and the
            // axis is fixed 10% either side: 5.0 gives 4.5 to 5.5. Otherwise the axis stays
            // auto-scaled.
            if (max == min) {
                lineChart.axisRight.axisMinimum = min - padding
                lineChart.axisRight.axisMaximum = max + padding
            }

            // Set chart type
            if (MODE_TYPE == 1) {
                // MODE_TYPE is applied again because the price and candle sets are new objects,
                // which would otherwise both be visible.
                lineDataSetPrice.isVisible = false
                candleDataSet.isVisible = true
            } else {
                lineDataSetPrice.isVisible = true
                candleDataSet.isVisible = false
            }
            // Only the price line reacts to taps; its highlight drives updateText and the other
            // two charts through setChartListener.
            lineDataSetPrice.setHighlightEnabled(true)
            candleDataSet.setHighlightEnabled(false)

            lineDataSetSma10.isVisible = true
            lineDataSetSma10.setHighlightEnabled(false)
            lineDataSetSma20.isVisible = true
            lineDataSetSma20.setHighlightEnabled(false)
            lineDataSetSma50.isVisible = true
            lineDataSetSma50.setHighlightEnabled(false)
        } catch (e: Exception) {
            CLog.d("chart", "setChart(): " + e.message)
        }
    }

    fun setVolumeChart() {
        // Builds the volume panel from chartData sliced at stockFirstIndex, so setChart must run
        // first. Bars whose row has an up/down flag carry that flag as entry data. A line in the
        // transparent colour over the same volumes is added alongside the bars. With no volume,
        // cData stays empty.
        try {
            val cData = CombinedData()

            if (chartData.vol.values.size > 0 && chartData.priceUpDown.values.size > 0) {
                barDataSet =
                    getBarDataSet(chartData.vol.values.subList(stockFirstIndex, chartData.vol.values.size), chartData.priceUpDown.values.subList(stockFirstIndex, chartData.priceUpDown.values.size))
                cData.setData(LineData(getLineDataSet(chartData.price.values, chartData.vol.values.subList(stockFirstIndex, chartData.vol.values.size), ContextCompat.getColor(
                    this,
                    R.color.transparent))))
                cData.setData(BarData(barDataSet))

            } else if (chartData.vol.values.size > 0) {
                barDataSet =
                    getBarDataSet(chartData.vol.values.subList(stockFirstIndex, chartData.vol.values.size), listOf())
                cData.setData(LineData(getLineDataSet(chartData.price.values, chartData.vol.values.subList(stockFirstIndex, chartData.vol.values.size), ContextCompat.getColor(
                    this,
                    R.color.transparent))))
                cData.setData(BarData(barDataSet))
            }

            volumeChart?.let {

                it.legend.isEnabled = false

                it.setPinchZoom(true)
                it.setScaleEnabled(true)
                it.isScaleYEnabled = false
                it.isAutoScaleMinMaxEnabled = true
                it.fitScreen()

                it.setDrawBorders(true)
                it.setBorderColor(getBorderColor())
                it.setBorderWidth(1f)

                it.setMinOffset(0f)

                it.setExtraOffsets(0f, 5f, 10f, 5f)

                // No double tap
                it.setDoubleTapToZoomEnabled(false)

                // no description text
                it.description.text = ""

                it.axisLeft.isEnabled = false
                it.axisRight.resetAxisMaximum()
                it.axisRight.resetAxisMinimum()
                it.axisRight.minWidth = 20f
                it.axisRight.granularity = 0.01f
                // The volume axis starts at 0 and copies the price chart's label count.
                it.axisRight.axisMinimum = 0f
                it.axisRight.setLabelCount(lineChart.axisRight.labelCount,
                    lineChart.axisRight.isForceLabelsEnabled)
                it.axisRight.textColor = getTextColor()
                it.axisRight.setValueFormatter { value, axis ->
                    FormatFactory.formatPriceValueEng(value.toString(),
                        2)
                }


                it.xAxis.setAvoidFirstLastClipping(true)
                it.xAxis.textColor = getTextColor()
                it.xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
                // Copying granularity, range and label count from lineChart keeps the three x axes
                // on one scale, so coupled gestures and highlights line up.
                it.xAxis.granularity = lineChart.xAxis.granularity
                it.xAxis.isGranularityEnabled = lineChart.xAxis.isGranularityEnabled
                it.xAxis.axisMaximum = lineChart.xAxis.axisMaximum
                it.xAxis.axisMinimum = lineChart.xAxis.axisMinimum
                it.xAxis.setLabelCount(lineChart.xAxis.labelCount,
                    lineChart.xAxis.isForceLabelsEnabled)

                // X labels are drawn only on the price chart.
                it.xAxis.setValueFormatter { value, axis -> "" }

                // customize xAxis for blank gap issue
                it.setXAxisRenderer(CustomXAxisRenderer(it.viewPortHandler, it.xAxis, it.getTransformer(YAxis.AxisDependency.LEFT)))

                it.data = cData
                it.notifyDataSetChanged()
                it.invalidate()

                // Aligns this chart's plot area with the price chart. It runs after the data
                // update because it reads the offsets that update computes.
                setChartOffset(it)
            }
        } catch (e: Exception) {
            CLog.d("chart", "setVolumeChart(): " + e.message)
        }
    }

    fun setRsiChart() {

        // Builds the RSI panel from the series chosen by MODE_RSI, sliced at stockFirstIndex and
        // x-aligned with prices through getRsiDataSet. The Y range is fixed at 0–100 and the x
        // settings copy lineChart, so setChart must run before.
        try {
            val dataSets = ArrayList<ILineDataSet>()
            val rsi = when (MODE_RSI) {
                0 -> chartRsiData.rsi10.values.subList( stockFirstIndex, chartRsiData.rsi10.values.size )
                1 -> chartRsiData.rsi14.values.subList( stockFirstIndex, chartRsiData.rsi14.values.size )
                2 -> chartRsiData.rsi20.values.subList( stockFirstIndex, chartRsiData.rsi20.values.size )
                else -> chartRsiData.rsi10.values.subList( stockFirstIndex, chartRsiData.rsi10.values.size )
            }

            // Without prices or RSI values the chart gets empty line data.
            if (chartData.price.values.size > 0 && rsi.size > 0) {
                val priceNoNull = chartData.price.values.subList(stockFirstIndex, chartData.price.values.size)
                lineDataSetRsi = getRsiDataSet(priceNoNull, rsi, ContextCompat.getColor(this, R.color.chart_sma10_color))
                dataSets.add(lineDataSetRsi)
            }

            val lineData = LineData(dataSets)
            val cData = CombinedData()
            cData.setData(lineData)

            rsiChart?.let {
                it.legend.isEnabled = false

                it.setPinchZoom(true)
                it.setScaleEnabled(true)
                it.isScaleYEnabled = false
                it.isAutoScaleMinMaxEnabled = true
                it.fitScreen()

                it.setDrawBorders(true)
                it.setBorderColor(getBorderColor())
                it.setBorderWidth(1f)

                it.setMinOffset(0f)

                it.setExtraOffsets(0f, 5f, 10f, 5f)

                // No double tap
                it.setDoubleTapToZoomEnabled(false)

                // no description text
                it.description.text = ""

                it.axisLeft.isEnabled = false

                it.axisRight.resetAxisMaximum()
                it.axisRight.resetAxisMinimum()
                it.axisRight.minWidth = 20f
                it.axisRight.granularity = 0.01f
                it.axisRight.axisMinimum = 0f
                it.axisRight.axisMaximum = 100f
                // 11 forced labels over 0–100 put an entry every 10.
                it.axisRight.setLabelCount(11, true) // 10 parts
                it.axisRight.textColor = getTextColor()
                it.axisRight.enableGridDashedLine(10f, 10f, 0f)
                // Only 30 and 70 get label text.
                it.axisRight.setValueFormatter { value, axis ->
                    when (value) {
                        30f -> "30"
                        70f -> "70"
                        else -> ""
                    }
                }

                // Positions 3 and 7 are the only ones this renderer writes, so of the entries 0,
                // 10, …, 100 just 30 and 70 are set. The skipped positions keep whatever the array
                // held, which is 0f if it was just allocated.
                it.rendererRightYAxis = CustomYAxisRenderer(it.viewPortHandler,
                    it.axisRight,
                    it.getTransformer(YAxis.AxisDependency.RIGHT),
                    listOf(0, 1, 2, 4, 5, 6, 8, 9, 10))

                it.xAxis.setAvoidFirstLastClipping(true)
                it.xAxis.textColor = getTextColor()
                it.xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
                it.xAxis.granularity = lineChart.xAxis.granularity
                it.xAxis.isGranularityEnabled = lineChart.xAxis.isGranularityEnabled
                it.xAxis.axisMaximum = lineChart.xAxis.axisMaximum
                it.xAxis.axisMinimum = lineChart.xAxis.axisMinimum
                it.xAxis.setLabelCount(lineChart.xAxis.labelCount,
                    lineChart.xAxis.isForceLabelsEnabled)
                it.xAxis.setValueFormatter { value, axis ->
                    ""
                }


                it.data = cData
                it.notifyDataSetChanged()
                it.invalidate()

                setChartOffset(it)
            }
        } catch (e: Exception) {
            CLog.d("chart", "setRsiChart(): " + e.message)
        }
    }

    fun setChartListener() {
        // Links the three charts: a selection on any one updates the text for that x and
        // highlights the same point on the other two, and clearing it clears them. drawChart calls
        // this after each rebuild.
        lineChart.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            // e.x is a chart x relative to stockFirstIndex, as updateText expects.
            override fun onValueSelected(e: Entry, h: Highlight) {
                updateText(e.x.toInt())
                volumeChart.highlightValues(arrayOf(h))
                rsiChart.highlightValues(arrayOf(h))
            }

            override fun onNothingSelected() {
                volumeChart.highlightValue(null)
                rsiChart.highlightValue(null)
            }
        })
        volumeChart.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                updateText(e.x.toInt())
                lineChart.highlightValues(arrayOf(h))
                rsiChart.highlightValues(arrayOf(h))

            }

            override fun onNothingSelected() {
                lineChart.highlightValue(null)
                rsiChart.highlightValue(null)
            }
        })
        rsiChart.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                updateText(e.x.toInt())
                lineChart.highlightValues(arrayOf(h))
                volumeChart.highlightValues(arrayOf(h))

            }

            override fun onNothingSelected() {
                lineChart.highlightValue(null)
                volumeChart.highlightValue(null)
            }
        })

        // keep gestures in sync across the three charts
        lineChart.onChartGestureListener = CoupleChartGestureListener(lineChart, arrayOf<Chart<*>>(volumeChart, rsiChart))

        volumeChart.onChartGestureListener = CoupleChartGestureListener(volumeChart, arrayOf<Chart<*>>(lineChart, rsiChart))

        rsiChart.onChartGestureListener = CoupleChartGestureListener(rsiChart, arrayOf<Chart<*>>(lineChart, volumeChart))
    }

    fun setChartOffset(chart: CombinedChart) {
        // Aligns the chart's plot area with lineChart by keeping the chart's own left, top and
        // bottom offsets and taking lineChart's right offset. extraRightOffset is set to the
        // absolute difference in dp; right offsets of 60 px and 40 px give
        // Utils.convertPixelsToDp(20). setViewPortOffsets fixes the offsets, so MPAndroidChart
        // stops computing them itself.
        val newLineChartRightOffset = lineChart.viewPortHandler.offsetRight()
        val newLineTopOffset = chart.viewPortHandler.offsetTop()
        val newLineBottomOffset = chart.viewPortHandler.offsetBottom()
        val newLineLeftOffset = chart.viewPortHandler.offsetLeft()
        val newLineRightOffset = chart.viewPortHandler.offsetRight()
        chart.extraRightOffset =
            if (newLineChartRightOffset < newLineRightOffset) Utils.convertPixelsToDp(
                newLineRightOffset - newLineChartRightOffset) else Utils.convertPixelsToDp(
                newLineChartRightOffset - newLineRightOffset)

        chart.setViewPortOffsets(
            newLineLeftOffset,
            newLineTopOffset,
            newLineChartRightOffset,
            newLineBottomOffset)
        chart.refreshDrawableState()
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    fun getMax(list: List<Double?>): Float {
        // Largest non-null value. The start value Double.MIN_VALUE is the smallest positive
        // double, so non-positive values never win. An empty or all-null list returns that tiny
        // value, which becomes 0f as a Float.
        var max = Double.MIN_VALUE
        val size = list.size
        for (i in 0 until size) {
            if( list[i] != null && list[i]!! > max ) {
                max = list[i]!!
            }
        }
        return max.toFloat()
    }

    fun getMin(list: List<Double?>): Float {
        // Smallest positive value; nulls and values at or below 0 are skipped. If none remain, the
        // start value Double.MAX_VALUE overflows to Float infinity.
        var min = Double.MAX_VALUE
        val size = list.size
        for (i in 0 until size) {
            if( list[i] != null && list[i]!! < min && list[i]!! > 0 ) {
                min = list[i]!!
            }
        }
        return min.toFloat()
    }

    fun getPrevious(index: Int, list: List<Double?>): Double {
        // Walks back from index to the nearest positive value and returns it, or 0.0 if there is
        // none. Example: [5.0, 0.0, null] from index 2 gives 5.0. An out-of-range index throws
        // inside the loop, is logged and yields 0.0.
        var index = index
        var result = 0.0
        while(index > -1) {
            try {
                if( list[index] != null && list[index]!! > 0 ) {
                    result = list[index]!!
                    index = -1
                } else {
                    index--
                }
            } catch (error: Exception) {
                CLog.d("chart", "getPrevious(): ${error}")
                index = -1
            }
        }
        return result
    }

    fun getPriceDataSet(yVals: List<Double?>, lineColor: Int): LineDataSet {
        // Price entries use the list position as x, so null rows leave gaps. A non-positive price
        // repeats the last positive one, and leading ones are skipped. Example: [null, 0.0, 3.0,
        // 0.0, 4.0] gives (2,3), (3,3), (4,4). An empty result gets one (0,0) entry.
        try {
            val values = ArrayList<Entry>()
            var previousValue: Double? = null
            val size = yVals.size
            for (i in 0 until size) {
                if (yVals[i] != null) {
                    val value: Double = yVals[i]!!
                    if (value > 0f) {
                        values.add(Entry(i.toFloat(), value.toFloat()))
                        previousValue = value
                    } else if (previousValue != null) {
                        values.add(Entry(i.toFloat(), previousValue.toFloat()))
                    }
                }
            }

            if(values.isEmpty()) {
                values.add(Entry(0f,0f))
            }

            val set1: LineDataSet

            set1 = LineDataSet(values, "")
            set1.color = lineColor
            set1.lineWidth = 1f
            set1.mode = LineDataSet.Mode.LINEAR
            // Bound to the right axis because initChart disables the left one.
            set1.axisDependency = YAxis.AxisDependency.RIGHT
            set1.setDrawCircles(false)
            set1.setDrawValues(false)
            set1.isHighlightEnabled = true
            set1.highLightColor = getBorderColor()
            set1.highlightLineWidth = 1f

            return set1
        } catch (e: Exception) {
            CLog.d("chart", "getPriceDataSet(): $e")
            return LineDataSet(ArrayList(), "")
        }
    }

    fun getLineDataSet(
        priceList: List<Double?>,
        yVals: List<Double?>,
        lineColor: Int,
    ): LineDataSet {
        // The x for each value is the count of non-null prices before it, so rows without a price
        // take no x slot. Example: prices [1, null, 2] with values [a, b, c] give (0,a) and (1,c).
        // A null value with a price skips its point but still advances x. The loop follows yVals,
        // so a shorter priceList throws and an empty set is returned.
        try {
            val values = ArrayList<Entry>()
            var dateIndex = 0
            val size = yVals.size
            for (i in 0 until size) {
                if( priceList[i] != null ) {
                    if (yVals[i] != null) {
                        val value: Double = yVals[i]!!
                        values.add(Entry(dateIndex.toFloat(), value.toFloat()))
                    }
                    dateIndex++
                }
            }

            val set1: LineDataSet

            set1 = LineDataSet(values, "")
            set1.color = lineColor
            set1.lineWidth = 1f
            set1.mode = LineDataSet.Mode.LINEAR
            set1.axisDependency = YAxis.AxisDependency.RIGHT
            set1.setDrawCircles(false)
            set1.setDrawValues(false)
            set1.isHighlightEnabled = true
            set1.highLightColor = getBorderColor()
            set1.highlightLineWidth = 1f

            return set1
        } catch (e: Exception) {
            CLog.d("chart", "getLineDataSet(): $e")
            return LineDataSet(ArrayList(), "")
        }
    }


    fun getRsiDataSet(
        priceList: List<Double?>,
        yVals: List<Double?>,
        lineColor: Int,
    ): LineDataSet {
        // Same x scheme and styling as getLineDataSet, applied to RSI values.
        try {
            val values = ArrayList<Entry>()
            var dateIndex = 0
            val size = yVals.size
            for (i in 0 until size) {
                if( priceList[i] != null ) {
                    if (yVals[i] != null) {
                        val value: Double = yVals[i]!!
                        values.add(Entry(dateIndex.toFloat(), value.toFloat()))
                    }
                    dateIndex++
                }
            }

            val set1: LineDataSet

            set1 = LineDataSet(values, "")
            set1.color = lineColor
            set1.lineWidth = 1f
            set1.mode = LineDataSet.Mode.LINEAR
            set1.axisDependency = YAxis.AxisDependency.RIGHT
            set1.setDrawCircles(false)
            set1.setDrawValues(false)
            set1.isHighlightEnabled = true
            set1.highLightColor = getBorderColor()
            set1.highlightLineWidth = 1f

            return set1
        } catch (e: Exception) {
            CLog.d("chart", "getRsiDataSet(): $e")
            return LineDataSet(ArrayList(), "")
        }
    }


    fun getCandleDataSet(
        high: List<Double?>,
        low: List<Double?>,
        open: List<Double?>,
        close: List<Double?>,
        priceUpDown: List<Double?>,
    ): CandleDataSet {
        // Candles are built only for rows with a positive close. Their x is a running count, so
        // skipped rows close up instead of leaving a gap. Missing or non-positive high, low or
        // open fall back to the close, and a null up/down flag becomes 0f. Example: close 10.0,
        // high null, low 9.5, open 0.0 gives candle (x, 10, 9.5, 10, 10).
        try {
            val values = ArrayList<CandleEntry>()
            var dateIndex = 0
            val size = close.size
            for (i in 0 until size) {
                if (close[i] != null && close[i]!! > 0f ) {
                    val valueClose: Float = close[i]!!.toFloat()
                    val valueHigh: Float = if (high[i] != null && high[i]!! > 0f) high[i]!!.toFloat() else valueClose
                    val valueLow: Float = if (low[i] != null && low[i]!! > 0f) low[i]!!.toFloat() else valueClose
                    val valueOpen: Float = if (open[i] != null && open[i]!! > 0f) open[i]!!.toFloat() else valueClose
                    // The flag is stored as the entry's data object; the candle's colour comes
                    // from open versus close.
                    val valueUpDown: Float = if (priceUpDown[i] != null) priceUpDown[i]!!.toFloat() else 0f

                    values.add(CandleEntry(dateIndex.toFloat(),
                        valueHigh,
                        valueLow,
                        valueOpen,
                        valueClose,
                        valueUpDown))
                    dateIndex += 1
                }
            }

            val set1 = CandleDataSet(values, "")

            set1.axisDependency = YAxis.AxisDependency.RIGHT
            set1.shadowWidth = 1f
            set1.valueTextSize = 10f
            // Falling candles are filled and rising ones outlined; equal open and close use the
            // rising colour.
            set1.setDecreasingPaintStyle(Paint.Style.FILL)
            set1.setIncreasingPaintStyle(Paint.Style.STROKE)
            set1.decreasingColor = ContextCompat.getColor(this,
                FormatFactory.getChartUpDowmColor(
                    false))
            set1.increasingColor = ContextCompat.getColor(this,
                FormatFactory.getChartUpDowmColor(
                    true))
            set1.neutralColor = ContextCompat.getColor(this,
                FormatFactory.getChartUpDowmColor(
                    true))
            set1.shadowColorSameAsCandle = true
            set1.setDrawValues(false)
            set1.isHighlightEnabled = false
            set1.highLightColor = getBorderColor()
            set1.highlightLineWidth = 1f

            return set1
        } catch (e: Exception) {
            CLog.d("chart", "getCandleDataSet(): $e")
            return CandleDataSet(ArrayList(), "")
        }
    }

    fun getBarDataSet(
        volume: List<Double?>,
        priceUpDown: List<Double?>,
    ): BarDataSet {
        // Bars use a running x over non-null volumes. When priceUpDown has an element at the same
        // position, it is attached to the entry as data, with null becoming 0f; otherwise the bar
        // has no data.
        try {
            val values = ArrayList<BarEntry>()
            var dateIndex = 0
            val size = volume.size
            for (i in 0 until size) {
                if (volume[i] != null && priceUpDown.size > i) {
                    val value: Float = volume[i]!!.toFloat()
                    val valueUpDown: Float = if (priceUpDown[i] != null) priceUpDown[i]!!.toFloat() else 0f
                    values.add(BarEntry(dateIndex.toFloat(), value, valueUpDown))
                    dateIndex += 1
                } else if (volume[i] != null){
                    val value: Float = volume[i]!!.toFloat()
                    values.add(BarEntry(dateIndex.toFloat(), value))
                    dateIndex += 1
                }
            }

            val barDataSet: BarDataSet

            barDataSet = BarDataSet(values, "")
            // d1 bars use one colour; other periods set the up and down colours as the set's
            // colour list.
            if (MODE_TIME == 0) {
                barDataSet.color = ContextCompat.getColor(this,
                    R.color.chart_line_color)
            } else {
                val colors = ArrayList<Int>()
                colors.add(ContextCompat.getColor(this,
                    FormatFactory.getChartUpDowmColor(
                        true)))
                colors.add(ContextCompat.getColor(this,
                    FormatFactory.getChartUpDowmColor(
                        false)))
                barDataSet.colors = colors
            }
            barDataSet.axisDependency = YAxis.AxisDependency.RIGHT
            barDataSet.setDrawValues(false)
            barDataSet.isHighlightEnabled = false

            return barDataSet
        } catch (e: Exception) {
            CLog.d("chart", "getBarDataSet(): $e")
            return BarDataSet(ArrayList(), "")
        }
    }

    /**
     * Blanks every label and makes the up/down swatch transparent while a new chart loads.
     */
    fun resetText() {
        txtStockName.text = ""
        txtDate.text = ""
        txtPrice.text = ""
        txtSma10.text = ""
        txtSma20.text = ""
        txtSma50.text = ""
        txtOpen.text = ""
        txtHigh.text = ""
        txtLow.text = ""
        txtUpDownColor.backgroundColor = Color.TRANSPARENT
        txtUpDown.text = ""
        txtVolume.text = ""
        txtRsi.text = ""
    }

    fun updateText(i: Int) {

        // Fills the labels for chart x i, read from chartData row i + stockFirstIndex. Each field
        // checks its list length first and falls back to "-" or an empty string. Any exception is
        // logged, and labels already filled keep their new text.
        try {

            val newIndex = i + stockFirstIndex

            // The name comes from chartData.chiName, else the stock quote's nameChi, else empty.
            txtStockName.setText(App.instance.getHtmlTextWithTranslate(
                if (chartData.chiName != null && chartData.chiName.values != null && chartData.chiName.values!!.isNotBlank()) {
                    chartData.chiName.values!!
                } else if (!genstockHK.daily.nameChi.isBlank()) {
                    genstockHK.daily.nameChi
                } else {
                    ""
                }))
            txtDate.text = if (chartData.xAxis.labels.size > newIndex) {
                if (chartData.xAxis.labels[newIndex] != null) formatDate(chartData.xAxis.labels[newIndex]).toString() else ""
            } else {
                ""
            }
            txtPrice.text = if (chartData.price.values.size > newIndex) {
                if (chartData.price.values[newIndex] != null) {
                    // A non-positive price shows the nearest earlier positive one via getPrevious;
                    // e.g. rows [5.0, 0.0] at row 1 show 5.0.
                    val temp =
                        if (chartData.price.values[newIndex] != null && chartData.price.values[newIndex]!! <= 0) getPrevious(
                            newIndex,
                            chartData.price.values) else chartData.price.values[newIndex]
                    "Price: ${FormatFactory.formatChartValue(temp, 3)}"
                } else {
                    "Price: -"
                }
            } else {
                "Price: -"
            }
            txtSma10.text = if (chartData.sma10.values.size > newIndex && chartData.sma10.values[newIndex] != null) {
                if (chartData.sma10.values[newIndex] != null) "10-SMA: ${FormatFactory.formatChartValue(
                    chartData.sma10.values[newIndex],
                    3)}" else "10-SMA: -"
            } else {
                ""
            }
            txtSma20.text = if (chartData.sma20.values.size > newIndex && chartData.sma20.values[newIndex] != null) {
                if (chartData.sma20.values[newIndex] != null) "20-SMA: ${FormatFactory.formatChartValue(
                    chartData.sma20.values[newIndex],
                    3)}" else "20-SMA: -"
            } else {
                ""
            }
            txtSma50.text = if (chartData.sma50.values.size > newIndex && chartData.sma50.values[newIndex] != null) {
                if (chartData.sma50.values[newIndex] != null) "50-SMA: ${FormatFactory.formatChartValue(
                    chartData.sma50.values[newIndex],
                    3)}" else "50-SMA: -"
            } else {
                ""
            }
            // A null open shows the same row's close instead.
            txtOpen.text = if (chartData.open.values.size > newIndex) {
                val temp =
                    if (chartData.open.values[newIndex] != null) chartData.open.values[newIndex] else chartData.price.values[newIndex]
                if (temp != null) "Open: ${FormatFactory.formatChartValue(temp,
                    3)}" else "Open: -"
            } else {
                ""
            }
            // High and low fall back to the close when null or exactly 0.0.
            txtHigh.text = if (chartData.high.values.size > newIndex) {
                val temp =
                    if (chartData.high.values[newIndex] != null && chartData.high.values[newIndex] != 0.0) chartData.high.values[newIndex] else chartData.price.values[newIndex]
                if (temp != null) "High: ${FormatFactory.formatChartValue(temp,
                    3)}" else "High: -"
            } else {
                ""
            }
            txtLow.text = if (chartData.low.values.size > newIndex) {
                val temp =
                    if (chartData.low.values[newIndex] != null && chartData.low.values[newIndex] != 0.0) chartData.low.values[newIndex] else chartData.price.values[newIndex]
                if (temp != null) "Low: ${FormatFactory.formatChartValue(temp,
                    3)}" else "Low: -"
            } else {
                ""
            }
            // Only -1.0 counts as down; any other flag, including null or 0, shows the up text and
            // colour.
            txtUpDownColor.apply {
                backgroundColor = if (chartData.priceUpDown.values.size > newIndex) {
                    if (chartData.priceUpDown.values[newIndex] == -1.0) {
                        txtUpDown.text = getString(R.string.chart_close_down)
                        ContextCompat.getColor(this@FullChartActivity,
                            FormatFactory.getChartUpDowmColor(
                                false))
                    } else {
                        txtUpDown.text = getString(R.string.chart_close_up)
                        ContextCompat.getColor(this@FullChartActivity,
                            FormatFactory.getChartUpDowmColor(
                                true))
                    }
                } else {
                    Color.TRANSPARENT
                }
            }
            // The volume text is formatted with 2 and RoundingMode.DOWN.
            txtVolume.text = if (chartData.vol.values.size > newIndex && chartData.vol.values[newIndex] != null) {
                "Vol = ${FormatFactory.formatPriceValueEng(
                    chartData.vol.values[newIndex].toString(),
                    2,
                    RoundingMode.DOWN)}"
            } else {
                "Vol = -"
            }

            // RSI lists are read at the same row as chartData, without slicing.
            val rsi = when (MODE_RSI) {
                0 -> chartRsiData.rsi10.values
                1 -> chartRsiData.rsi14.values
                2 -> chartRsiData.rsi20.values
                else -> chartRsiData.rsi10.values
            }
            txtRsi.text = if (chartRsiData.rsi10.values.size > newIndex) {
                if (rsi[newIndex] != null) "RSI(${rsiMap[MODE_RSI]}): ${FormatFactory.formatPriceValueEng(
                    rsi[newIndex].toString(),
                    2,
                    RoundingMode.DOWN)}" else "RSI(${rsiMap[spinnerRsi.getSelectedItemPosition()]}): -"
            } else {
                "RSI: -"
            }
        } catch (e: Exception) {
            CLog.d("chart", "updateText(): ${e}")
        }
    }

    // ====================================================================================UI Function


    fun getTextColor(): Int {
        // MODE_COLOR 1 (dark) gives white text; any other value gives black.
        return when (MODE_COLOR) {
            1 -> Color.WHITE
            else -> Color.BLACK
        }
    }

    /**
     * Dark mode uses light grey borders, others grey.
     */
    fun getBorderColor(): Int {
        return when (MODE_COLOR) {
            1 -> Color.LTGRAY
            else -> Color.GRAY
        }
    }

    fun setColor() {
        // Applies the current colours to the labels, the background and the axes and borders of
        // all three charts; txtPrice and the SMA labels keep their own colours.
        val textColor = getTextColor()
        val borderColor = getBorderColor()

        txtStockName.textColor = textColor
        txtDate.textColor = textColor

        txtOpen.textColor = textColor
        txtHigh.textColor = textColor
        txtLow.textColor = textColor
        txtUpDown.textColor = textColor
        txtVolume.textColor = textColor
        txtRsi.textColor = textColor

        if (MODE_COLOR == 0) {
            layout.backgroundColor = Color.WHITE
        } else {
            layout.backgroundColor = ContextCompat.getColor(this, R.color.bg_dark_m18)
        }

        lineChart?.let {
            it.setBorderColor(borderColor)
            it.axisRight.textColor = textColor
            it.xAxis.textColor = textColor
            it.data.getDataByIndex(0).getDataSetByIndex(0)
        }
        lineChart.refreshDrawableState()
        lineChart.invalidate()

        volumeChart.setBorderColor(borderColor)
        volumeChart.axisRight.textColor = textColor
        volumeChart.xAxis.textColor = textColor
        volumeChart.refreshDrawableState()
        volumeChart.invalidate()

        rsiChart.setBorderColor(borderColor)
        rsiChart.axisRight.textColor = textColor
        rsiChart.xAxis.textColor = textColor
    }

    // ====================================================================================Helpers
    fun formatDate(date: String?): String? {
        // Converts yyyyMMdd to yyyy/MM/dd. Unparsable or null input is logged and returned
        // unchanged. SimpleDateFormat is lenient by default, so out-of-range fields roll over
        // instead of failing.
        val sd1 = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
        try {
            val d1 = sd1.parse(date)
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)
            return sdf.format(d1)
        } catch (e: Exception) {
            CLog.d("formatte", "fail:" + date)
            return date
        }
    }

    fun formatRealDate(date: String?): String? {
        // Keeps the first 10 characters and removes "/", turning yyyy/MM/dd followed by a time
        // into yyyyMMdd. Shorter text makes substring throw and is returned unchanged; null stays
        // null.
        var formatDate: String?
        try {
            formatDate = date?.substring(0, 10)
            return formatDate?.replace("/", "")
        } catch (e: Exception) {
            CLog.d("formatter", "fail:" + date)
            return date
        }
    }

    private fun getFirstIndex(data: ChartFullData): Int {
        // For d1 this returns 0. Otherwise it returns the position of the first positive price; if
        // there is none, the last position, or 0 for an empty list. Examples: [null, 0.0, 5.0]
        // gives 2, and [null, null] gives 1.
        var i = 0
        when(this@FullChartActivity.MODE_TIME) {
            0 -> { return i }
            else -> {
                data.price.values.forEach {
                    if(it != null && it > 0.0) {
                        return i
                    } else {
                        i++
                    }
                }
                return if (i > 0) i - 1 else 0
            }
        }
    }

    // customize xAxis for 1d blank line
    inner class CustomXAxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer) : XAxisRenderer(viewPortHandler, xAxis, trans) {
        /**
         * In d1 mode, while the lineChart view's scaleX property is 1f, x labels go to fixed
         * positions instead of the library's computed ones. Entries step by 30, then by 60, and
         * those computed past 150 are shifted by 1, giving 0, 30, 90, 150, 211, 271, 331. An axis
         * maximum of 0 or less, or an infinite one, clears the labels. Other cases, and any
         * exception, use the library's computation.
         */
        override fun computeAxisValues(min: Float, max: Float) {
            try {
                if( this@FullChartActivity.MODE_TIME == 0 && findViewById<CombinedChart>(R.id.lineChart).scaleX == 1f ) {
                    val xMin = 0
                    val xMax = max
                    val len = Math.abs(xMax - xMin).toDouble()
                    if (len <= 0 || java.lang.Double.isInfinite(len)) {
                        mAxis.mEntries = FloatArray(0)
                        mAxis.mCenteredEntries = FloatArray(0)
                        mAxis.mEntryCount = 0
                        return
                    }
                    val yValues = floatArrayOf(30f, 60f, 60f, 60f, 60f, 60f, 60f, 60f, 60f,)

                    // Seven entries are written whatever the axis maximum; computeSize then
                    // measures the labels.
                    mAxis.mEntryCount = 7
                    if (mAxis.mEntries.size < 7) {
                        mAxis.mEntries = FloatArray(7)
                    }
                    var v = 0f
                    for (i in 0 until 7) {
                        if( v > 150f ) {
                            mAxis.mEntries[i] = v + 1
                        } else {
                            mAxis.mEntries[i] = v
                        }
                        if( i < 9 ) {
                            v += yValues[i]
                        } else {
                            v += yValues[8]
                        }

                    }
                    // set decimals
                    mAxis.mDecimals = 0
                    computeSize()
                } else {
                    super.computeAxisValues(min, max)
                }
            } catch (e: Exception){
                super.computeAxisValues(min, max)
            }
        }
    }

    // customize yAxis, leaving the entries at skipIndex unset
    inner class CustomYAxisRenderer(viewPortHandler: ViewPortHandler, yAxis: YAxis, trans: Transformer, skipIndex: List<Int>) : YAxisRenderer(viewPortHandler, yAxis, trans) {

        /**
         * Label positions whose entries this renderer never writes.
         */
        private val skipIndex: List<Int>

        init {
            this.skipIndex = skipIndex
        }

        override fun computeAxisValues(min: Float, max: Float) {
            // Follows the library's axis-value computation but skips writing the entries, and
            // centred entries, at skipIndex positions. A label count of 0 or a non-positive or
            // infinite range clears the labels, and an exception falls back to the library
            // version.
            try {
                val labelCount: Int = mAxis.getLabelCount()
                val range = Math.abs(max - min).toDouble()
                if (labelCount == 0 || range <= 0 || java.lang.Double.isInfinite(range)) {
                    mAxis.mEntries = FloatArray(0)
                    mAxis.mCenteredEntries = FloatArray(0)
                    mAxis.mEntryCount = 0
                    return
                }

                // Find out how much spacing (in y value space) between axis values
                var rawInterval = range / labelCount
                // roundToNextSignificant keeps one significant digit, so a raw 9.09 becomes 9.0.
                var interval = Utils.roundToNextSignificant(rawInterval)

                // If granularity is enabled, then do not allow the interval to go below specified granularity.
                // This is used to avoid repeated values when rounding values for display.
                if (mAxis.isGranularityEnabled()) interval =
                    if (interval < mAxis.getGranularity()) mAxis.getGranularity().toDouble() else interval

                // Normalize interval
                val intervalMagnitude: Double =
                    Utils.roundToNextSignificant(Math.pow(10.0, Math.log10(interval).toInt().toDouble()))
                // Example: an interval of 9.0 has magnitude 1 and leading digit 9, which is above
                // 5, so it becomes 10.
                val intervalSigDigit = (interval / intervalMagnitude).toInt()
                if (intervalSigDigit > 5) {
                    // Use one order of magnitude higher, to avoid intervals like 0.9 or 90
                    interval = Math.floor(10 * intervalMagnitude)
                }
                val centeringEnabled = mAxis.isCenterAxisLabelsEnabled
                var n = if (centeringEnabled) 1 else 0

                // force label count
                if (mAxis.isForceLabelsEnabled()) {
                    // A forced count spaces labels evenly over the whole range: 0–100 with 11
                    // labels gives 10, so entries run 0, 10, …, 100.
                    interval = (range.toFloat() / (labelCount - 1)).toDouble()

                    // Ensure stops contain at least n elements.
                    mAxis.mEntryCount = labelCount
                    if (mAxis.mEntries.size < labelCount) {

                        // Ensure stops contain at least n elements.
                        mAxis.mEntries = FloatArray(labelCount)
                    }
                    var v = min
                    for (i in 0 until labelCount) {
                        if (!skipIndex.contains(i)) {
                            mAxis.mEntries[i] = v
                        }
                        v += interval.toFloat()
                    }
                    n = labelCount
                } else {

                    // no forced count
                    var first =
                        if (interval == 0.0) 0.0 else Math.ceil(min / interval) * interval
                    // Example without forcing: min 3, max 47 and interval 10 give first 10 and
                    // last 40, so n is 4 with entries 10, 20, 30, 40.
                    if (centeringEnabled) {
                        first -= interval
                    }
                    val last: Double =
                        if (interval == 0.0) 0.0 else Utils.nextUp(Math.floor(max / interval) * interval)
                    var f: Double
                    var i: Int
                    if (interval != 0.0) {
                        f = first
                        while (f <= last) {
                            ++n
                            f += interval
                        }
                    }
                    mAxis.mEntryCount = n
                    if (mAxis.mEntries.size < n) {

                        // Ensure stops contain at least n elements.
                        mAxis.mEntries = FloatArray(n)
                    }
                    f = first
                    i = 0
                    while (i < n) {
                        if (f == 0.0) // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
                            f = 0.0
                        if (!skipIndex.contains(i)) {
                            mAxis.mEntries[i] = f.toFloat()
                        }
                        f += interval
                        i++
                    }
                }

                // set decimals
                if (interval < 1) {
                    // Decimals follow the interval: 0.25 gives ceil(0.60) = 1, and an interval of
                    // 1 or more gives 0.
                    mAxis.mDecimals = Math.ceil(-Math.log10(interval)).toInt()
                } else {
                    mAxis.mDecimals = 0
                }
                // Centred entries sit half an interval above each written entry.
                if (centeringEnabled) {
                    if (mAxis.mCenteredEntries.size < n) {
                        mAxis.mCenteredEntries = FloatArray(n)
                    }
                    val offset = interval.toFloat() / 2f
                    for (i in 0 until n) {
                        if (!skipIndex.contains(i)) {
                            mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + offset
                        }
                    }
                }
            } catch (e: Exception){
                super.computeAxisValues(min, max)
            }
        }
    }
}
