/*
 * Shows a paged list of videos for one channel above a player area, and plays the video the user
 * picks or the one named by the launching intent. onCreate reads the intent extras and requests
 * page 1. downloadChannelXml's next callback appends each page to list and sets hasNext. Its
 * complete callback builds the adapter (page 1) or rebuilds its rows (later pages). Scrolling to
 * the last row requests the next page. Choosing or auto-advancing a video sets
 * OntvHelper.videoPlaying, shows ItvcFragment, then swaps in OntvPlayerFragment when that fragment
 * completes.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.PopSectionMenu
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.OntvPlayerListProvider
import com.zentetec.on.ui.fragment.ItvcFragment
import com.zentetec.on.ui.fragment.OntvPlayerFragment
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.OntvHelper
import kotlinx.android.synthetic.main.activity_ontv_player.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.startActivity
import java.io.Serializable

/**
 * Acts as OntvHelper's video parent, receiving channel updates, next-video requests and playback
 * notices, and as the player fragment's full-screen toggle target.
 */
class OntvPlayerListActivity : AppCompatActivity(), ToolbarManager, SwipeRefreshLayout.OnRefreshListener,
        OntvHelper.VideoParent, OntvPlayerFragment.FullScreenToggleListener {

    override val toolbar: TopMenu by lazy { findViewById<TopMenu>(R.id.top_menu) }

    private val apiManager = MasterApiManager.create()
    private val adapter = MultiTypeAdapter()
    /**
     * Channel id sent as channelId on every download and stamped onto each video before playback;
     * empty when the intent lacks the extra.
     */
    var subSectionId = ""
    /**
     * Id of the video to auto-play after a download, compared trimmed and case-insensitively
     * against downloaded ids.
     */
    var videoId = ""
    private var popSectionMenu: PopSectionMenu? = null

    /**
     * Every video from all downloaded pages, in order; only onRefresh clears it.
     */
    private var list = ArrayList<OntvVideoList.VideoList.ItemList.Video>()
    /**
     * Rebuilt from list whenever the adapter is updated; requestNextVideo walks this copy to find
     * the following video.
     */
    private var items = Items()
    /**
     * One-based page to request; the scroll listener increments it before loading and the error
     * callback decrements it for pages after the first.
     */
    private var page = 1

    override var isFullScreen = false

    /**
     * Layout params saved on entering full screen and restored on leaving.
     */
    private var playerFrameOriginalLp: ViewGroup.LayoutParams? = null

    lateinit var ontvVideoList: OntvVideoList

    var vItem: OntvVideoList.VideoList.ItemList.Video? = null
    private var _onScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * True when the last response's next field is non-blank after trimming; gates further paging.
     */
    private var hasNext: Boolean = false
    /**
     * Blocks repeated scroll events from starting overlapping downloads; cleared in both complete
     * and error.
     */
    private var isLoadingMore: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration happens before super.onCreate; onResume repeats it.
        OntvHelper.registerOntvHelper(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ontv_player)
        subSectionId = intent.getStringExtra(getString(R.string.sub_section_id)) ?: ""
        videoId = intent.getStringExtra(getString(R.string.video_id)) ?: ""
        // Null when launched without landing data; then the toolbar shows the app title and no
        // section menu or title click is set up.
        val tag: SiteMapConfig.Overview.Tag? = (intent.getSerializableExtra(getString(R.string.landing_data)) as SiteMapConfig.Overview.Tag?)

        if (tag != null) {
            initToolbar(tag.title)
        } else {
            initToolbar(getString(R.string.app_title))
        }

        initBackBtn { onBackPressed() }
        initOnccFinBtn { App.getInstance().openOnccFinace() }
        initSettingBtn { startActivity<SettingActivity>() }

        if (tag != null) {

            initMenuStatus()
            setTitleOnClick { startActivity<SiteMapActivity>() }

            // go2SectionPage receives an index into the overview list of tag.menuID, opens that
            // entry's tag in Layer2Activity on a cleared top, and finishes this screen.
            popSectionMenu = PopSectionMenu(this, tag.menuID,
                closePopMenu = {
                    updateMenuStatus(false)
                },
                go2SectionPage = {
                    val intent = Intent(this, Layer2Activity::class.java)
                    intent.putExtra(this.getString(R.string.landing_data), (SiteMapIns.findTagByID(SiteMapIns.findOverViewByID(tag.menuID)!![it].menuID)) as Serializable)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                })
        }

        // The spinner stays on until initView or the page-1 error path turns it off.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)

        // With nothing playing, the first complete callback searches for videoId and starts it.
        OntvHelper.videoPlaying = null

        downloadChannelXml()

        initBottomMenu()
    }

    /**
     * Every bottom button opens its screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this
     * activity; the second button picks one of two tags depending on the isMainPageReverse
     * setting.
     */
    private fun initBottomMenu() {
        navigation.setMainButtonTapped {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        navigation.setSecondButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            // Reads the setting on each tap, so a changed preference applies without recreating
            // the screen.
            if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(this)).isMainPageReverse) {
                intent.putExtra(this.getString(R.string.landing_data), (SiteMapIns.findTagByID(101)) as Serializable)
            } else {
                intent.putExtra(this.getString(R.string.landing_data), (SiteMapIns.findTagByID(403)) as Serializable)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        navigation.setPortfoButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(this.getString(R.string.landing_data), (SiteMapIns.findTagByID(103)) as Serializable)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        navigation.setNewsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(this.getString(R.string.landing_data), (SiteMapIns.findTagByID(201)) as Serializable)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        navigation.setTipsButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra(this.getString(R.string.landing_data), (SiteMapIns.findTagByID(301)) as Serializable)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        navigation.setStockButtonTapped {
            val intent = Intent(this, Layer2Activity::class.java)
            intent.putExtra((getString(R.string.landing_data)), (SiteMapIns.findTagByID(408) as Serializable))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    /**
     * Dropping the listener while paused stops scroll events from starting page loads.
     */
    override fun onPause() {
        super.onPause()
        removeOnScrollListener()
    }

    override fun onResume() {
        super.onResume()
        OntvHelper.registerOntvHelper(this)
        // addOnScrollListener removes any existing listener first, so repeated resumes never
        // attach two.
        addOnScrollListener()
        updateLanguage()
    }

    /**
     * Resetting page to 1 makes the complete callback run initView instead of loadMore.
     * videoPlaying is left as is, so a refresh does not re-run the videoId auto-select.
     */
    override fun onRefresh() {
        swipeLayout.isRefreshing = true
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        list.clear()
        page = 1
        downloadChannelXml()
    }

    private fun updateLanguage() {
        // Rebinds every row so list text is redrawn for the current language.
        adapter.notifyDataSetChanged()
        updateTopNavBarLanguage()
        navigation.updateLanguage()
    }

    /**
     * Runs once page 1 has arrived. It registers the row provider, routes row clicks to
     * onItemClick, fills the adapter from list, then attaches the paging listener and stops the
     * spinner.
     */
    private fun initView() {
        rList.layoutManager = LinearLayoutManager(
                this
        )
        rList.layoutManager = LinearLayoutManager(
                this
        )
        rList.adapter = adapter
        adapter.register(
                OntvVideoList.VideoList.ItemList.Video::class.java,
                OntvPlayerListProvider(onClickListener = { provider, vItem ->
                    onItemClick(provider = provider, vItem = vItem)
                })
        )
        items = Items()
        for (i in list.indices) {
            items.add(list[i])
        }

        // Captures whichever video the complete callback may just have selected.
        vItem = OntvHelper.videoPlaying

        adapter.items = items
        adapter.notifyDataSetChanged()

        addOnScrollListener()
        swipeLayout.isRefreshing = false
    }

    /**
     * Rebuilds items from the whole list, not only the new page, then logs a load_more analytics
     * event.
     */
    private fun loadMore() {
        items = Items()
        for (i in list.indices) {
            items.add(list[i])
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(105, "load_more"))
        AnalyticsHelper.sendFirebaseLogEvent(applicationContext, 105, "load_more")
    }

    /**
     * The ITVC fragment goes into contentFrame first; its completion callback supplies the muted
     * flag used to build the player fragment.
     */
    private fun loadItvcFragment() {
        try {
            val fragment = ItvcFragment()
            fragment.onCompleteItvc = {
                loadPlayerFragment(it)
            }
            supportFragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit()
        } catch (e: Exception) {
        }
    }

    /**
     * The arguments choose the archive controller layout and playerFrame as parent container, hide
     * the back button, show thumbnail duration, and pass the muted state.
     */
    private fun loadPlayerFragment(isMuted: Boolean) {
        val bundle = Bundle()
        bundle.putInt("controllerId", R.layout.player_controller_archive)
        bundle.putInt("parentContainerId", R.id.playerFrame)
        bundle.putBoolean("showBackButton", false)
        bundle.putBoolean("isMuted", isMuted)
        bundle.putBoolean("showThumbnailDuration", true)
        val fragment = OntvPlayerFragment()
        fragment.arguments = bundle
        fragment.setPlayerShareOnClickListener(playerShareOnClickListener)

        try {
            // commitAllowingStateLoss lets the swap proceed even if the callback fires after the
            // activity state was saved.
            supportFragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * The getter builds a new listener on each access. A share is logged only when a tracking
     * entry exists for the share action.
     */
    private val playerShareOnClickListener: OntvPlayerFragment.PlayerShareOnClickListener
        get() = object : OntvPlayerFragment.PlayerShareOnClickListener {
            override fun onClick(videoId: String, title: String) {
                val urchin = SiteMapIns.findUrchinByAction(105, "share")
                if (urchin != null) {
                    AnalyticsHelper.sendUrchinWithNews(urchin, videoId, title.trim())
                    AnalyticsHelper.sendFirebaseLogEvent(this@OntvPlayerListActivity, 105, "share", videoId)
                }
            }
        }

    /**
     * complete relies on next having already appended the page to list. On error, page 1 just
     * stops the spinner. A later page is decremented, so the next scroll to the bottom retries the
     * same page number.
     */
    private fun downloadChannelXml() {
        apiManager.getChannelXml(
                channelId = subSectionId,
                page = page.toString(),
                complete = {
                    isLoadingMore = false
                    if (OntvHelper.videoPlaying == null) {
                        // Example: videoId " abc " matches a listed id "ABC" after trimming and
                        // ignoring case; the first match is played.
                        for (i in list.indices) {
                            if (list[i].id.trim().equals(videoId.trim(), ignoreCase = true)) {
                                DimManager.getInstance().setArticleIdToSet(videoId.trim())
                                val video = list[i]
                                video.subSectionId = subSectionId
                                OntvHelper.videoPlaying = video
                                loadItvcFragment()
                                break
                            }
                        }
                    }

                    if (page == 1) {
                        initView()
                    } else {
                        loadMore()
                    }
                },
                next = { data ->
                    ontvVideoList = data

                    if (ontvVideoList != null) {
                        ontvVideoList.videoList.list.video?.let {
                            list.addAll(it)
                        }
                        // A next value of "" or "  " gives false, which stops the scroll listener
                        // from requesting more pages.
                        hasNext = !ontvVideoList.videoList.next.trim().equals("", ignoreCase = true)
                    }
                },
                error = {
                    CLog.d("ontv", it.toString())
                    if (page == 1) swipeLayout.isRefreshing = false else page--
                    isLoadingMore = false
                }
        )
    }

    override fun notifyItvcCompleteToPlayer() {

    }

    /**
     * A channel update from OntvHelper triggers a full reload from page 1.
     */
    override fun notifyChannelUpdate() {
        onRefresh()
    }

    /**
     * Expects OntvHelper.videoPlaying to be set. Finds the playing video in items by
     * case-insensitive id and plays the next Video entry after it. Example: playing index 2 of 5
     * moves to index 3.
     */
    override fun requestNextVideo() {
        items?.let { items->
            var hasContinuousVideoPlayed = false
            for (pair in items.withIndex()) {
                if(pair.value is OntvVideoList.VideoList.ItemList.Video) {
                    val item = pair.value as OntvVideoList.VideoList.ItemList.Video
                    if(item.id.equals(OntvHelper.videoPlaying!!.id, ignoreCase = true)) {
                        val startFrom = pair.index + 1
                        if(items.size > startFrom) {
                            for (indexTmp in startFrom until items.size) {
                                if(items[indexTmp] is OntvVideoList.VideoList.ItemList.Video) {
                                    hasContinuousVideoPlayed = true
                                    val itemToSet = items[indexTmp] as OntvVideoList.VideoList.ItemList.Video
                                    itemToSet.subSectionId = subSectionId
                                    OntvHelper.videoPlaying = itemToSet
                                    loadItvcFragment()
                                    break
                                }
                            }
                        }
                        // Stops after the current video is found, whether or not a following one
                        // existed.
                        break
                    }
                }
            }
            // With no following video (last row, or current id not found), full screen is left.
            // The list scrolls to its last row, which lets the scroll listener fetch another page
            // when hasNext is true.
            if(!hasContinuousVideoPlayed) {
                if(isFullScreen) toggleFullScreen(0, null, null)
                if(rList != null && adapter != null) rList.scrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    override fun notifyVideoPlaying() {
        // Rebinds all rows after OntvHelper reports playback.
        if(adapter != null) adapter.notifyDataSetChanged()
    }

    /**
     * The parameters are ignored; only this activity's playerFrame is resized. Returns without
     * change when the frame is absent.
     */
    override fun toggleFullScreen(parentContainerId: Int, contentFrame: View?, playerFragment: Fragment?) {
        synchronized(App.getInstance()) {
            val playerFrame: FrameLayout = this@OntvPlayerListActivity.playerFrame ?: return
            if(isFullScreen) {
                isFullScreen = false
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                playerFrameOriginalLp?.let {
                    playerFrame.layoutParams = it
                }
            } else {
                // Saved before the frame is replaced with match-parent params, so leaving full
                // screen can restore the exact prior layout.
                playerFrame.layoutParams?.let {
                    playerFrameOriginalLp = it
                }
                isFullScreen = true
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                playerFrame.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    override fun onBackPressed() {
        // Back first leaves full screen; only a second press leaves the activity.
        if(isFullScreen) toggleFullScreen(0, null, null)
        else super.onBackPressed()
    }

    /**
     * provider is unused. The tapped video is stamped with the channel id, becomes the playing
     * video, and starts the ITVC-then-player sequence.
     */
    fun onItemClick(provider: OntvPlayerListProvider, vItem: OntvVideoList.VideoList.ItemList.Video) {
        DimManager.getInstance().setArticleIdToSet(vItem.id)
        vItem.subSectionId = subSectionId
        OntvHelper.videoPlaying = vItem
        loadItvcFragment()
    }

    fun addOnScrollListener() {
        if (rList != null) {
            removeOnScrollListener()
            _onScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val linearLayoutManager = rList.layoutManager as LinearLayoutManager
                    // Example: with 20 rows, loading starts only when row 19 is completely
                    // visible.
                    val position = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    if (position == adapter.itemCount - 1) {
                        // The empty-list check keeps the listener from paging before the first
                        // page has arrived.
                        if (!list.isEmpty() && hasNext && !isLoadingMore) {
                            isLoadingMore = true
                            page++
                            downloadChannelXml()
                        }
                    }
                }
            }
            rList.addOnScrollListener(_onScrollListener!!)
        }
    }

    fun removeOnScrollListener() {
        if (rList != null && _onScrollListener != null) {
            rList.removeOnScrollListener(_onScrollListener!!)
            _onScrollListener = null
        }
    }

}
