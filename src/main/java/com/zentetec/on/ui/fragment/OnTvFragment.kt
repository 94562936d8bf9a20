/*
 * Shows a pull-to-refresh list of video channels. The channel list comes from OntvChannelIns, and
 * downloadChannelXml asks the shared apiManager for every channel's videos in one call. The data
 * callback stores a newest-first list of all videos and a per-channel map. The completion callback
 * turns both into one top item and one row per channel in an OpxAdMultiTypeAdapter, then loads
 * ads. initView reads only these stored fields, so the data callback must have filled them first;
 * refresh empties the adapter and repeats the download.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.OntvPlayerListActivity
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.data.config.OntvChannelIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.config.SubSection
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.OntvNormalProvider
import com.zentetec.on.ui.adapter.multitype_provider.OntvTopProvider
import com.zentetec.on.ui.adapter.multitype_provider.bean.OntvNormalItem
import com.zentetec.on.ui.adapter.multitype_provider.bean.OntvTopItem
import me.drakeet.multitype.Items

class OnTvFragment : BaseListFragment() {
    /**
     * One manager serves every download of this fragment and is disposed together with its view.
     */
    private val apiManager = MasterApiManager.Factory.create()
    private var channelList: List<SubSection> = emptyList()
    /**
     * Keyed by SubSection id; a channel whose id has no entry gets no row in initView.
     */
    private var channelVideoMap: HashMap<String, OntvVideoList> = hashMapOf()
    /**
     * Sorted newest first by createtime once stored, so its first five entries become the top
     * section.
     */
    private var allVideoList: ArrayList<OntvVideoList.VideoList.ItemList.Video> = arrayListOf()

    override fun onRefresh() {
        super.onRefresh()
        // Clearing before the download leaves the list empty until initView swaps in a fresh Items
        // object.
        this.adapter?.items?.clear()
        this.adapter?.notifyDataSetChanged()

        downloadChannelXml()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ontv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments must hold a Tag under this key, and a missing bundle throws here; the tag is
        // passed to the top item and to the player activity.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        // The spinner shows from the first download; initView turns it off once the list is built.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)

        // Throws if no channel list is available; this list fixes both which channels are
        // downloaded and the order of the rows.
        channelList = OntvChannelIns.getChannelList()!!

        downloadChannelXml()

        AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(105, "open_main"))
        AnalyticsHelper.sendFirebaseLogEvent(context!!, 105, "open_main")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }


    override fun onResume() {
        super.onResume()
        updateLange()
    }

    /**
     * Rebinds the existing rows without reloading any data.
     */
    fun updateLange() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds a new adapter and new registrations on every call, so nothing carries over from an
     * earlier load; any exception is printed and swallowed.
     */
    private fun initView() {
        try {
            val context = activity!!

            adapter = OpxAdMultiTypeAdapter(context)
            requireView().findViewById<RecyclerView>(R.id.fragmentOntvRecyclerView).layoutManager = LinearLayoutManager(this.context)
            requireView().findViewById<RecyclerView>(R.id.fragmentOntvRecyclerView).adapter = this.adapter

            this.adapter?.register(OntvTopItem::class.java, OntvTopProvider())
            // A tap opens the player with the channel id, the video id and the landing tag, with
            // FLAG_ACTIVITY_NEW_TASK set on the intent.
            this.adapter?.register(OntvNormalItem::class.java, OntvNormalProvider { channelID: String, videoID: String ->
                val intent = Intent(this.context, OntvPlayerListActivity::class.java)
                intent.putExtra(getString(R.string.sub_section_id), channelID)
                intent.putExtra(getString(R.string.video_id), videoID)
                intent.putExtra(getString(R.string.landing_data), landingData)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                startActivity(intent)
            })

            // The five newest videos form the top section; each channel row shows its remaining videos.
            var items = Items()
            // With 3 videos, minOf gives 3 and the whole list is the top; subList is a view over
            // allVideoList, not a copy.
            val topList = allVideoList.subList(0, minOf(5, allVideoList.size))
            items.add(OntvTopItem(landingData, topList))

            val size = channelList.size
            // Rows follow channelList order, not date order.
            for (i in 0 until size) {
                if (channelVideoMap.containsKey(channelList[i].id)) {
                    val id = channelList[i].id
                    val title = channelList[i].name
                    var videoList: List<OntvVideoList.VideoList.ItemList.Video> = channelVideoMap[channelList[i].id]!!.videoList.list.video
                    // minus drops each video equal to one in topList, so a channel holding 2 of
                    // the top 5 shows only its other videos.
                    videoList = videoList.minus(topList)
                    items.add(OntvNormalItem(id, title, videoList.toMutableList()))
                }
            }

            this.adapter?.items = items
            this.adapter?.notifyDataSetChanged()

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun downloadChannelXml() {
        apiManager.getAllChannelXml(channelList, "1", {
            initView()
            onDataComplete()
        }, { allList: ArrayList<OntvVideoList.VideoList.ItemList.Video>, videoMap: HashMap<String, OntvVideoList> ->
            this.allVideoList = allList
            // Lists of 0 or 1 items are not sorted, since their order cannot change.
            if (this.allVideoList.size > 1) {
                this.allVideoList.sortByDescending { it.createtime }
            }
            this.channelVideoMap = videoMap
        }, {
            // Errors are only logged, so after a refresh the list stays empty.
            CLog.d("ontv", it.toString())
            onDataComplete()
        })
    }

    /**
     * Called after both success and failure, so ads never wait on a successful download.
     */
    private fun onDataComplete() {
        loadAllAds()
    }
}
