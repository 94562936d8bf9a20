/*
 * Shows one stored ODN article as a list of rows: a header, an optional video, one thumbnail per
 * photo and one detail per paragraph. onViewCreated reads the landing tag, position and section
 * from the arguments and opens the ObjectBox box. It then registers a row provider for each row
 * type in initView and starts downloadContentData. That call picks the stored list entry at the
 * position and requests its content, which the success callback turns into the shared items list.
 * onDataReadAndFocus sends analytics and loads ads only once the page is visible and loading has
 * finished.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.ContentBigThumbnailPagerActivity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.CusOdnListData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.CusOdnContentData
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentVideoProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentHeader
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentVideo
import com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider.OdnContentDetail
import com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider.OdnContentDetailProvider
import com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider.OdnContentHeaderProvider
import com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider.OdnContentThumbnail
import com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider.OdnContentThumbnailProvider
import com.zentetec.on.utilities.DimManager

import io.objectbox.Box

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ContentOdnListFragment : BaseContentListFragment() {
    /**
     * Stays null until a successful response; while null, articleId and articleTitle return "" and
     * onDataReadAndFocus skips analytics.
     */
    private var contentData: CusOdnContentData? = null
    private var currentPos = 0
    private var section: String? = ""
    private lateinit var odnBox: Box<CusOdnListData>

    /**
     * Kept so showTitleAndEmptyContent can still build a header from the stored pubDate and title
     * when the content request fails.
     */
    private var _currentItem: CusOdnListData? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments!!
        super.landingData = (bundle.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag)
        currentPos = arguments!!.getInt("position")
        section = arguments!!.getString("section")
        odnBox = App.instance.boxStore.boxFor(CusOdnListData::class.java)

        CLog.d("currentPos", "Start :: $currentPos")
        initView()
        downloadContentData()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    private fun downloadContentData() {
        isFinished = false
        // Loads every stored entry and indexes it with currentPos, so a position past the end
        // throws IndexOutOfBoundsException before any request is made.
        val currentItem = odnBox.query().build().find()[currentPos]
        _currentItem = currentItem
        // Throws if the "section" argument was not supplied.
        val section = section!!
        // The first lambda marks loading done and hands off to onDataComplete, the second receives
        // the response and rebuilds the rows, and the third handles errors.
        apiManager.getOdnContentData(section, currentItem.pubDate, currentItem.articleId, currentItem.modTime, {
            isFinished = true
            super.onDataComplete()
        }, {
            // Clearing first keeps a repeated success from duplicating rows.
            super.items.clear()
            contentData = CusOdnContentData(it, currentItem.modTime)
            if (contentData != null) {
                contentData!!.let { contentData ->
                    super.items.add(ContentHeader(contentData.pubDate, "", contentData.title, contentData.shareLink))
                    // The video comes from the stored list entry, not the response: its path
                    // becomes a single mp4 Url, its ids and thumbnails fill the video item, and
                    // the leading constructor fields are empty strings.
                    if (currentItem.videoPath.isNotEmpty()) {
                        val imgUrl = IpConfigIns.getConfig()?.odnImageHost!!
                        val mp4Url = listOf(OntvVideoList.VideoList.ItemList.Video.Url(currentItem.videoPath, "mp4 for ipad"))
                        val subItem = OntvVideoList.VideoList.ItemList.Video("","", "", "",
                            "", currentItem.videoId, currentItem.title, currentItem.videoThumbnail, currentItem.smallThumbnail, mp4Url)
                        subItem.shareLink = contentData.shareLink
                        super.items.add(ContentVideo(imgUrl, subItem))
                        super.hasVideo = true
                    }
                    // Each photo gets its own row carrying its index and the whole list; three
                    // photos give rows 0, 1 and 2 sharing one list, so a tap can open the pager at
                    // that photo.
                    if (contentData.photoList.isNotEmpty() && contentData.photoList.size > 0) {
                        for (i in 0 until contentData.photoList.size) {
                            super.items.add(OdnContentThumbnail(i, contentData.photoList))
                        }
                        super.hasPhoto = true
                    }
                    if (contentData.paragraphes.isNotEmpty() && contentData.paragraphes.size > 0) {
                        for (i in 0 until contentData.paragraphes.size) {
                            super.items.add(OdnContentDetail(contentData.paragraphes[i].pARAGRAPHTITLE,
                                contentData.paragraphes[i].pARAGRAPHCONTENT))
                        }
                    }
                }
            }
        }, {
            // A parse failure or any other error shows just the title.
            showTitleAndEmptyContent()
        })
    }

    private fun initView() {
        // Pull-to-refresh is turned off, but the spinner is shown from the start while the content
        // loads.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        super.adapter?.register(ContentHeader::class.java, OdnContentHeaderProvider(this))
        // A thumbnail tap serializes the photo list to JSON and opens the big-thumbnail pager at
        // the tapped index, with a domain of odnHost followed by "odntsn".
        super.adapter?.register(OdnContentThumbnail::class.java,
                OdnContentThumbnailProvider { i, photoList ->
                    val imgList = Gson().toJson(photoList.toTypedArray())
                    val intent = Intent(context, ContentBigThumbnailPagerActivity::class.java)
                    intent.putExtra("position", i)
                    intent.putExtra("photoList", imgList)
                    intent.putExtra("domain", "${IpConfigIns.getConfig()?.odnHost}odntsn")
                    startActivity(intent)
                })

        // Pressing play creates a fresh ContentVideoFragment with the item string as "vItem",
        // attaches the shared share listener and puts it into the row's player frame, replacing
        // whatever was there.
        super.adapter?.register(ContentVideo::class.java,
                ContentVideoProvider(activity!!) { playerFrame, item ->
                    super.contentVideoFragment = ContentVideoFragment()
                    val bundle = Bundle()
                    bundle.putString("vItem", item)
                    super.contentVideoFragment!!.arguments = bundle
                    super.contentVideoFragment?.setPlayerShareOnClickListener(super.playerShareOnClickListener)

                    fragmentManager!!.beginTransaction().replace(playerFrame.id, super.contentVideoFragment!!).commit()
                })
        super.adapter?.register(OdnContentDetail::class.java, OdnContentDetailProvider())
    }

    override fun onDataReadAndFocus() {
        // Both conditions are needed, so analytics and ads wait until the page is showing and the
        // download has ended, whether it succeeded or failed.
        if (isVisibleToUser && isFinished) {
            contentData?.apply {
                DimManager.getInstance().articleIdToSet = this.articleId

                // Throws if the landing tag has no urchin for "open_content".
                val urchinData = SiteMapIns.findUrchinByAction(super.landingData, "open_content")!!
                AnalyticsHelper.sendUrchinWithNews(urchinData, this.articleId, this.title)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, super.landingData, "open_content", this.articleId)
            }

            setBottomBarStatus()

            // The adsIsLoaded flag keeps the three ad loads from repeating on later focus events.
            if (!super.adsIsLoaded) {
                loadContentLrec()
                loadBottomBanner()
                loadTopBanner()
            }
        }
    }

    override val topBannerZoneId get() = BasicConfigIns.getConfig()!!.remoteSetting.adConfig.adZone.newContentTopBanner

    override val bottomBannerZoneId get() = BasicConfigIns.getConfig()!!.remoteSetting.adConfig.adZone.newContentBottomBanner

    /**
     * On failure the page shows only a header with an empty share link, and only if a stored entry
     * was picked; it still marks loading finished so focus handling can proceed.
     */
    override fun showTitleAndEmptyContent() {
        if (_currentItem != null)
            super.items.add(ContentHeader(_currentItem!!.pubDate, "", _currentItem!!.title, ""))
        this.isFinished = true
        super.onDataComplete()
    }

    override val articleId: String get() {
        return contentData?.articleId ?: ""
    }

    override val articleTitle: String get() {
        return contentData?.title ?: ""
    }
}
