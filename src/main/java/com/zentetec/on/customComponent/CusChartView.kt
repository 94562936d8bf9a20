/*
 * Draws a one-day price line as a filled CombinedChart inside an inflated container, with a
 * horizontal limit line at the previous close price. setChartData is the only entry point. It
 * filters the raw prices to get axis bounds and turns them into entries. It then replaces any
 * earlier chart through resetChart and sets axes, styling and data on the new one. Tick positions
 * come from CustomXAxisRenderer, while the value formatter decides which ticks get text, and both
 * pick their layout from the same isAStock flag.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.zentetec.on.R
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.log.CLog
import kotlin.math.abs

class CusChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced by a new instance on each setChartData call and stays null until the first call, so
     * the safe call on it only runs after resetChart.
     */
    private var chart : CombinedChart? = null

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.cus_chart_view, this, false))
    }

    /**
     * Builds a fresh chart instead of reconfiguring the old one, so limit lines, renderers and
     * data from an earlier call don't pile up. The new chart fills the container.
     */
    private fun resetChart() {
        findViewById<FrameLayout>(R.id.chart_container).removeAllViews()
        chart = CombinedChart(context)
        findViewById<FrameLayout>(R.id.chart_container).addView(chart, FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Keeps only non-null, non-zero prices, which are used for the axis bounds. It returns [0]
     * when nothing survives, so min and max always have a value. Example: [null, 0.0, 10.5, 10.2]
     * gives [10.5, 10.2].
     */
    private fun priceListFilter(list: ArrayList<Double?>): ArrayList<Float> {
        val priceList = arrayListOf<Float>()
        for (index in list.indices) {
            if (list[index] != null && list[index]!!.toFloat() != 0F) {
                priceList.add(list[index]!!.toFloat())
            }
        }
        if (priceList.isEmpty()) {
            priceList.add(0F)
        }
        return priceList
    }

    fun setChartData(data: ChartD1Data) {
        val priceList = priceListFilter(data.price.values)

        resetChart()

        val entries = ArrayList<Entry>()
        addPriceListToEntry(entries, data.price.values)

        val datasets = arrayListOf<ILineDataSet>()

        // The bounds span both the prices and the previous close, so the limit line stays in view.
        // Example: prices [10.2, 10.5] and previous close 10.0 give min 10.0 and max 10.5.
        var min = kotlin.math.min(priceList.minOrNull() ?: 0F, data.prevCPrice.values.toFloat())
        val max = kotlin.math.max(priceList.maxOrNull() ?: 0F, data.prevCPrice.values.toFloat())

        CLog.i("data.prevcprice.value", "${data.prevCPrice.values}")
        // A zero previous close would drag min down to 0, so min falls back to the smallest
        // non-zero price. Max is left as it is.
        if (data.prevCPrice.values == 0.0) {
            val tempList = priceList.filter { it != 0F }
            if (tempList.isNotEmpty()) {
                min = tempList.minOrNull()!!
            }
        }

        val set = LineDataSet(entries, "LineChart")
        set.color = ContextCompat.getColor(context, R.color.chart_candle_increasing_color)
        set.lineWidth = 0.5f
        set.fillColor = ContextCompat.getColor(context, R.color.chart_candle_increasing_color)
        set.mode = LineDataSet.Mode.LINEAR
        // The line is plotted against the right axis, and that is the axis whose bounds are set
        // below; the left axis is disabled.
        set.axisDependency = YAxis.AxisDependency.RIGHT
        
        // 啟用填充
        set.setDrawFilled(true)
        
        // 設定填充顏色
        set.fillDrawable = ColorDrawable(Color.parseColor("#806dc7be"))
        
        set.setDrawCircles(false)
        set.setDrawValues(false)
        datasets.add(set)

        val combinedData = CombinedData()
        val lineData = LineData(*datasets.toTypedArray())
        combinedData.setData(lineData)

        chart?.apply {

            // x axis
            xAxis.axisMinimum = -1F
            // Entries start at x = 1, so a range from -1 to labels.size leaves room at both ends.
            xAxis.axisMaximum = data.xAxis.labels.size.toFloat()
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setLabelCount(7, true)

            // Requires at least one label. The last label picks both the label set below and the
            // tick spacing in CustomXAxisRenderer.
            val isAStock = data.xAxis.labels[data.xAxis.labels.size-1] == "15:00"
            val labels = if (isAStock) arrayListOf("09:30", "11:30", "15:00") else arrayListOf("09:30", "12:00", "16:00")

            xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
                var result = ""
                // Axis values are truncated to a label index. Values outside the list, such as -1,
                // throw and are swallowed, which leaves the text blank. Only labels in the chosen
                // set are printed, and every other tick stays empty.
                val index = value.toInt()
                try {
                    if (labels.contains(data.xAxis.labels[index])) {
                        result = data.xAxis.labels[index]
                    }
                }
                catch (ex: Exception) {

                }
                result
            }
            
            // 設定自定義的X軸渲染器以控制刻度位置
            setXAxisRenderer(CustomXAxisRenderer(viewPortHandler, xAxis, getTransformer(YAxis.AxisDependency.LEFT), isAStock))

            // left axis
            axisLeft.isEnabled = false

            // right axis
            axisRight.setLabelCount(3)
            axisRight.setLabelCount(3, true)
            axisLeft.axisMinimum = min
            axisLeft.axisMaximum = max
            axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART

            // overflow pads a flat line: with max == min == 10 it is 1, so the right axis spans 9
            // to 11. When both are 0, no bounds are set and the chart sizes the axis itself.
            // Otherwise the axis is pinned exactly to min and max.
            var overflow = 0F
            if (max > min) {
                overflow = (max - min) / 10F
            }
            else {
                overflow = max / 10F
            }
            if (max == min && max != 0F) {
                axisRight.axisMinimum = min - overflow
                axisRight.axisMaximum = max + overflow
            }
            else if (max != min) {
                axisRight.axisMinimum = min
                axisRight.axisMaximum = max
            }

            // Horizontal reference line at the previous close, on the right axis that the data
            // uses.
            val ll = LimitLine(data.prevCPrice.values.toFloat())
            ll.lineWidth = 1F
            ll.lineColor = ContextCompat.getColor(context, R.color.chart_candle_increasing_color)
            axisRight.addLimitLine(ll)

            setBackgroundColor(Color.TRANSPARENT)
            setPinchZoom(false)
            setDoubleTapToZoomEnabled(false)
            setScaleEnabled(false)
            description.isEnabled = false
            legend.isEnabled = false
            setBorderColor(ContextCompat.getColor(context, R.color.bg_color_d9))
            setDrawBorders(true)
            setDrawGridBackground(true)
            setGridBackgroundColor(Color.WHITE)
            // Grid background tile, scaled to a 25 dp square converted to pixels.
            setGridBitmap(
                Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.chart
                    ),
                    Utils.convertDpToPixel(25F).toInt(),
                    Utils.convertDpToPixel(25F).toInt(),
                    false
                )
            )
            minOffset = 0F
            setExtraOffsets(12F, 5F, 0F, 3F)
            // With touch off, the chart is display-only.
            setTouchEnabled(false)
            // Data is set after all the axis settings and followed by notifyDataSetChanged, so the
            // chart recomputes its ranges and redraws with them.
            this.data = combinedData
            notifyDataSetChanged()
        }
    }

    /**
     * Works like priceListFilter but keeps positions: element i becomes x = i + 1, and skipped
     * nulls and zeros leave gaps in x. Example: [10.2, null, 10.5] gives (1, 10.2) and (3, 10.5).
     * A list with nothing usable yields one point at (0, 0).
     */
    private fun addPriceListToEntry(entries: ArrayList<Entry>, list: ArrayList<Double?>) {
        for (index in list.indices) {
            if (list[index] != null && list[index]!!.toFloat() != 0F) {
                entries.add(Entry((index+1).toFloat(), list[index]!!.toFloat()))
            }
        }
        if (entries.isEmpty()) {
            entries.add(Entry(0F, 0F))
        }
    }
    
    // 自定義X軸渲染器以設定固定的刻度間距
    inner class CustomXAxisRenderer(
        viewPortHandler: ViewPortHandler,
        xAxis: XAxis,
        trans: Transformer,
        val isAStock: Boolean
    ) : XAxisRenderer(viewPortHandler, xAxis, trans) {
        
        /**
         * Ignores min and lays out seven ticks at fixed cumulative offsets from 0 rather than
         * evenly spaced ones. With isAStock true they are 0, 60, 120, 181, 241, 271, 301;
         * otherwise 0, 30, 90, 150, 211, 271, 331. Only the first seven intervals are ever
         * reached.
         */
        override fun computeAxisValues(min: Float, max: Float) {
            try {
                val range = abs(max - 0)
                // A non-positive or infinite max clears all ticks, so none are drawn.
                if (range <= 0.0 || range.isInfinite()) {
                    mAxis.mEntries = FloatArray(0)
                    mAxis.mCenteredEntries = FloatArray(0)
                    mAxis.mEntryCount = 0
                    return
                }
                
                // 自定義刻度間距
                val timeIntervals = if (isAStock) {
                    // A股
                    arrayOf(60f, 60f, 61f, 60f, 30f, 30f, 30f)
                } else {
                    // 港股
                    arrayOf(30f, 60f, 60f, 61f, 60f, 60f, 60f, 60f, 60f)
                }
                
                val entries = arrayOf(0, 1, 2, 3, 4, 5, 6)
                mAxis.mEntryCount = entries.size
                
                // 確保陣列長度足夠
                if (mAxis.mEntries.size < entries.size) {
                    // The array is only grown, never shrunk, so mEntryCount rather than the array
                    // size tells the renderer how many ticks to read.
                    mAxis.mEntries = FloatArray(entries.size)
                }
                
                var currentTime = 0f
                for (i in entries.indices) {
                    mAxis.mEntries[i] = currentTime
                    currentTime += if (i < timeIntervals.size) timeIntervals[i] else timeIntervals[timeIntervals.size - 1]
                }
                
                mAxis.mDecimals = 0 / 10
                // Measures the labels for the new ticks before the renderer draws them.
                computeSize()
            } catch (e: Exception) {
                // Fallback to original method if anything goes wrong
                super.computeAxisValues(min, max)
            }
        }
    }
}
