/*
 * Shows one article as a scrolling list of multitype items with ads, font-size and share controls,
 * and an embedded video whose on-screen visibility is tracked. Subclasses fill `items` and then
 * call onDataComplete, which hands the list to the adapter, records where the first ContentVideo
 * sits and calls onDataReadAndFocus. When the list is scrolled, the scroll listener uses that
 * index and the player frame's measured visible area to tell the player whether it is on screen.
 * setUserVisibleHint runs onDataComplete again each time the page becomes visible with a view. Ad
 * slots are computed by loadContentLrec from the same `items`, and the API manager is disposed
 * when the view is destroyed.
 */
package com.zentetec.on.ui.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdListItem
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentDetail
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentHeader
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentVideo
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ShareableHeader
import com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider.OdnContentDetail
import com.zentetec.on.utilities.FontSizeManager
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_content_list.*
import me.drakeet.multitype.Items

abstract class BaseContentListFragment : BaseListFragment() {
    /**
     * Created with the fragment instance rather than the view, and disposed in onDestroyView.
     */
    var apiManager: MasterApiManager = MasterApiManager.create()
    /**
     * The same Items object is handed to the adapter in onDataComplete, so later changes to it
     * show after the next notify.
     */
    var items: Items = Items()
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var addFontSize: TextView
    lateinit var reduceFontSize: TextView
    var isPushTemplate: Boolean = false
    var isFinished: Boolean = false
    var isMidFrag = false
    var isVisibleToUser = false

    abstract val articleId: String
    abstract val articleTitle: String

    var contentVideoFragment: ContentVideoFragment? = null
    /**
     * -1 means no ContentVideo row; otherwise it is the position of the first one, set by
     * onDataComplete.
     */
    var contentVideoIndex = -1
    var isPush = false
    // 有 360 video、文章視頻或圖片時，loadContentLrec 會把 index 由 1 改為 2
    var articleLrecIdx = 1
    var has360Video = false
    var hasVideo = false
    var hasPhoto = false
    var showArticleLrec: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs an attached activity; the `!!` throws if the fragment is detached.
        adapter = OpxAdMultiTypeAdapter(activity!!)

