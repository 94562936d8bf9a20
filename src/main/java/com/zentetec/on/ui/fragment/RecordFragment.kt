/*
 * Shows the user's recorded stocks for one market as a list of quotes under real-time and delayed
 * headers, with a news marquee, footer text, ads and a first-use guide. Loading is a chain started
 * from onStart and onRefresh: indicators, then warrant mapping, server time, news, and finally
 * loadStock, and each step moves on whether it succeeds or fails. loadStock reads the saved rows
 * from the ObjectBox store, requests quotes for their codes and rebuilds the adapter items.
 * onDataComplete then fills in the marquee, ads and guide. Rows can be dragged, locked or deleted,
 * and a drag swaps database ids so that the id-descending queries return the new order.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.HeaderItemDecoration
import com.zentetec.on.customComponent.StockSearchBarResultView
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.dao.StockRecordDB_
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.RecordStock
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.ItemDragAdapter
import com.zentetec.on.ui.adapter.ItemDragCallback
import com.zentetec.on.ui.adapter.RecordAdapter
import com.zentetec.on.ui.adapter.multitype_provider.RecordBigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.RecordHeaderViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.RecordViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.TextViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.bean.Record
import com.zentetec.on.ui.adapter.multitype_provider.bean.RecordHeader
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.utilities.GlideUtil
import com.zentetec.on.utilities.GsWarrantsHelper

import io.objectbox.Box
import io.objectbox.kotlin.boxFor
import io.objectbox.query.QueryBuilder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_record.*

import me.drakeet.multitype.Items

import org.jetbrains.anko.sdk25.coroutines.onClick

class RecordFragment : BaseListFragment() {
    /**
     * The index into this list is kept in currentPos, which also picks the analytics tag in
     * onResume and the banner zone in bottomBannerZoneId.
     */
    private val locationList = arrayListOf("HKWithDelay", "SH", "SZ")
    private val apiManager = MasterApiManager.create()
    /**
     * Holds the recorded stocks. loadStock reads from it, and the drag callback writes to it.
     */
    private val stocksBox: Box<StockRecordDB> = App.getInstance().boxStore.boxFor()
    /**
     * Real-time rows come first (newest id first), followed by delayed rows. Each index is paired
     * with the quote at the same index in stockList when the Record items are built.
     */
    private var stockRecordDBList = listOf<StockRecordDB>()
    /**
     * Replaced by each quote response. Its order is expected to match stockRecordDBList, because
     * the two lists are zipped by index.
     */
    private var stockList = listOf<RecordStock>()
    private var currentTab = ""
    /**
     * The value from App.getRecordLocation. "hk" selects the two-header layout and the first
     * footer entry; any other value gets a single delayed header and the second footer entry.
     */
    private var recordLocation = ""
    private var expandedPosition = -1
    private var indicatorList: IndicatorDataList? = null
    private var gsWarrantsList: ArrayList<GsWarrants>? = null
    var isEditMode = false
    private var dataList = ArrayList<Record>()
    /**
     * Holds at most five translated headline strings. It is cleared before each fill, so repeated
     * loads do not stack entries.
     */
    private val newsTextList = ArrayList<String>()
    private lateinit var headerItemDecoration: HeaderItemDecoration
    private var isShowUserGuide = true
    /**
     * The number of real-time rows loaded. In the item list the real header sits at 0 and the
     * records at 1..recordRealLimit, so the delayed header lands at recordRealLimit + 1.
     */
    private var recordRealLimit = 0
    private var recordDelayLimit = 0
    private var currentPos = 0

    companion object {
        /**
         * Returns the latest parseable date in the list, formatted with a fixed label in front. An
         * empty list, or one where no date parses, gives "". Entries that fail to parse are
         * skipped quietly, so one bad date does not hide the others.
         */
        fun getLastUpdateTimeString(recordStockList: List<RecordStock>): String {
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
            var date: Date? = null
            if (recordStockList.isNotEmpty()) {
                for (i in 0 until recordStockList.size) {
                    try {
                        val date1 = simpleDateFormat.parse(recordStockList[i].date)
                        // Keeps the later value. For example, if one entry parses to 09:30 and
                        // another to 10:15, the 10:15 one wins.
                        if (date == null || date.before(date1)) {
                            date = date1
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            date?.let {
                return "最後更新: " + simpleDateFormat.format(it)
            }
            return ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads the landing entry for this page. landingData keeps its earlier value when the
        // lookup returns null.
        val landingData = SiteMapIns.findTagByID(403)
        landingData?.let {
            this.landingData = it
        }

        loadTranspage()

        isShowUserGuide = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isShowRecordUserGuide
        // Must run before the first load, because loadStock and onDataComplete use adapter and
        // headerItemDecoration.
        setAdapter()
        adapter?.items?.clear()
        adapter?.notifyDataSetChanged()
        currentTab = locationList[0]
        currentPos = 0

        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        // Shows the spinner until onDataComplete, which is reached when the quote request
        // completes or fails. Actual loading is started by onStart.
        swipeLayout.isRefreshing = true
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isMainPageReverse) {
            AnalyticsHelper.logAction(context!!, 403, "hk_stocks__HOME")
        } else {
            AnalyticsHelper.logAction(context!!, 403, "hk_stocks")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // apiManager is created together with this fragment and disposed at the end of its life.
        apiManager.dispose()
    }

    override fun onStart() {
        super.onStart()
        // Runs the whole load chain each time the fragment becomes visible, so changes made
        // elsewhere to the stored rows appear on return.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Rebinding the visible rows lets any text that depends on the current language be
        // refreshed.
        updateLanguage()
        val mainPageSuffix: String
        if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isMainPageReverse) {
            mainPageSuffix = "__HOME"
        } else {
            mainPageSuffix = ""
        }
        // Logs the tab that is currently selected. When the main-page-reverse setting is on, the
        // tag gets the "__HOME" suffix.
        when (currentPos) {
            0 -> AnalyticsHelper.logAction(context!!, 403, "hk_stocks$mainPageSuffix")
            1 -> AnalyticsHelper.logAction(context!!, 403, "sh_stocks$mainPageSuffix")
            2 -> AnalyticsHelper.logAction(context!!, 403, "sz_stocks$mainPageSuffix")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    fun loadData() {
        // The first step of the chain. Both complete and error go on to loadGsWarrantsData, so a
        // failed request leaves indicatorList at its old value or null.
        apiManager.getIndicatorList(complete = { loadGsWarrantsData() }, next = { indicatorList = it }, error = { loadGsWarrantsData() })
    }

    private fun loadGsWarrantsData() {
        // On success gsWarrantsList is replaced. Either way the chain continues to loadServerTime.
        apiManager.getGsWarrantMapping(complete = { loadServerTime() }, next = { gsWarrantsList = it }, error = { loadServerTime() })
    }

    private fun loadServerTime() {
        // Stays "" unless the response holds a stamp of at least 14 characters. In that case only
        // its first 8 characters are passed to loadNews, so a 14-character stamp gives an
        // 8-character prefix.
        var crtServerTime = ""
        apiManager.getServerTimeStamp(complete = { loadNews(crtServerTime) }, next = {
            if (it.serverTime != "" && it.serverTime.length >= 14) {
                crtServerTime = it.serverTime.substring(0, 8)
            }
        }, error = { loadNews(crtServerTime) })
    }

    private fun loadNews(datetime: String) {
        // Requests news for the trimmed server time. When the request completes, the quotes for
        // the current tab are loaded. On error the marquee is hidden and the chain still goes on
        // to loadStock.
        apiManager.getNews(datetime,"exp","1", complete = { loadStock(locationList[currentPos]) }, next = {
            //必須要先清list內容, 不然每次onStart()已轉換的文字會加到自己
            newsTextList.clear()
            for (i in 0 until it.size.coerceAtMost(5)) {
                // Takes characters 11 to 15 of pubDate as the bracketed label in front of each
                // title. This needs pubDate to be at least 16 characters long.
                val time = it[i].pubDate.substring(11, 16)
                newsTextList.add(App.getInstance().translate(String.format("[%s]%s", time, it[i].title))!!)
            }
        }, error = {
            news_marquee_text?.visibility = View.GONE
            loadStock(locationList[currentPos])
        })
    }

    private fun loadStock(location: String) {
        // The location string, real limit and delayed limit are all looked up per market from App.
        // The queries below use them.
        recordLocation = App.getInstance().getRecordLocation(location)

        recordRealLimit = App.getInstance().getRecordRealLimit(location)

        recordDelayLimit = App.getInstance().getRecordDelayLimit(location)

        //單次取limit個
        val queryReal = stocksBox.query()
            .equal(StockRecordDB_.stockLocation, recordLocation, QueryBuilder.StringOrder.CASE_INSENSITIVE)
            .equal(StockRecordDB_.delay, false)
            .orderDesc(StockRecordDB_.id)
            .build()
        // Reads at most recordRealLimit real-time rows for this location, newest id first. The
        // location match ignores case.
        stockRecordDBList = queryReal.find(0, recordRealLimit.toLong())
        queryReal.close()
        //後放在stockList的delay
        val queryDelay = stocksBox.query()
            .equal(StockRecordDB_.stockLocation, recordLocation, QueryBuilder.StringOrder.CASE_INSENSITIVE)
            .equal(StockRecordDB_.delay, true)
            .orderDesc(StockRecordDB_.id)
            .build()
        (stockRecordDBList as MutableList<StockRecordDB>).addAll(queryDelay.find(0, recordDelayLimit.toLong()))
        // Appends up to recordDelayLimit delayed rows after the real ones. This gives
        // stockRecordDBList the same real-then-delayed order that the headers assume.
        queryDelay.close()

        //shareCode字串，用","隔开
        val codes = StringBuilder()
        // Joins the codes with commas and no trailing comma. For example, rows with codes 1, 2 and
        // 3 give "1,2,3".
        for (i in 0 until stockRecordDBList.size) {
            if (i == stockRecordDBList.size - 1) {
                codes.append(stockRecordDBList[i].stockCode)
            } else {
                codes.append(stockRecordDBList[i].stockCode).append(",")
            }
        }
        // The next callback stores the quotes and sets the footer text. The complete callback
        // rebuilds the list. Both complete and error end in onDataComplete.
        apiManager.getStockQuoteJSON(
            location,
            codes.toString(),
            complete = {
                try {
                    // The value handed to complete is compared with currentTab, so only a response
                    // for the tab now shown rebuilds the list.
                    if (currentTab == it) {
                        val items = Items()
                        var header1TimeTxt = ""
                        var header2TimeTxt = ""
                        // When there are more quotes than real rows, the quotes are split at
                        // recordRealLimit so each header shows the latest time of its own group.
                        // Otherwise the delayed header's time stays empty.
                        if (stockList.size > recordRealLimit) {
                            val stocksHead1 =
                                stockList.subList(0, recordRealLimit)
                            val stocksHead2 =
                                stockList.subList(recordRealLimit, stockList.size)
                            header1TimeTxt = getLastUpdateTimeString(stocksHead1)
                            header2TimeTxt = getLastUpdateTimeString(stocksHead2)
                        } else {
                            header1TimeTxt = getLastUpdateTimeString(stockList)
                        }
                        val headerReal = RecordHeader(
                            activity!!.resources.getString(R.string.header_real),
                            activity!!.resources.getString(R.string.header_real_emark),
                            header1TimeTxt
                        )
                        val headerDelay = RecordHeader(
                            activity!!.resources.getString(R.string.header_delay),
                            activity!!.resources.getString(R.string.header_delay_remark),
                            header2TimeTxt
                        )

                        // One shared handler for both headers. Toggling edit mode on either header
                        // updates the fragment flag and both headers together before the rows are
                        // redrawn.
                        val onBtnClick: (isEditMode: Boolean) -> Unit = { editMode ->
                            this@RecordFragment.isEditMode = editMode
                            headerReal.isEditMode = editMode
                            headerDelay.isEditMode = editMode
                            adapter?.notifyDataSetChanged()
                        }

                        headerReal.isEditMode = isEditMode
                        headerReal.onBtnClick = onBtnClick
                        headerDelay.isEditMode = isEditMode
                        headerDelay.onBtnClick = onBtnClick
                        dataList.clear()
                        // The count is reset before each rebuild, since getGsWarrantsResultPair
                        // runs once per row.
                        GsWarrantsHelper.count = 0
                        // Each Record is given headerReal and the response value, and matching
                        // warrant info is looked up by the quote's code.
                        for (i in 0 until stockList.size) {
                            dataList.add(
                                Record(
                                    stockList[i],
                                    stockRecordDBList[i],
                                    headerReal,
                                    it,
                                    false,
                                    GsWarrantsHelper.getGsWarrantsResultPair(stockList[i].code, gsWarrantsList)
                                )
                            )
                        }
                        items.addAll(dataList)
                        // The decoration is removed before it is added again, so repeated rebuilds
                        // do not stack more than one pinned-header decoration.
                        fragmentRecordRecyclerView.removeItemDecoration(headerItemDecoration)
                        if (recordLocation == "hk") {
                            //if limit數小於真實, 才顯示headerDelay
                            items.add(0, headerReal)
                            if (stockList.size > recordRealLimit) {
                                // Puts the delayed header right after the last real record. With a
                                // real limit of 3, the real header is at 0, the records at 1–3 and
                                // the delayed header at 4.
                                items.add((recordRealLimit + 1), headerDelay)
                            }
                            fragmentRecordRecyclerView.addItemDecoration(headerItemDecoration)
                        } else {
                            // Markets other than "hk" show only the delayed header above all their
                            // rows.
                            items.add(0, headerDelay)
                            fragmentRecordRecyclerView.addItemDecoration(headerItemDecoration)
                        }
                        adapter?.typePool
                        //設置頁尾
                        if (BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!!.size >= 10) {
                            items.add(BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![9].left)
                        }
                        adapter?.items = items
                        adapter?.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    // Any failure while building items is printed and skipped. onDataComplete
                    // still runs, so the spinner is cleared and the ads and guide still load.
                    e.printStackTrace()
                }
                onDataComplete()
            },
            next = { stocks ->
                stockList = stocks.stocks
                App.getInstance().indicationMapping(stockList, indicatorList)
                try {
                    // The footer uses config entry 0 for "hk" and entry 1 for other markets. The
                    // "(time)" placeholder is replaced with the date of the first quote.
                    if (stockList.size > 0) {
                        if (recordLocation == "hk") {
                            txt_footer_left.text =
                                BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].left.replace("(time)", stockList[0].date)
                            txt_footer_right.text =
                                BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![0].right
                        } else {
                            txt_footer_left.text =
                                BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].left.replace("(time)", stockList[0].date)
                            txt_footer_right.text =
                                BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].right
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            error = {
                it.printStackTrace()
                onDataComplete()
            })
    }

    private fun onDataComplete() {
        // Returns early once the fragment's view is gone, because every step below touches views.
        if (view == null) return
        // The marquee is shown only when headlines were loaded. It then opens the news page on tap
        // and pushes the search result view in the activity down by the marquee's height.
        if (newsTextList.isNotEmpty()) {
            news_marquee_text.textArray = newsTextList.toTypedArray()
            news_marquee_text.visibility = View.VISIBLE
            news_marquee_text.startScroll()
            news_marquee_text.onClick { openNews() }
            activity?.findViewById<StockSearchBarResultView>(R.id.stock_search_bar_result_view)?.let { actionBarSearchBarResult ->
                (actionBarSearchBarResult.layoutParams as ViewGroup.MarginLayoutParams).topMargin = news_marquee_text.height
            }
        } else {
            news_marquee_text.visibility = View.GONE
        }
        loadAllAds()
        showUserGuideIfNeeded()
    }

    @Suppress("UNCHECKED_CAST")
    private fun setAdapter() {
        adapter = RecordAdapter()
        // The callback is built on the adapter, and the helper starts drags when a row's sort
        // button is pressed.
        val itemDragCallback = ItemDragCallback(adapter as ItemDragAdapter)
        val itemTouchHelper = ItemTouchHelper(itemDragCallback)
        itemTouchHelper.attachToRecyclerView(fragmentRecordRecyclerView)

        //透過itemTouchHelper來為RecyclerView拖曳
        val btnSortOnClick = { holder: RecyclerView.ViewHolder ->
            itemTouchHelper.startDrag(holder)
        }
        // Locking looks up the row at the holder's current position and replaces its stockRecordDB
        // with the row returned by lockStockInDB.
        val btnLockOnClick = { holder: RecyclerView.ViewHolder, record: Record ->
            val item: Record = adapter?.items!![holder.adapterPosition] as Record
            item.stockRecordDB = App.getInstance().lockStockInDB(record.stockRecordDB)
            adapter?.notifyDataSetChanged()
            Unit
        }

        val btnDeleteOnClick = { holder: RecyclerView.ViewHolder, record: Record ->
            if (!swipeLayout.isRefreshing) {
                AlertsDialog.show(
                    context!!,
                    null,
                    getString(
                        R.string.record_delete_message,
                        record.stockRecordDB.stockCode
                    ),
                    {
                        swipeLayout.isRefreshing = true
                        App.getInstance().deleteStockInDB(record.stockRecordDB)
                        loadData()
                    },
                    { }
                )
            }
        }

        adapter?.register(RecordHeader::class.java, RecordHeaderViewProvider())

        // Registers two providers for Record. The linker picks index 1 (big font) when the
        // layoutDisplay setting is "big_font" and index 0 otherwise. The setting is read on every
        // bind.
        adapter!!.register(Record::class.java)
            .to(
                //LayoutDisplay: Default
                RecordViewProvider(
                    btnSortOnClick,
                    btnLockOnClick,
                    btnDeleteOnClick,
                    RecordViewProvider.PageType.Record,
                    {
                        // Tapping a row flips its expanded state, and the whole list is redrawn.
                        it.isExpand = !it.isExpand
                        adapter?.notifyDataSetChanged()
                    })
                    //LayoutDisplay: BigFont
                    , RecordBigFontViewProvider(
                    btnSortOnClick,
                    btnLockOnClick,
                    btnDeleteOnClick,
                    RecordViewProvider.PageType.Record,
                    {
                        it.isExpand = !it.isExpand
                        adapter?.notifyDataSetChanged()
                    }
                )
            ).withLinker { _: Int, _: Record ->
                if (SettingHolder(
                        PreferenceManager.getDefaultSharedPreferences(
                            context
                        )
                    ).layoutDisplay == "big_font"
                ) 1
                else 0
            }

        adapter?.register(String::class.java, TextViewProvider())
        // Keeps the footer String item out of drag handling.
        itemDragCallback.ignoredClasses = itemDragCallback.ignoredClasses + String::class.java
        //adapter必須轉型, itemDragCallback的setOnMovedCallback才可以用
        //當拖曳item後, 紀錄移動過後的位置
        //判斷接著移動到的地方是否為datatype都是對的, 若是則記錄
        (adapter as RecordAdapter).onMovedCallback = { fromPosition: Int, toPosition: Int ->
            if (adapter!!.items[fromPosition] is Record && adapter!!.items[toPosition] is Record) {
                val fromRecord: Record = adapter!!.items[fromPosition] as Record
                val toRecord: Record = adapter!!.items[toPosition] as Record
                // Fresh copies are read from the box so that the saved rows carry their full
                // stored fields. The id and delay swap is done on both these copies and the
                // in-memory records.
                val newFromRecordDB: StockRecordDB =
                    stocksBox.get(fromRecord.stockRecordDB.id)
                val newToRecordDB: StockRecordDB = stocksBox.get(toRecord.stockRecordDB.id)
                val fromID = newFromRecordDB.id
                val fromDelay = newFromRecordDB.delay
                fromRecord.stockRecordDB.id = toRecord.stockRecordDB.id
                fromRecord.stockRecordDB.delay = toRecord.stockRecordDB.delay
                // The rows swap ids and delay flags. Each put then overwrites the other row's id,
                // and the id-descending queries in loadStock return the rows in their new order.
                newFromRecordDB.id = newToRecordDB.id
                newFromRecordDB.delay = newToRecordDB.delay
                toRecord.stockRecordDB.id = fromID
                toRecord.stockRecordDB.delay = fromDelay
                newToRecordDB.id = fromID
                newToRecordDB.delay = fromDelay
                // A position above recordRealLimit + 1 lies below the delayed header. When either
                // end of the move is there, both rows are unlocked.
                if (fromPosition > recordRealLimit + 1 || toPosition > recordRealLimit + 1) {
                    //超過real到delay的手動加鎖移動要回傳false
                    fromRecord.stockRecordDB.lock = false
                    newFromRecordDB.lock = false
                    toRecord.stockRecordDB.lock = false
                    newToRecordDB.lock = false
                }

                //save data
                stocksBox.put(newFromRecordDB)
                // Both rows are saved right after every single swap, so a drag across several rows
                // is stored as a series of adjacent swaps.
                stocksBox.put(newToRecordDB)
            }
        }
        //header置頂
        headerItemDecoration = HeaderItemDecoration(
            fragmentRecordRecyclerView,
            adapter as RecordAdapter
        )
        // The layout manager and adapter are attached only when the list view exists.
        if (fragmentRecordRecyclerView != null) {
            //LinearLayout管理器
            fragmentRecordRecyclerView.layoutManager = LinearLayoutManager(
                context
            )
            fragmentRecordRecyclerView.adapter = adapter
        }
    }

    private fun openNews() {
        val intent = Intent(context, Layer2Activity::class.java)
        intent.putExtra(
            getString(R.string.landing_data),
            SiteMapIns.findTagByID(201)
        )
        // CLEAR_TOP is set, so if the target activity is already in the task, the activities above
        // it are cleared.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private fun showUserGuideIfNeeded() {
        val isZh = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isZh
        val isBigFont = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font"

        // The guide images follow the zh setting. The star button toggles between its on and off
        // images, and the layout is the same for both languages.
        if (isShowUserGuide) {
            user_guide_container.visibility = View.VISIBLE
            if (isZh) {
                GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_show_off_tc, user_guide_show)
                GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_start_tc, user_guide_start)
                GlideUtil().loadImageWithResource(requireContext(),
                    R.drawable.record_user_guide_large_tc,
                    user_guide_image
                )
            } else {
                GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_show_off_sc, user_guide_show)
                GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_start_sc, user_guide_start)
                GlideUtil().loadImageWithResource(requireContext(),
                    R.drawable.record_user_guide_large_sc,
                    user_guide_image
                )
            }
            // This toggle only changes the selected state and the image. Nothing is saved until
            // the start button is pressed.
            user_guide_show.setOnClickListener {
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    if (isZh) {
                        GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_show_on_tc, user_guide_show)
                    } else {
                        GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_show_on_sc, user_guide_show)
                    }
                } else {
                    if (isZh) {
                        GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_show_off_tc, user_guide_show)
                    } else {
                        GlideUtil().loadImageWithResource(requireContext(), R.drawable.star_guide_show_off_sc, user_guide_show)
                    }
                }
            }
            user_guide_start.setOnClickListener {
                if (user_guide_show.isSelected) {
                    // The guide is turned off for good only when the star is selected. Otherwise
                    // it is hidden for this session, and onRefresh reads the saved setting again.
                    SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isShowRecordUserGuide = false
                }
                user_guide_container.visibility = View.GONE
                isShowUserGuide = false
            }
        } else {
            user_guide_container.visibility = View.GONE
        }
    }

    override fun onRefresh() {
        // Clears the items, edit mode, rows and headlines before the reload, so nothing from the
        // previous load stays on screen while the chain runs.
        super.onRefresh()
        adapter?.items?.clear()
        adapter?.notifyDataSetChanged()
        isEditMode = false
        dataList.clear()
        newsTextList.clear()
        isShowUserGuide = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).isShowRecordUserGuide
        loadData()
    }

    override val bottomBannerZoneId: String get() {
        // Picks the bottom banner for the current tab. This relies on botmBanner having an entry
        // for each index that currentPos can take.
        return (landingData.adZone?.botmBanner!![currentPos])
    }

}
