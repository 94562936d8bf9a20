package com.zentetec.on.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.ContentBigThumbnailPagerActivity
import com.zentetec.on.adController.transpage.TPInventory
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.ContentData
import com.zentetec.on.data.gson.ContentJsonParseException
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.PushShortJs
import com.zentetec.on.data.gson.Video360MappingData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.Content360Provider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentDetailProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentHeaderProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentThumbnailProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentVideoProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.Content360Data
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentDetail
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentHeader
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentThumbnail
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentVideo
import com.zentetec.on.utilities.DimManager

import io.objectbox.Box

class ContentListFragment : BaseContentListFragment() {

    /**
     * Article body from the content request; stays null until a `next` callback sets it, and every
     * later step checks it or reads it with `!!`.
     */
    private var contentData: ContentData? = null
    /**
     * List entry picked by `currentPos`; only set on the non-push path, so it stays null for push
     * articles.
     */
    private var currentItem: NewsList? = null
    /**
     * Initialised only when `isMain` is false, and only then read by `downloadContentData`.
     */
    private lateinit var newsBox: Box<NewsList>
    private var currentPos: Int = 0
    private var isMain = true
    private var isStockNews = false
    /**
     * 360-video mappings for the article's date folder; stays null if that request fails.
     */
    private var video360List: ArrayList<Video360MappingData>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to the site-map tag with ID 201 when no landing tag was passed in the
        // arguments.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm))
            as SiteMapConfig.Overview.Tag? ?: SiteMapIns.findTagByID(201)!!

        // Adapter providers are registered before any loading starts, so items added by the
        // callbacks always have a provider.
        initView()