        linearLayoutManager = LinearLayoutManager(context)
        rList?.layoutManager = linearLayoutManager
        rList.adapter = adapter
        rList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // During a fling, the scroll is halted once the first row or the last row is fully
                // shown. If the adapter is null, the last position compares against 0.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0 &&
                            linearLayoutManager.findLastCompletelyVisibleItemPosition() != (adapter?.itemCount?.minus(1) ?: 0)) {
                        return
                    }
                    rList?.stopScroll()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Same end check as above but on every scroll step, so the list never coasts past
                // either end.
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == (adapter?.itemCount?.minus(1) ?: 0)) {
                        rList?.stopScroll()
                    }
                } else {
                    rList?.stopScroll()
                }

                // Example: with the video at index 2 and the first visible row at 3, the video row
                // has scrolled off the top, so it is marked hidden without measuring.
                if (contentVideoIndex != -1 && linearLayoutManager.findFirstVisibleItemPosition() > contentVideoIndex) {
                    setIsVisibleOnList(false)
                } else {
                    setIsVisibleOnList(rList)
                }
            }
        })

        // Ties the back-to-top button to this list so it can scroll it.
        back_to_top_button.initWith(rList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The video fragment is held directly, so its visibility flag and pause/resume are passed
        // on by hand.
        contentVideoFragment?.let {
            it.userVisibleHint = isVisibleToUser
            it.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        contentVideoFragment?.let {
            it.userVisibleHint = isVisibleToUser
            it.onPause()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        isMidFrag = isVisibleToUser
        this.isVisibleToUser = isVisibleToUser

        // Without a view there is nothing to refresh; the toolbar and list are updated only for a
        // visible, created page.
        if (isVisibleToUser && view != null) {
            updateToolbar()

            if (rList != null && adapter != null) {
                onDataComplete()
            }
        }
    }

    abstract fun onDataReadAndFocus()
    abstract fun showTitleAndEmptyContent()

    fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    fun updateToolbar() {
        // Depends on the hosting activity's layout having textSizeBtnContainer; the `!!` throws
        // when detached.
        activity!!.findViewById<ConstraintLayout>(R.id.textSizeBtnContainer).visibility = View.VISIBLE
    }

    fun onDataComplete() {
        swipeLayout.isRefreshing = false
        adapter?.items = items
        adapter?.notifyDataSetChanged()

        // check if content video exists
        contentVideoIndex = -1
        // Stops at the first ContentVideo, so only one video row is tracked even if several exist.
        for (i in 0 until items.size) {
            if (items[i] is ContentVideo) {
                contentVideoIndex = i
                break
            }
        }

        onDataReadAndFocus()
    }

    /**
     * The adapter is cast unconditionally, which holds because onViewCreated always installs an
     * OpxAdMultiTypeAdapter.
     */
    fun setContentFontSize(size: Int) {
        FontSizeManager.getInstance().setContentFontSize(size)
        (adapter as OpxAdMultiTypeAdapter).updateTextAdFontSize()
        adapter!!.notifyDataSetChanged()
    }

    fun setBottomBarStatus() {
        adapter?.notifyDataSetChanged()
        if (activity != null) {
            addFontSize = activity!!.findViewById<TextView>(R.id.addSize)
            reduceFontSize = activity!!.findViewById<TextView>(R.id.reduceSize)
            // After each step, the button that hit the limit turns grey. Otherwise the opposite
            // button turns white, because a step back the other way is now possible.
            addFontSize.setOnClickListener({
                setContentFontSize(1)

                if (FontSizeManager.getInstance().isMaximum())
                    addFontSize.setTextColor(Color.parseColor("#CCCCCC"))
                else
                    reduceFontSize.setTextColor(Color.parseColor("#ffffff"))
            })
            reduceFontSize.setOnClickListener({
                setContentFontSize(-1)

                if (FontSizeManager.getInstance().isMinimum())
                    reduceFontSize.setTextColor(Color.parseColor("#CCCCCC"))
                else
                    addFontSize.setTextColor(Color.parseColor("#ffffff"))
            })
        }

        activity?.findViewById<View>(R.id.btn_share)?.let {
            it.setOnClickListener {
                // Only the first ShareableHeader is used; if there is none, the tap does nothing
                // and nothing is logged.
                for (i in items) {
                    if (i is ShareableHeader) {
                        App.getInstance().shareContentNews(context!!, i.shareLink, i.shareTitle)

                        sendShareLog()
                        break
                    }
                }
            }

        }
    }

    /**
     * Checks every attached row for a frame tagged "playerFrame" and measures how much of it is on
     * screen. When several rows match, the last one checked decides the result. Any exception
     * while measuring is swallowed.
     */
    fun setIsVisibleOnList(rList: RecyclerView) {
        val layoutManager = rList.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            val count = it.getChildCount()
            for (i in 0 until count) {
                try {
                    val child = it.getChildAt(i)
                    val videoFrame = child?.findViewWithTag<FrameLayout>("playerFrame")

                    videoFrame?.let {
                        val scrollBounds = Rect()
                        videoFrame.getLocalVisibleRect(scrollBounds)
                        val height = videoFrame.height.toDouble()

                        // Example: a 400px frame whose visible rect runs from 100 to 400 gives
                        // 300/400 = 75%, which is over 50, so it counts as visible.
                        val isVisible =
                            (scrollBounds.top >= 0 && scrollBounds.bottom >= 0 && scrollBounds.top <= height && scrollBounds.bottom <= height)
                        val visiblePercentage = minOf(100.0, Math.abs(scrollBounds.bottom - scrollBounds.top).toDouble() / height * 100).toInt()

                        if (isVisible && visiblePercentage > 50) {
                            setIsVisibleOnList(true)
                        } else {
                            setIsVisibleOnList(false)
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    fun setIsVisibleOnList(isVisibleOnList: Boolean) {
        // Does nothing until a video fragment and its player exist.
        contentVideoFragment?.apply {
            playerFragment?.setIsVisibleOnList(isVisibleOnList)
        }
    }

    fun loadContentLrec() {
        // Two values in `indices` tell the adapter where to insert ads. The first is
        // articleLrecIdx and the second is the position just after the first article body.
        if (!showArticleLrec) return
        // Add 360 video/mag html image
        if (has360Video || hasVideo || hasPhoto) {
            articleLrecIdx = 2
        }

        // 廣告推薦位
        if (adapter is OpxAdMultiTypeAdapter) {
            // Push articles take the zone from remote config; others take it from landing data; an
            // empty result leaves only the default zone.
            var adZone = ""
            if (isPush) {
                if (BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.adZone?.pushArticleLrec != null) {
                    adZone = BasicConfigIns.getConfig()!!.remoteSetting!!.adConfig!!.adZone!!.pushArticleLrec
                }
            } else if (landingData?.adZone?.articleLrec.isNullOrBlank().not()) {
                adZone = landingData?.adZone?.articleLrec!!
            }

            var index = 0
            // Counts non-ad rows up to and including the first ContentDetail or OdnContentDetail.
            // Example: [Header, Video, Ad, Detail] gives 3. If no detail row exists, the count is
            // all non-ad rows.
            for (i in items) {
                if (i !is OpxAdListItem) {
                    index++
                }
                if (i is ContentDetail || i is OdnContentDetail) {
                    break
                }
            }
            // Example: articleLrecIdx 2 and index 3 give "2,3".
            val indices = if (articleLrecIdx.toString().isNotBlank()) {
                "$articleLrecIdx,$index"
            } else {
                "$index"
            }

            // 加入默認廣告站
            adZone = if (adZone.isNullOrBlank()) {
                "3671"
            } else {
                "$adZone,3671"
            }

            (adapter as OpxAdMultiTypeAdapter).loadContentLrec(adZone, indices)
        }
    }

    /**
     * Splits off everything from the first run of five or more ASCII or full-width hyphens onward;
     * DOTALL lets that tail span line breaks. Example: "Body\n-----Tags" gives ["Body\n",
     * "-----Tags"]. If there is no such run, a one-item list holding the whole string is returned.
     */
    fun splitContentDetailString(detailString: String): List<String> {
        val categoryRegex = Pattern.compile("[-－]{5,}.*", Pattern.DOTALL)
        val categoryMatcher = categoryRegex.matcher(detailString)
        var categoryText = if (categoryMatcher.find()) {
            categoryMatcher.group(0)
        } else {
            ""
        }

        return if (categoryText.isNotEmpty()) {
            // The tail came from this string, so it is always found and the fallback default is
            // not reached.
            val articleText = detailString.substringBefore(categoryText, detailString)
            listOf(articleText, categoryText)
        } else {
            listOf(detailString)
        }
    }

    /**
     * Builds a placeholder article from the "content" argument. It has a fixed header plus the
     * translated text with an appended notice. The article is flagged as a finished push template
     * and then shown through the normal onDataComplete path.
     */
    fun showTemplate() {
        isPushTemplate = true
        isFinished = true

        val content = arguments?.getString("content", "") ?: ""
        items = Items()
        items.add(ContentHeader("", "", "範例財經 特別新聞消息", "http://news.example/"))
        items.add(ContentDetail(App.getInstance().translate(content + "&lt;br/&gt;&lt;br/&gt;") + " *最新進展，請留意範例財經 報道&lt;br/&gt;"))
        onDataComplete()
    }

    /**
     * Sends nothing unless there is a context and the site map has a matching entry. Push articles
     * log under menu 101 with "push_share"; others log under the landing menu id with "share".
     * Each logged share goes to both the urchin tracker and Firebase.
     */
    private fun sendShareLog() {
        context?.let {
            val menuId = landingData.menuID
            val articleId = articleId
            val articleTitle = articleTitle.trim()
            if (isPush) {
                val urchinData = SiteMapIns.findUrchinByAction(101, "push_share")
                if (urchinData != null) {
                    AnalyticsHelper.sendUrchinWithNews(urchinData, articleId, articleTitle)
                    AnalyticsHelper.sendFirebaseLogEvent(it, 101, "push_share", articleId)
                }
            } else {
                val urchinData = SiteMapIns.findUrchinByAction(menuId, "share")
                if (urchinData != null) {
                    AnalyticsHelper.sendUrchinWithNews(urchinData, articleId, articleTitle)
                    AnalyticsHelper.sendFirebaseLogEvent(it, menuId, "share", articleId)
                }
            }
        }
    }

    /**
     * Builds a new listener on each read. Its click ignores the video id and title and logs a
     * share of this article.
     */
    val playerShareOnClickListener: OntvPlayerFragment.PlayerShareOnClickListener get() {
        return object : OntvPlayerFragment.PlayerShareOnClickListener {
            override fun onClick(videoId: String, title: String) {
                sendShareLog()
            }

        }

    }

    companion object {
        const val TAG = "BaseContentListFragment"
    }

}
