/*
 * Renders a home-page section that lists the user's saved Hong Kong stock records. Each bind reads
 * the records from the local ObjectBox store. It then chains an indicator request, a
 * warrant-mapping request and a delayed-quote request, and turns up to three quotes into Record
 * rows for a nested list. The provider keeps state that is shared across binds: indicatorList,
 * gsWarrantsList, the single banner view and the guide flag. The ViewHolder owns the nested
 * RecyclerView and the user-guide overlay, and while the guide flag is set it holds the rows back
 * until the guide's start button is pressed.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdvertController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.dao.StockRecordDB_
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.bean.Record
import com.zentetec.on.ui.adapter.multitype_provider.bean.RecordHeader
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageRecord
import com.zentetec.on.ui.fragment.RecordFragment
import com.zentetec.on.utilities.GlideUtil
import com.zentetec.on.utilities.GsWarrantsHelper

import io.objectbox.query.QueryBuilder

import java.io.Serializable

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * A null gsBannerZoneId turns the banner off. Construction already reads the guide setting and
 * starts the banner load, so both are ready before the first bind.
 */
class ContentMainPageRecordViewProvider(val activity: Activity, val gsBannerZoneId: String?) : ItemViewBinder<ContentMainPageRecord, ContentMainPageRecordViewProvider.ViewHolder>() {
    /**
     * Filled by the warrant-mapping request and passed to GsWarrantsHelper for each row; it stays
     * null until that request delivers.
     */
    private var gsWarrantsList: ArrayList<GsWarrants>? = null
    /**
     * Assigned only in loadGsBanner, in the same branch that creates bannerController, so setData
     * touches it only when the controller is non-null.
     */
    private lateinit var adView: FrameLayout
    lateinit var apiManager: MasterApiManager
    private var bannerController: OpxAdvertController? = null
    var indicatorList: IndicatorDataList? = null
    /**
     * While true, holder.setData shows an empty inner list and the section stays visible even with
     * no saved records; the guide's start button clears it.
     */
    var isShowUserGuide = false
    init {
        val settings = SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.instance))
        isShowUserGuide = settings!!.isShowHomeRecordUserGuide
        loadGsBanner()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_main_page_record, parent, false)
        return ViewHolder(root)
    }

    /**
     * The request chain is started first; it reaches loadData through callbacks, and loadData
     * reads item.stockRecordDBList.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageRecord) {
        loadIndicatorData(holder, item)
        item.stockRecordDBList = recordList
        // Zero-size layout params go with GONE so the hidden row also takes no space in the parent
        // list.
        if (item.stockRecordDBList.size<=0 && !isShowUserGuide) { //不顯示
            holder.itemView.visibility = View.GONE //隐藏
            holder.itemView.layoutParams = RecyclerView.LayoutParams(0,0)
        } else {
            // Holders are recycled, so full width and wrap-content height are restored whenever
            // the row should show.
            holder.itemView.visibility = View.VISIBLE
            holder.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        }

        // When the main page is reversed, this returns to MainActivity, clears the activities
        // above it and finishes the current one; otherwise it opens Layer2Activity with the
        // site-map tag for id 403 as landing data.
        holder.moreContainer.setOnClickListener {
            var settings = SettingHolder(PreferenceManager.getDefaultSharedPreferences(activity))
            if (settings!!.isMainPageReverse) {
                val intent = Intent(holder.itemView.context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                holder.itemView.context.startActivity(intent)
                activity.finish()
            } else {
                val intent = Intent(holder.itemView.context, Layer2Activity::class.java)
                intent.putExtra(holder.itemView.context.getString(R.string.landing_data), SiteMapIns.findTagByID(403) as Serializable)
                holder.itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * A new manager is stored in apiManager, and loadGsWarrantsData reuses it. The second callback
     * stores the list, and the first and third both move the chain on.
     */
    private fun loadIndicatorData(holder: ViewHolder, item: ContentMainPageRecord) {
        apiManager = MasterApiManager.create()
        apiManager.getIndicatorList({
            loadGsWarrantsData(holder, item)
        }, {
            indicatorList = it
        }, {
            loadGsWarrantsData(holder, item)
        })
    }

    /**
     * Same callback shape as loadIndicatorData; the second callback keeps the mapping that setData
     * later reads.
     */
    private fun loadGsWarrantsData(holder: ViewHolder, item: ContentMainPageRecord) {
        apiManager.getGsWarrantMapping({
            loadData(holder, item)
        }, {
            gsWarrantsList = it
        }, {
            // The first and third callbacks both continue to loadData.
            loadData(holder, item)
        })    }

    private fun loadData(holder: ViewHolder, item: ContentMainPageRecord) {
        // Takes the codes of at most the first three stored records, each followed by a comma;
        // codes A, B, C, D give "A,B,C," with the trailing comma.
        var stockIDs = StringBuilder()
        var size = item.stockRecordDBList.size
        for ((index,value) in item.stockRecordDBList.withIndex()) {

            if (index<size && index<3) {
                stockIDs.append(value.stockCode)
                stockIDs.append(",")
            }
        }
        // A separate manager is created for this request, and dispose is called on it.
        val quoteManager = MasterApiManager.create()
        // "HKWithDelay" is also passed into every Record built in setData. Only the second
        // callback stores the quotes and builds the rows.
        quoteManager.getStockQuoteJSON("HKWithDelay", stockIDs.toString(), {
            quoteManager.dispose()
        }, {
            item.stockList = it.stocks
            setData(holder, item)
        }, {
            quoteManager.dispose()
        })
    }

    /**
     * Builds the rows from the fetched quotes, places the shared banner, and sets up the guide
     * overlay with a callback that fills the list once the guide is dismissed.
     */
    fun setData(holder: ViewHolder, item: ContentMainPageRecord) {
        val items = Items()
        item.stockList?.let { stockList ->
            App.instance.indicationMapping(stockList, indicatorList)
            val header = RecordHeader("", "")
            // The helper's counter is reset before this round of per-row warrant lookups.
            GsWarrantsHelper.count = 0
            // Caps the row count at three: five quotes give three rows, and two quotes give two.
            val size = stockList.size?.coerceAtMost(3)
            for (i in 0 until size!!) {
                val stock = stockList[i]
                // The i-th quote is paired with the i-th stored record by position alone, so both
                // lists must keep the same order.
                val stockRecordDB = item.stockRecordDBList[i]
                val gsWarrantsResultPair = GsWarrantsHelper.getGsWarrantsResultPair(stockList[i].code, this.gsWarrantsList)
                items.add(Record(stock, stockRecordDB, header, "HKWithDelay", gsWarrantsResultPair = gsWarrantsResultPair))
            }
            // If the guide flag is set, holder.setData shows an empty list instead of these rows.
            holder.setData(items, RecordFragment.getLastUpdateTimeString(stockList))
        }

        //set bannerView
        bannerController?.let {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            // adView is one view shared by every holder, and a View can have only one parent. So
            // it is detached from its previous parent before being added here, and it ends up in
            // whichever holder was bound last.
            holder.bannerLayout.removeAllViews()
            (adView.parent as? ViewGroup)?.removeView(adView)
            holder.bannerLayout.addView(adView, params)
        }
        // Runs when the guide's start button is tapped. It refills the inner list and refreshes
        // the outer adapter so that this row's visibility is decided again with isShowUserGuide
        // now false.
        holder.showUserGuideIfNeeded{
            holder.adapter.setItems(items)
            holder.adapter.notifyDataSetChanged()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing without a zone id. The banner view and controller are created once, and every
     * call starts a new load into the same view.
     */
    fun loadGsBanner() {
        if (gsBannerZoneId == null) {
            return
        }
        if (bannerController == null) {
            adView = LayoutInflater.from(activity).inflate(R.layout.item_advert, null) as FrameLayout
            bannerController = OpxAdvertController(adView, -1) { _, _ ->
            }
        }
        bannerController?.startLoadOpxData(gsBannerZoneId, OpxAdController.AdType.GS_BANNER)
    }

    /**
     * Every access runs a new query: Hong Kong records, case-insensitive, without delay, newest id
     * first.
     */
    val recordList: List<StockRecordDB>
        get() {
            val box = App.instance.boxStore.boxFor(StockRecordDB::class.java)
            val query = box.query()
                .equal(StockRecordDB_.stockLocation, "hk", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .equal(StockRecordDB_.delay, false)
                .orderDesc(StockRecordDB_.id).build()
            val list = query.find()
            // The query is closed once its results are read, so each access releases what it
            // built.
            query.close()
            return list
        }


    /**
     * An inner class, so it can read and clear the provider's isShowUserGuide and use its
     * activity.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var txtSectionName: CusTranslateTextView
        lateinit var txtLastUpdate: CusTranslateTextView
        lateinit var btnMore: CusTranslateTextView
        lateinit var bannerLayout: FrameLayout
        lateinit var moreContainer: LinearLayout

        val userGuideContainer: ConstraintLayout
        val userGuideImage: ImageView
        val userGuideShow: ImageView
        val userGuideStart: ImageView
        val userGuideGuidelineBottom: Guideline

        lateinit var recyclerView: RecyclerView
        lateinit var adapter: MultiTypeAdapter

        init {
            txtSectionName = view.findViewById(R.id.txtSectionName)
            txtLastUpdate = view.findViewById(R.id.txtLastUpdate)
            btnMore = view.findViewById(R.id.btnMore)
            bannerLayout = view.findViewById(R.id.record_banner)
            moreContainer = itemView.findViewById(R.id.moreContainer)

            userGuideContainer = view.findViewById(R.id.user_guide_container)
            userGuideImage = view.findViewById(R.id.user_guide_image)
            userGuideShow = view.findViewById(R.id.user_guide_show)
            userGuideStart = view.findViewById(R.id.user_guide_start)
            userGuideGuidelineBottom = view.findViewById(R.id.guideline_bottom)

            txtSectionName.text = view.context.resources.getString(R.string.main_page_record)

            recyclerView = view.findViewById(R.id.itemMainPageRecyclerView)
            adapter = MultiTypeAdapter()
            // The linker reads the setting each time a row is bound: "big_font" picks the second
            // binder (index 1), and anything else picks the first. A changed setting therefore
            // takes effect on the next bind without registering again.
            adapter.register(Record::class.java)
                .to(ContentMainPageRecordItemViewProvider(), ContentMainPageRecordBigFontItemViewProvider())
                .withLinker { _, _ ->
                    var settings = SettingHolder(PreferenceManager.getDefaultSharedPreferences(view.context))
                    if (settings!!.layoutDisplay == "big_font") 1 else 0
                }
            val linearLayoutManager = LinearLayoutManager(itemView.context)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = adapter
        }

        fun setData(items: Items, lastUpdateTime: String) {
            txtSectionName.text = txtSectionName.context.resources.getString(R.string.main_page_record)
            txtLastUpdate.text = lastUpdateTime
            btnMore.setText(btnMore.context.resources.getString(R.string.main_page_more))
            if (isShowUserGuide) {
                adapter.setItems(Items())
            } else {
                adapter.setItems(items)
            }
            adapter.notifyDataSetChanged()
        }

        /**
         * Either shows the overlay with images in Traditional or Simplified Chinese, chosen by
         * isZh, or hides it when the flag is off. onStartClicked runs only after the start button
         * is tapped.
         */
        fun showUserGuideIfNeeded(onStartClicked: () -> Unit) {
            val settings = SettingHolder(PreferenceManager.getDefaultSharedPreferences(this@ContentMainPageRecordViewProvider.activity))
            val isZh = settings.isZh
            val isBigFont = SettingHolder(PreferenceManager.getDefaultSharedPreferences(activity)).layoutDisplay == "big_font"
            if (isShowUserGuide) {
                // Returning here leaves the overlay in whatever state the recycled holder already
                // had.
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    return
                }
                userGuideContainer.visibility = View.VISIBLE
                GlideUtil().loadImageWithResource(activity, if(isZh) R.drawable.star_guide_show_off_tc else R.drawable.star_guide_show_off_sc, userGuideShow)
                GlideUtil().loadImageWithResource(activity, if(isZh) R.drawable.star_guide_start_tc else R.drawable.star_guide_start_sc, userGuideStart)
                GlideUtil().loadImageWithResource(activity, if(isZh) {R.drawable.record_user_guide_home_large_tc} else {R.drawable.record_user_guide_home_large_sc},userGuideImage)

                userGuideShow.setOnClickListener {
                    // Each tap flips the selected state and loads the matching on or off image.
                    userGuideShow.isSelected = !userGuideShow.isSelected
                    if (userGuideShow.isSelected) {
                        GlideUtil().loadImageWithResource(activity, if(isZh) R.drawable.star_guide_show_on_tc else R.drawable.star_guide_show_on_sc, userGuideShow)
                    } else {
                        GlideUtil().loadImageWithResource(activity, if(isZh) R.drawable.star_guide_show_off_tc else R.drawable.star_guide_show_off_sc, userGuideShow)
                    }
                }

                userGuideStart.setOnClickListener {
                    // The stored setting is turned off only when the toggle is selected. Otherwise
                    // the guide is dismissed only in memory for this provider, and a new provider
                    // reads the stored flag again.
                    if (userGuideShow.isSelected) {
                        val settings = SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.instance))
                        settings.isShowHomeRecordUserGuide = false
                    }
                    userGuideContainer.visibility = View.GONE
                    isShowUserGuide = false
                    onStartClicked()
                }

                userGuideGuidelineBottom.setGuidelinePercent(0.935F)

            } else {
                // A recycled holder may still show the overlay, so it is hidden explicitly.
                userGuideContainer.visibility = View.GONE
            }
        }
    }

}
