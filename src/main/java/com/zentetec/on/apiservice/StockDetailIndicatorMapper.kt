/*
 * Builds the list of indicator badges for one stock from a downloaded indicator snapshot and
 * stores it on a shared stock-detail holder. StockDetailIndicatorRequest passes an instance to
 * doOnNext, so it runs once for each snapshot that is emitted. Daily signal lists and the
 * dividend, ex-date and notice lists are matched on each entry's code field. The real-time high
 * and low lists are tested with contains against the stock code itself. The only output is the
 * write to currentData.element, which this class shares with the request that created it.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Function object from IndicatorDataList to Unit, holding the code to match and the shared holder
 * whose element receives the result.
 */
internal class StockDetailIndicatorMapper(
    private val stockCode: String,
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) : (IndicatorDataList) -> Unit {
    override fun invoke(indicatorDataList: IndicatorDataList) {

        // A fresh list is built on every call, so badges from an earlier snapshot never carry
        // over.
        val indicatorListData = ArrayList<QuoteIndicatorData.IndicatorItem>()

        // Checks run in a fixed order, which sets the badge order: crosses, RSI, 52-week, month,
        // ten-day, dividend, ex-date, notice. A stock that appears in several lists gets one item
        // per list, and a list with no match adds nothing.
        if (indicatorDataList.daily.goldenCross.any { stockCode == it.code }) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS))
        }
        if (indicatorDataList.daily.deathCross.any { stockCode == it.code }) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS))
        }
        if (indicatorDataList.daily.rsiOverBought.any { stockCode == it.code }) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY))
        }
        if (indicatorDataList.daily.rsiOverSold.any { stockCode == it.code }) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL))
        }
        // These real-time lists hold the codes themselves, so membership is a direct contains test
        // rather than a field comparison.
        if (indicatorDataList.real.yearHigh.contains(stockCode)) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH))
        }
        if (indicatorDataList.real.yearLow.contains(stockCode)) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW))
        }
        if (indicatorDataList.real.monthHigh.contains(stockCode)) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH))
        }
        if (indicatorDataList.real.monthLow.contains(stockCode)) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW))
        }

        if (indicatorDataList.real.tenDayHigh.contains(stockCode)) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_HIGH10))
        }
        if (indicatorDataList.real.tenDayLow.contains(stockCode)) {
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_LOW10))
        }

        if (indicatorDataList.div.any { stockCode == it.code }) {
            // If several entries share the code, only the first one's date is used. The any check
            // above means the empty fallback applies only when that entry's date is null.
            val divDate = indicatorDataList.div.firstOrNull { stockCode == it.code }?.divDate ?: ""
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DIV, divDate))

        }
        if (indicatorDataList.exDate.any { stockCode == it.code }) {
            val exDate = indicatorDataList.exDate.firstOrNull { stockCode == it.code }?.exDate ?: ""
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_EXDATE, exDate))
        }
        if(indicatorDataList.notice.any { stockCode == it.code }) {
            var noticeDate = ""
            indicatorDataList.notice.firstOrNull { stockCode == it.code }?.meetingDate?.let {
                // Reformats the meeting date from yyyy-MM-dd to day/month, with the day padded to
                // two digits and the month not padded. For example, day 5 of month 3 becomes 05/3.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE)
                val format =  SimpleDateFormat("dd/M")
                try {
                    // An unparsable date leaves noticeDate empty, but the notice item is still
                    // added below.
                    noticeDate = format.format(simpleDateFormat.parse(it))
                }catch (e:Exception){
                    // An unparsable meeting date leaves the notice date empty
                }

            }
            indicatorListData.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE, noticeDate))
        }

        // Overwrites any earlier list on the holder and marks it loaded. Because the request
        // clears hasIndicatorData first, the flag turns true only after a response reaches this
        // mapper.
        currentData.element.indicatorListData = indicatorListData
        currentData.element.hasIndicatorData = true
        Observable.just(indicatorDataList)
    }

}