        val type = arguments!!.getString("type")
        // A missing `type` is handled the same as "push": the article is fetched by `pid` instead
        // of being taken from a list.
        if (type == null || type == "push") {
            isPush = true
            val pid = arguments!!.getString("pid", "")
            getPushShortJs(pid)
        } else {
            currentPos = arguments!!.getInt("position")
            isMain = arguments!!.getBoolean("isMain")
            isStockNews = arguments!!.getBoolean("stock_news")
            // Main-list articles come from the `jsonString` argument, while other lists are read
            // back from the ObjectBox store.
            if (!isMain) {
                newsBox = App.instance.boxStore.boxFor(NewsList::class.java)
            }
            downloadContentData()
        }
        // `context` is cast to `Activity`, so this needs the fragment to be attached to an
        // activity.
        if (isPush) {
            TPInventory.getInstance(context as Activity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        topBannerController?.release()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    /**
     * Push loading has two requests. This one gets the short JS record, whose `js` link and
     * modified time then drive `getPushContent`. `next` stores the value and `complete` reads it
     * with `!!`.
     */
    private fun getPushShortJs(pid: String) {
        var shortJs: PushShortJs? = null
        apiManager.getPushShortJs(pid,
            complete = {
                val js = shortJs!!.js!!
                val modTime = shortJs!!.modifiedDatetime!!
                getPushContent(js, modTime)
            },
            next = { shortJs = it },
            error = { showTemplate() },     // 拿不到or解析錯誤 都無法顯示 顯示template
        )
    }

    private fun getPushContent(link: String, modTime: String) {
        // The link is trimmed before use. On completion it goes on to the 360 mapping without
        // checking `contentData`, unlike `downloadContentData`.
        apiManager.getPushContentData(link.trim(), modTime,
            complete = { getVideo360Mapping() },
            next = { contentData = it },
            error = { showTemplate() },    // 不論是否為json解析錯誤、文章下架都顯示template
        )
    }

    private fun initView() {
        // Pull-to-refresh is turned off, but the refreshing spinner is shown while the article
        // loads.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true

        adapter?.register(ContentHeader::class.java, ContentHeaderProvider(this))
        adapter?.register(ContentThumbnail::class.java, ContentThumbnailProvider { position, photoList ->
            val photoListJson = Gson().toJson(photoList.toTypedArray())
            val intent = Intent(context, ContentBigThumbnailPagerActivity::class.java).apply {
                putExtra("position", position)
                putExtra("photoList", photoListJson)
                putExtra("domain", IpConfigIns.config?.newsPhotoHost)
            }
            startActivity(intent)
        })
        // Each video row builds a new `ContentVideoFragment` and puts it in the row's frame
        // container. It is also kept in `contentVideoFragment` so the base class can reach it. Any
        // failure in the transaction is only printed.
        adapter?.register(ContentVideo::class.java, ContentVideoProvider(activity!!) { frame, vItem ->
            try {
                val arguments = Bundle()
                arguments.putString("vItem", vItem)
                contentVideoFragment = ContentVideoFragment().apply {
                    setArguments(arguments)
                    setPlayerShareOnClickListener(this@ContentListFragment.playerShareOnClickListener)
                }
                fragmentManager!!.beginTransaction()
                    .replace(frame.id, contentVideoFragment!!)
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        adapter?.register(ContentDetail::class.java, ContentDetailProvider())
        adapter?.register(Content360Data::class.java, Content360Provider {})
    }

    private fun downloadContentData() {
        // Marks the article as not ready, so `onDataReadAndFocus` sends no analytics and loads no
        // ads until `addContentDataToItems` finishes.
        isFinished = false
        view!!.findViewById<RecyclerView>(R.id.rList).scrollToPosition(0)

        currentItem = if (isMain) {
            // The whole list is parsed again from the argument each time, and the entry at
            // `currentPos` is taken.
            val jsonArray = Gson().fromJson(arguments!!.getString("jsonString"), Array<NewsList>::class.java)
            jsonArray[currentPos]
        } else {
            val newsList = newsBox.query().build().find()
            // If the position is past the stored list, this returns before any request is made and
            // before `onDataComplete`.
            if (newsList.size <= currentPos) return
            newsList[currentPos]
        }

        // The API path uses a date folder built from the list item's publish date.
        val date = CusDate().getDateFolder(currentItem!!.pubDate)
        apiManager.getNewsContentData(date, currentItem!!.articleId,
            complete = { if (contentData != null) getVideo360Mapping() },
            next = { contentData = it },
            error = {
                if (it is ContentJsonParseException) {
                    showTitleAndEmptyContent()
                } else {
                    showTemplate()
                }
            }
        )
    }

    private fun getVideo360Mapping() {
        val date = CusDate().getDateFolder(contentData!!.pubDate)
        apiManager.getVideo360Mapping(date,
            complete = { addContentDataToItems() },
            next = { video360List = it },
            error = { addContentDataToItems() },
        )
    }

    private fun addContentDataToItems() {
        // Items are rebuilt from scratch in a fixed order: header, 360 video, main video, photos,
        // then body text.
        items.clear()
        if (contentData != null) {
            // The share link is the configured share host plus the article's relative link. It is
            // reused for both video branches.
            val link = "${IpConfigIns.config?.newsShareHost}${contentData!!.link}"
            if (contentData!!.editTime.isNotEmpty()) {
                items.add(ContentHeader(contentData!!.pubDate, contentData!!.editTime!!, contentData!!.title, link))
            } else {
                items.add(ContentHeader(contentData!!.pubDate, "", contentData!!.title, link))
            }

            video360List?.let{
                // Uses the first mapping whose `articleId` equals this article's ID. If several
                // match, the rest are ignored.
                if (it.isNotEmpty() && it.any {video360Data -> video360Data .articleId == contentData!!.articleId }) {
                    val file360uuid = it.first { video360Data -> video360Data.articleId == contentData!!.articleId}.file360uuid
                    items.add(Content360Data(file360uuid))
                    has360Video = true
                }
            }

            // The list item's iPad video wins over the article's own `vid`. Push articles have no
            // `currentItem`, so they always use the second branch.
            if (currentItem != null && currentItem!!.video_ipad!!.isNotEmpty()) {
                items.add(
                    ContentVideo(
                        IpConfigIns.config?.videoThumbnailHost!!,
                        OntvVideoList.VideoList.ItemList.Video(
                            contentData!!.vcreateTime,
                            "",
                            "",
                            "",
                            "",
                            currentItem!!.vId,
                            currentItem!!.title,
                            getModifyVideoThumbnailPath(currentItem!!.video_thumbnail_1!!),
                            getModifyVideoThumbnailPath(currentItem!!.video_thumbnail_1!!),
                            listOf<OntvVideoList.VideoList.ItemList.Video.Url>(
                                OntvVideoList.VideoList.ItemList.Video.Url(
                                    currentItem!!.video_ipad!!,
                                    "mp4 for ipad"
                                )
                            )
                        ).apply {
                            shareLink = link
                        }
                    )
                )
                hasVideo = true
            }
            else if (contentData!!.vid.isNotEmpty()) {
                items.add(
                    ContentVideo(
                        IpConfigIns.config?.videoThumbnailHost!!,
                        OntvVideoList.VideoList.ItemList.Video(
                            contentData!!.vcreateTime,
                            "",
                            "",
                            "",
                            "",
                            contentData!!.vid,
                            contentData!!.title,
                            getModifyVideoThumbnailPath(contentData!!.video_thumbnail),
                            getModifyVideoThumbnailPath(contentData!!.video_thumbnail),
                            listOf<OntvVideoList.VideoList.ItemList.Video.Url>(
                                OntvVideoList.VideoList.ItemList.Video.Url(
                                    contentData!!.video_ipad,
                                    "mp4 for ipad"
                                )
                            )
                        ).apply {
                            this.shareLink = link
                        }
                    )
                )
                hasVideo = true
            }

            if (contentData!!.photo.size > 0) {
                // One `ContentThumbnail` row is added per photo. Each row holds its index plus the
                // full list, which the click handler passes on.
                for (i in 0 until contentData!!.photo.size) {
                    items.add(ContentThumbnail(i, contentData!!.photo))
                }
                hasPhoto = true
            }

            val contentDetailPrefix = contentData!!.contentPrefix
            val contentDetailPostfix = contentData!!.content
            // A non-empty prefix is joined to the body with a single space. For example, prefix
            // "A" and content "B" give "A B".
            val contentDetail = if (contentDetailPrefix.isNotEmpty()) {
                "${contentDetailPrefix} ${contentDetailPostfix}"
            } else {
                contentDetailPostfix
            }
            splitContentDetailString(contentDetail).forEach { items.add(ContentDetail(it)) }

            // Set only when article data exists. `onDataComplete` below runs either way, so an
            // empty list is still finished off.
            isFinished = true
        }
        onDataComplete()
    }

    // Builds the big-thumbnail path from the first six-digit folder and the file name of the given path
    private fun getModifyVideoThumbnailPath(video_thumbnail: String): String {
        val splitStringList = video_thumbnail.split("/")
        var dateString = ""
        for (splitString in splitStringList) {
            val regex = Regex("\\d{6}")
            // `matches` needs the whole segment to be six digits. For example, "2020012" or
            // "v123456" are skipped.
            if (regex.matches(splitString)) {
                dateString = splitString
                break
            }
        }

        // Example: "video/123456/clip.jpg" gives "/tv/xml/Thumbnail/123456/bigthumbnail/clip.jpg".
        // With no six-digit segment, the folder part is empty, which leaves "//" in the path.
        return "/tv/xml/Thumbnail/${dateString}/bigthumbnail/${if(splitStringList.size > 0) splitStringList.get(splitStringList.lastIndex) else ""}"
    }

    override fun onDataReadAndFocus() {
        // Runs only once the fragment is both visible and fully built. Either condition alone does
        // nothing.
        if (isVisibleToUser && isFinished) {
            if (contentData != null) {
                // The article ID is recorded here even if no analytics branch below applies.
                DimManager.instance.articleIdToSet = contentData!!.articleId
                when {
                    // `isPushTemplate` is checked before `isPush`, so template pushes report the
                    // `content` argument as title with an empty article ID.
                    isPushTemplate -> {
                        val title = if (arguments != null) arguments!!.getString("content", "")
                        else ""
                        AnalyticsHelper.sendUrchinWithNews(
                            SiteMapIns.findUrchinByAction(101, "push")!!, "", title
                        )
                        AnalyticsHelper.sendFirebaseLogEvent(
                            context!!, 101, "push", title
                        )
                    }
                    isPush -> {
                        AnalyticsHelper.sendUrchinWithNews(
                            SiteMapIns.findUrchinByAction(101, "push")!!,
                            contentData!!.articleId, contentData!!.title
                        )
                        AnalyticsHelper.sendFirebaseLogEvent(
                            context!!, 101, "push", contentData!!.articleId
                        )
                    }
                    else -> {
                        AnalyticsHelper.sendUrchinWithNews(
                            SiteMapIns.findUrchinByAction(landingData, "open_content")!!,
                            contentData!!.articleId, contentData!!.title
                        )
                        AnalyticsHelper.sendFirebaseLogEvent(
                            context!!, landingData, "open_content", contentData!!.articleId
                        )
                    }
                }
            }
            setBottomBarStatus()

            // Ads are requested only while `adsIsLoaded` is false, so repeated focus events do not
            // load them again.
            if (!adsIsLoaded) {
                loadContentLrec()
                loadTopBanner()
                loadBottomBanner()
            }
        }
    }

    override fun loadTopBanner() {
        // A fragment that is not visible skips banner loading. The banner is requested later, when
        // `onDataReadAndFocus` runs after it becomes visible.
        if (!isVisibleToUser) return
        super.loadTopBanner()
    }

    override fun loadBottomBanner() {
        if (!isVisibleToUser) return
        super.loadBottomBanner()
    }

    override val topBannerZoneId: String get() {
        val config = BasicConfigIns.config!!
        // Push articles and list articles use different top-banner ad zones from the remote
        // config.
        return if (isPush) {
            config.remoteSetting.adConfig.adZone.pushTopBanner
        } else {
            config.remoteSetting.adConfig.adZone.newContentTopBanner
        }
    }

    override val bottomBannerZoneId: String get() {
        val config = BasicConfigIns.config!!
        // The same push-or-list split as the top banner, applied to the bottom zone.
        return if (isPush) {
            config.remoteSetting.adConfig.adZone.pushBottomBanner
        } else {
            config.remoteSetting.adConfig.adZone.newContentBottomBanner
        }
    }

    override fun showTitleAndEmptyContent() {
        // Items are not cleared here. For push articles `currentItem` is null, so only
        // `onDataComplete` runs and the list stays empty.
        if (currentItem != null) {
            items.add(ContentHeader(currentItem!!.pubDate, currentItem!!.editTime, currentItem!!.title, ""))
        }
        onDataComplete()
    }

    override val articleId: String get() {
        // Empty until the article has loaded.
        return contentData?.articleId ?: ""
    }

    override val articleTitle: String get() {
        return contentData?.title ?: ""
    }
}
