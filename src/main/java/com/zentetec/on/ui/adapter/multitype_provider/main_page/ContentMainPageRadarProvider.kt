/*
 * Shows the main page's radar section: a header with a more link and a nested list of at most two
 * rows of paired stock signals, each of which can be followed by an ad row. On bind, an empty
 * ContentMainPageRadar is filled by an indicator request. An optional cell-ad request follows, and
 * only when both have ended does ViewHolder.setData build the rows; an item that already has data
 * goes straight to setData. Stock cells are taken from four signal lists in a fixed priority for
 * each slot, and ad text kept in a shared field is parsed by a regex into ad rows. getIndicators
 * gives each fetched stock its full set of indicator tags.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.adControllerWithKotlin.openX.ImpressionLog
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.RadarItemData
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.LinearDividerItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadar
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadarAdItem
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadarItem
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRadarItemPair
import com.zentetec.on.ui.fragment.RadarFragment
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.io.Serializable

/**
 * Binds one radar section; onItemClick receives the String passed up by each stock row's provider.
 * The fields below belong to the provider, not to a holder, so every holder it creates shares the
 * last fetched ad text and the last created apiManager.
 */
class ContentMainPageRadarProvider(private val noStockFound: () -> Unit,val onItemClick: (String) -> Unit) :
    ItemViewBinder<ContentMainPageRadar, ContentMainPageRadarProvider.ViewHolder>() {

    private val TAG = "ContentMainPageRadarProvider"
    /**
     * Raw ad response stored by loadRadarCellAdvertData and parsed in setData. It is null until a
     * response arrives and is never cleared afterwards, so later binds of already filled data
     * reuse the last response.
     */
    private var radarCellAdvertResult:String? = null
    /**
     * Assigned by loadData before any request; loadRadarCellAdvertData reads it, which holds only
     * because that method is called from loadData's callbacks. Reading it before the first
     * loadData throws UninitializedPropertyAccessException.
     */
    lateinit var apiManager: MasterApiManager
    /**
     * Inner so the row provider built in init can forward taps to the outer onItemClick. The
     * nested adapter is created once per holder, and setData only replaces its items.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtSectionName: CusTranslateTextView
        var btnMore: CusTranslateTextView
        var moreContainer: LinearLayout
        var recyclerView: RecyclerView
        var adapter: MultiTypeAdapter
        init {
            txtSectionName = view.findViewById(R.id.txtSectionName)
            btnMore = view.findViewById(R.id.btnMore)
            moreContainer = itemView.findViewById(R.id.moreContainer)

            txtSectionName.text = view.context.getString(R.string.main_page_radar)

            recyclerView = view.findViewById(R.id.itemMainPageRecyclerView)
            adapter = MultiTypeAdapter()
            // The same binder serves both layouts; the linker picks the big-font variant by index
            val contentMainPageRadarItemProvider = ContentMainPageRadarItemProvider { onItemClick.invoke(it) }
            // The preference is read again each time the adapter resolves a row's binder, so a
            // changed layout setting shows on the next rebind without a new adapter.
            adapter.register(ContentMainPageRadarItemPair::class.java)
                .to(
                    contentMainPageRadarItemProvider,
                    contentMainPageRadarItemProvider
                )
                .withLinker { position, _ ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(itemView.context)).layoutDisplay == "big_font") 1 else 0
                }
            adapter.register(ContentMainPageRadarAdItem::class.java,ContentMainPageRadarAdItemProvider())
            recyclerView.layoutManager = LinearLayoutManager(itemView.context)
            val dividerDrawable = ContextCompat.getDrawable(
                view.context, R.drawable.divider_gray_light
            )
            recyclerView.addItemDecoration(LinearDividerItemDecoration(dividerDrawable))
            recyclerView.adapter = adapter
        }

        /**
         * Rebuilds the nested list from the four signal lists and the stored ad text. When
         * radarItems.size is zero only the header texts are reset, and the nested list keeps
         * whatever it showed before.
         */
        fun setData(radarItems: ContentMainPageRadar) {
            txtSectionName.setText(txtSectionName.context.resources.getString(R.string.main_page_radar))
            btnMore.setText(btnMore.context.resources.getString(R.string.main_page_more))

            if (radarItems.size > 0) {
                val list = Items()
                val cellList = Items()
                radarItems.shuffle()

                // Next unread index into each list, so entries are taken in order and none is used
                // twice across the four slots.
                var goldenCount=0
                var deathCount= 0
                var RSIBuyCount= 0
                var RSISellCount= 0

                // Fills up to four cells. The branch depends on how many cells exist, and each has
                // its own list priority: slot 0 golden, dead, buy, sell; slot 1 dead first; slot 2
                // buy first; slot 3 sell first. Golden and buy entries get true. Example: golden
                // has 3, buy 1, dead and sell none: slot 0 golden[0], slot 1 golden[1], slot 2
                // buy[0], slot 3 golden[2]. Once every list is used up no cell is added, later
                // passes repeat the same branch, and the list ends short.
                for(i in 1..4) {
                    when(cellList.size){
                        0-> {
                            // Each !! is evaluated only when its check is reached; with golden
                            // entries left, slot 0 never reads the other three lists.
                            if (goldenCount < radarItems.goldenList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.goldenList!![goldenCount], true))
                                goldenCount++
                            } else if (deathCount < radarItems.deadList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.deadList!![deathCount], false))
                                deathCount++
                            } else if (RSIBuyCount < radarItems.buyList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.buyList!![RSIBuyCount], true))
                                RSIBuyCount++
                            } else if (RSISellCount < radarItems.sellList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.sellList!![RSISellCount], false))
                                RSISellCount++
                            }
                        }
                        1-> {
                            if (deathCount < radarItems.deadList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.deadList!![deathCount], false))
                                deathCount++
                            } else if (goldenCount < radarItems.goldenList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.goldenList!![goldenCount], true))
                                goldenCount++
                            } else if (RSIBuyCount < radarItems.buyList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.buyList!![RSIBuyCount], true))
                                RSIBuyCount++
                            } else if (RSISellCount < radarItems.sellList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.sellList!![RSISellCount], false))
                                RSISellCount++
                            }
                        }
                        2->{
                            if (RSIBuyCount < radarItems.buyList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.buyList!![RSIBuyCount], true))
                                RSIBuyCount++
                            } else if (goldenCount < radarItems.goldenList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.goldenList!![goldenCount], true))
                                goldenCount++
                            } else if (deathCount < radarItems.deadList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.deadList!![deathCount], false))
                                deathCount++
                            } else if (RSISellCount < radarItems.sellList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.sellList!![RSISellCount], false))
                                RSISellCount++
                            }

                        }
                        3-> {
                            if (RSISellCount < radarItems.sellList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.sellList!![RSISellCount], false))
                                RSISellCount++
                            } else if (goldenCount < radarItems.goldenList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.goldenList!![goldenCount], true))
                                goldenCount++
                            } else if (deathCount < radarItems.deadList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.deadList!![deathCount], false))
                                deathCount++
                            } else if (RSIBuyCount < radarItems.buyList!!.size) {
                                cellList.add(
                                    ContentMainPageRadarItem(radarItems.buyList!![RSIBuyCount], true))
                                RSIBuyCount++
                            }
                        }
                    }
                }

                // Stays null when no ad text was received or the text holds no match; either way
                // the pair loop adds no ad rows.
                var groupResult: MatchResult? = null
                if(radarCellAdvertResult!=null) {
                    // Matches an array in JSON form whose first element is the literal HSI,
                    // followed by four quoted values of at most six word characters or hyphens
                    // each; find uses only the first such array in the text.
                    val regex =
                        "\\[\"HSI\",\"([\\w-]{0,6})\",\"([\\w-]{0,6})\",\"([\\w-]{0,6})\",\"([\\w-]{0,6})\"]".toRegex()
                    groupResult = regex.find(radarCellAdvertResult!!)
                }
                // Cells are read in pairs, 0 with 1 and 2 with 3. Each indexed read depends on the
                // loop above having filled that position; an incomplete pair ends the loop.
                for(i in 0..3 step 2){
                    if (i + 1 >= cellList.size) break
                    // Example: three cells give one pair from cells 0 and 1; at i = 2 the check 3
                    // >= 3 stops the loop and cell 2 is not shown. The casts hold because only
                    // ContentMainPageRadarItem objects are ever added to cellList.
                    val cell1 = cellList[i] as ContentMainPageRadarItem
                    val cell2 = cellList[i+1] as ContentMainPageRadarItem
                    list.add(ContentMainPageRadarItemPair(cell1 ,cell2))

                    // A successful match always has five groups: the whole match plus four
                    // captures. So when groupResult is not null, each pass adds an ad row. The
                    // first pass uses captures 1 and 2 and the second uses 3 and 4, which gives
                    // the order pair, ad, pair, ad.
                    if(groupResult!=null && groupResult.groups.size>=i+3) {

                        val group1 = groupResult.groupValues[i + 1]
                        val data1 = GsWarrants.Result(group1)
                        val group2 = groupResult.groupValues[i + 2]
                        val data2 = GsWarrants.Result(group2)
                        list.add(ContentMainPageRadarAdItem(data1, data2))
                    }
                }

                // The whole list is swapped and every row redrawn, since the number and kinds of
                // rows can change between calls.
                adapter.items = list
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        // Inflated without attaching to parent, because RecyclerView attaches the returned view
        // itself.
        val view: View = inflater.inflate(R.layout.item_main_page, parent, false)

        // Return a new holder instance

        return ViewHolder(view)
    }

    /**
     * Chooses by item.size: an empty item goes to loadData, which fills this same object's lists
     * and renders it when the requests end; a filled item is rendered at once. The more listener
     * is set again on every bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageRadar) {

        if (item.size == 0) {//no data
            CLog.d(TAG,"onBindViewHolder size == 0")
            loadData(holder, item)
        } else {//new data coming
            CLog.d(TAG,"onBindViewHolder size != 0")
            holder.setData(item)
        }

        // Click event of [more]
        holder.moreContainer.setOnClickListener {
            // Opens Layer2Activity with the site-map entry returned by findTagByID under the
            // landing_data key. The as Serializable cast throws if the lookup returns null or a
            // value that is not Serializable.
            val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
            intent.putExtra(
                holder.itemView.context.getString(R.string.landing_data),
                SiteMapIns.findTagByID(302) as Serializable
            )
            holder.itemView.context.startActivity(intent)
        }
    }

    /**
     * Creates a new MasterApiManager in the shared field and requests indicator lists. The first
     * lambda logs completion and the third logs the error message; both continue to
     * loadRadarCellAdvertData, so the section is still rendered when the fetch fails, with
     * whatever the lists hold.
     */
    private fun loadData(holder: ViewHolder, item: ContentMainPageRadar) {
        apiManager = MasterApiManager.create()
        apiManager.getIndicatorList(
            {
                CLog.d(TAG,"loadData complete")
                loadRadarCellAdvertData(holder,item)
            },
            {
                // Without daily data nothing is appended; getIndicators is only reached inside
                // this check, which it relies on because it reads idl.daily unchecked.
                if (it.daily != null) {
                    val goldenCrossList = it.daily.goldenCross
                    val deathCrossList = it.daily.deathCross
                    val rsiOverboughtList = it.daily.rsiOverBought
                    val rsiOversoldList = it.daily.rsiOverSold

                    // Each stock is appended to the item's matching list, with its type mapped for
                    // that tab and its tags from getIndicators. A second response would append
                    // again rather than replace.
                    for (index in goldenCrossList.indices) {
                        item.goldenList!!.add(
                            RadarItemData(
                                goldenCrossList[index].code,
                                goldenCrossList[index].name,
                                App.instance.getRadarIndicatorMap(
                                    RadarFragment.TabType.Golden,
                                    goldenCrossList[index].type
                                ),
                                getIndicators(goldenCrossList[index].code, it)
                            )
                        )
                    }
                    for (index in deathCrossList.indices) {
                        item.deadList!!.add(
                            RadarItemData(
                                deathCrossList[index].code,
                                deathCrossList[index].name,
                                App.instance.getRadarIndicatorMap(
                                    RadarFragment.TabType.Dead,
                                    deathCrossList[index].type
                                ),
                                getIndicators(deathCrossList[index].code, it)
                            )
                        )
                    }
                    // Overbought stocks go to buyList with the Buy tab mapping and oversold ones
                    // to sellList below; setData marks buyList cells true and sellList cells
                    // false.
                    for (index in rsiOverboughtList.indices) {
                        item.buyList!!.add(
                            RadarItemData(
                                rsiOverboughtList[index].code,
                                rsiOverboughtList[index].name,
                                App.instance.getRadarIndicatorMap(
                                    RadarFragment.TabType.Buy,
                                    rsiOverboughtList[index].type
                                ),
                                getIndicators(rsiOverboughtList[index].code, it)
                            )
                        )
                    }
                    for (index in rsiOversoldList.indices) {
                        item.sellList!!.add(
                            RadarItemData(
                                rsiOversoldList[index].code,
                                rsiOversoldList[index].name,
                                App.instance.getRadarIndicatorMap(
                                    RadarFragment.TabType.Sell,
                                    rsiOversoldList[index].type
                                ),
                                getIndicators(rsiOversoldList[index].code, it)
                            )
                        )
                    }
                }
            },
            {
                CLog.d(TAG,"loadData :" + it.localizedMessage)
                loadRadarCellAdvertData(holder,item)
            }
        )
    }

    /**
     * Runs once the indicator request has ended. The == true test treats a missing config or
     * missing radarCellAdvert as off, and then the holder is rendered at once.
     */
    private  fun loadRadarCellAdvertData(holder: ViewHolder, item: ContentMainPageRadar){
        val needShowCellAdvert =
            AdvertConfigIns.getConfig()?.radarCellAdvert?.showCellAdvert == true

        if(needShowCellAdvert) {
            // The second lambda only stores the ad text and logs an impression when tracking is
            // set; it does not render. Completion and error both dispose the manager and then call
            // setData, so ad rows appear only if the text arrived before completion.
            apiManager.getRadarCellAdvert(
                {
                    CLog.d(TAG, "loadRadarCellAdvertData complete")
                    apiManager.dispose()
                    holder.setData(item)
                },
                {
                    radarCellAdvertResult = it
                    if(AdvertConfigIns.getConfig()?.radarCellAdvert?.impressionTracking!=null){
                        ImpressionLog.log(AdvertConfigIns.getConfig()?.radarCellAdvert?.impressionTracking!!)
                    }
                },
                {
                    CLog.d(TAG, "loadRadarCellAdvertData error")
                    apiManager.dispose()
                    holder.setData(item)
                }
            )
        }
        else
            holder.setData(item)
    }

    /**
     * 依據個股特性, 提供對應的 [QuoteIndicatorData.IndicatorItem] 集合
     * @param stockCode 個股代號
     * @param idl 技術分析指標資料
     */
    private fun getIndicators(stockCode: String,idl: IndicatorDataList): ArrayList<QuoteIndicatorData.IndicatorItem> {

        // Builds tags in a fixed order: the four daily signals, then 52-week, month and ten-day
        // highs and lows, then dividend, ex-date and notice. Each type appears at most once.
        // Example: a code found only in goldenCross and yearHigh yields GOLDEN_CROSS then
        // WEEK52_HIGH.
        val indicatorList = arrayListOf<QuoteIndicatorData.IndicatorItem>()

        // Daily lists hold objects matched by their code field, while the real lists below hold
        // codes themselves and are tested with contains.
        if(idl.daily.goldenCross.any { stockCode==it.code }) {
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS))
        }

        if(idl.daily.deathCross.any { stockCode==it.code }) {
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS))
        }

        if(idl.daily.rsiOverBought.any { stockCode==it.code }) {
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY))
        }

        if(idl.daily.rsiOverSold.any { stockCode==it.code }) {
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL))
        }

        if(idl.real.yearHigh.contains(stockCode))
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH))

        if(idl.real.yearLow.contains(stockCode))
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW))

        if(idl.real.monthHigh.contains(stockCode))
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH))

        if(idl.real.monthLow.contains(stockCode))
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW))

        if(idl.real.tenDayHigh.contains(stockCode))
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_HIGH10))

        if(idl.real.tenDayLow.contains(stockCode))
            indicatorList.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_LOW10))

        if(idl.div.any { stockCode == it.code }) {

            // any has already proved a match exists, so firstOrNull finds it; the empty default
            // applies only when that entry's divDate is null. The ex-date and notice blocks below
            // follow the same pattern.
            val divDate = idl.div.firstOrNull {stockCode == it.code}?.divDate ?: ""
            indicatorList.add(
                QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DIV, divDate)
            )
        }

        if(idl.exDate.any { stockCode == it.code }) {
            val exDate = idl.exDate.firstOrNull {stockCode == it.code}?.exDate ?: ""
            indicatorList.add(
                QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_EXDATE, exDate)
            )
        }

        // 公告(NOTICE)
        if(idl.notice.any { stockCode == it.code}) {
            val date = idl.notice.firstOrNull {stockCode == it.code}?.meetingDate?: ""
            indicatorList.add(
                QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE,date)
            )
        }

        return indicatorList
    }

}
