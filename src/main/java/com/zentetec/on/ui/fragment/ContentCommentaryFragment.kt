/*
 * Shows one commentary article as a list of typed rows: a header, an optional video player, photo
 * thumbnails, body paragraphs and a related-commentary block. On view creation it reads its
 * arguments and picks the article record from a JSON argument or the local ObjectBox store. It
 * then asks for the day's finance video list before requesting the article body, so any matching
 * video is known when the rows are built. A finished or failed content load sets isFinished and
 * calls onDataComplete, and onDataReadAndFocus acts only once the page is both visible and
 * finished.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.ContentBigThumbnailPagerActivity
import com.zentetec.on.activity.ContentRelatedCommentaryPagerActivity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.data.gson.NewsVideoList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentCommentaryHeaderProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentDetailProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentRelatedCommListProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentThumbnailProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.ContentVideoProvider
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentCommentaryHeader
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentDetail
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommItem
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommList
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentThumbnail
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentVideo
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.NewsHelper
import io.objectbox.Box

class ContentCommentaryFragment: BaseContentListFragment() {

    /**
     * isMain and isRelated together choose where downloadContentData reads the article: related
     * wins, then main, and when both are false the ObjectBox store is used.
     */
    private var isMain: Boolean = true
    private var isRelated: Boolean = false
    /**
     * First video of the matching entry in the finance video list; it stays null when no entry
     * shares the article's id, and then no video row is added.
     */
    private var videoData: NewsVideoList.VideoData? = null
    private var commentaryData: CommentaryList? = null
    /**
     * Index into the array or stored list that holds the article; for example 2 selects the third
     * CommentaryList.
     */
    private var currentPos: Int = 0
    /**
     * Initialised only when both flags are false, which is the only case in which
     * downloadContentData reads it.
     */
    private lateinit var commentaryBox: Box<CommentaryList>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(
            getString(R.string.landingParm)
        ) as SiteMapConfig.Overview.Tag
        currentPos = arguments!!.getInt("position")
        isMain = arguments!!.getBoolean("isMain")
        isRelated = arguments!!.getBoolean("isRelated")
        if(!isRelated && !isMain){
            commentaryBox = App.instance.boxStore.boxFor(
                CommentaryList::class.java)
        }

        // initView runs first so every row type is registered with the adapter before any callback
        // adds items.
        initView()
        downloadContentData()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    /**
     * Pull-to-refresh is disabled while the spinner is shown, so the initial load is visible but
     * the user cannot start another one.
     */
    private fun initView(){
        (requireView().findViewById(R.id.swipeLayout) as SwipeRefreshLayout).isEnabled = false
        (requireView().findViewById(R.id.swipeLayout) as SwipeRefreshLayout).isRefreshing = true

        adapter?.register(
            ContentCommentaryHeader::class.java,
            ContentCommentaryHeaderProvider(this)
        )
        adapter?.register(ContentThumbnail::class.java,
            ContentThumbnailProvider(
                { position, photoList ->
                    val json: String = Gson().toJson(photoList.toTypedArray())
                    // The whole photo list goes to the pager as a JSON array, together with the
                    // position the provider reports and the configured image host.
                    val intent = Intent(context, ContentBigThumbnailPagerActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("photoList", json)
                    intent.putExtra("domain", IpConfigIns.config?.money18Host)
                    startActivity(intent)
                })
        )
        adapter?.register(
            ContentVideo::class.java,
            ContentVideoProvider(
                activity!!,
                { playerFrame, vItemString ->
                    try{
                        // A new ContentVideoFragment replaces whatever is in the player frame each
                        // time the provider calls back. Exceptions from building or committing it
                        // are printed and swallowed, so a failed player does not crash the list.
                        contentVideoFragment = ContentVideoFragment()
                        val bundle = Bundle()
                        bundle.putString("vItem", vItemString)
                        contentVideoFragment!!.arguments = bundle
                        contentVideoFragment?.setPlayerShareOnClickListener(playerShareOnClickListener)
                        fragmentManager!!.beginTransaction().replace(playerFrame.id, contentVideoFragment!!).commit()
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                })
        )
        adapter?.register(ContentDetail::class.java, ContentDetailProvider())
        adapter?.register(ContentRelatedCommList::class.java, ContentRelatedCommListProvider())
    }

    private fun downloadContentData(){
        // isFinished is reset first, so onDataReadAndFocus skips analytics and ads until a load
        // path sets it again.
        isFinished = false
        commentaryData = if(!isRelated){
            if(isMain){
                Gson().fromJson(
                    arguments!!.getString("jsonString"),
                    Array<CommentaryList>::class.java
                )[currentPos]
            }else{
                // Reads every stored CommentaryList in query order and takes the one at
                // currentPos.
                commentaryBox.query().build().find()[currentPos]
            }
        } else {
            // For a related article the argument holds a single object, not an array, so no index
            // is used.
            Gson().fromJson(
                arguments!!.getString("jsonString"),
                CommentaryList::class.java
            )
        }

        // The video lookup always runs before the content request, which is started from its
        // callbacks.
        loadArticleAllVideo()
    }

    /**
     * Requests the article body for the date folder derived from pubDate and for the articleId.
     * The second callback rebuilds the rows, the first marks loading finished, and the third falls
     * back to a title-only page.
     */
    private fun loadContentData(){
        apiManager.getNewsContentData(
            CusDate().getDateFolder(commentaryData!!.pubDate),
            commentaryData!!.articleId,
            {
                isFinished = true
                onDataComplete()
            }, {
                // Clearing first means a repeated delivery rebuilds the rows instead of appending
                // a second copy.
                items.clear()
                // Share link used by both the header and the video row, built from the configured
                // host, the fixed path "hk/bkn" and the article's link.
                val commentaryUrl = IpConfigIns.config?.m18CommentaryNewsContentHost + "hk/bkn" + it.link
                items.add(ContentCommentaryHeader(
                    it.pubDate,
                    it.editTime!!,
                    it.title,
                    it.authorname,
                    it.commentaryTitle,
                    it.authortitle,
                    commentaryUrl.toString()
                )
                )

                if(videoData != null){
                    // The helper runs before video_ipad and video_thumbnail_1 are read from
                    // commentaryData; the video row then uses them as its single mp4 URL and as
                    // both thumbnails.
                    NewsHelper.processVideoIpadAndThumbnail(commentaryData!!, videoData!!)
                    val viewVideoList = listOf(
                        OntvVideoList.VideoList.ItemList.Video.Url(commentaryData!!.video_ipad!!, "mp4 for ipad")
                    )
                    items.add(
                        ContentVideo(IpConfigIns.config?.videoXmlHost!!, OntvVideoList.VideoList.ItemList.Video(
                            videoData!!.vCreateTime, "", "", "", "",
                            commentaryData!!.vId, videoData!!.videoTitle,
                            commentaryData!!.video_thumbnail_1!!, commentaryData!!.video_thumbnail_1!!,
                            viewVideoList).apply { shareLink = commentaryUrl.toString() })
                    )
                    // hasVideo and hasPhoto are base-class flags recording which row types this
                    // page contains.
                    hasVideo = true
                }

                if(it.photo != null && it.photo!!.isNotEmpty()) {
                    // One thumbnail row per photo, each holding its index and the full list; with
                    // three photos the rows are (0, list), (1, list) and (2, list).
                    for (i in 0 until it.photo!!.size){
                        items.add(
                            ContentThumbnail(
                                i,
                                it.photo!!
                            )
                        )
                    }
                    hasPhoto = true
                }

                // The body text is split by the base class, and each piece becomes its own detail
                // row.
                splitContentDetailString(it.content).forEach { content ->
                    items.add(
                        ContentDetail(
                            content
                        )
                    )
                }

                // The related-commentary row starts with an empty item list and carries the author
                // name and article id.
                items.add(
                    ContentRelatedCommList(
                        arrayListOf<ContentRelatedCommItem>(),
                        it.authorname,
                        it.articleId
                    )
                )
            }, {
                // On a parse failure or any other error, a header is still built from the
                // list-level fields, so the page still completes.
                showTitleAndEmptyContent()
            }
        )
    }

    /**
     * Fetches the finance video list for the article's date folder. The middle callback stores the
     * first video of the first entry whose articleId matches. Both other callbacks start
     * loadContentData, so the content request follows whichever of those two paths the call takes.
     */
    private fun loadArticleAllVideo(){
        apiManager.getNewsVideoList(
            CusDate().getDateFolder(commentaryData!!.pubDate),
            "finance",
            {
                loadContentData()
            }, {
                if(it.any { vList -> commentaryData!!.articleId == vList.articleId })
                    videoData = it.first { vList -> commentaryData!!.articleId == vList.articleId }.videoData[0]
            }, {
                loadContentData()
            })
    }

    /**
     * Runs analytics, the bottom bar update and ads only when the page is visible and a load path
     * has set isFinished; otherwise it does nothing.
     */
    override fun onDataReadAndFocus() {
        if (isVisibleToUser && isFinished) {
            if (commentaryData != null) {
                DimManager.instance.articleIdToSet = commentaryData!!.articleId
                // The hosting activity decides the action name: an article opened from the related
                // pager is reported as "related_commentary", and any other as "open_content".
                val actionType =
                    if(activity is ContentRelatedCommentaryPagerActivity)
                        "related_commentary"
                    else
                        "open_content"
                AnalyticsHelper.sendUrchinWithNews(SiteMapIns.findUrchinByAction(landingData, actionType)!!, commentaryData!!.articleId, commentaryData!!.title)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, actionType, commentaryData!!.articleId)
            }

            setBottomBarStatus()

            // The three ad requests are made only while adsIsLoaded is false.
            if (!adsIsLoaded) {
                loadContentLrec()
                loadTopBanner()
                loadBottomBanner()
            }
        }
    }

    /**
     * Banner zone ids come from the remote ad config, so BasicConfigIns.config must be loaded
     * before these are read.
     */
    override val topBannerZoneId: String get() {
        return BasicConfigIns.config!!.remoteSetting.adConfig.adZone.newContentTopBanner
    }
    override val bottomBannerZoneId: String get() {
        return BasicConfigIns.config!!.remoteSetting.adConfig.adZone.newContentBottomBanner
    }

    /**
     * Fallback page: a header built from the list record, with empty edit time and share link,
     * empty strings for missing commentary and author titles, and no body rows. It does not clear
     * items.
     */
    override fun showTitleAndEmptyContent() {
        if(commentaryData != null) {
            items.add(ContentCommentaryHeader(
                commentaryData!!.pubDate,
                "",
                commentaryData!!.title,
                commentaryData!!.authorname,
                commentaryData!!.commentaryTitle ?: "",
                commentaryData!!.authorTitle ?: "",
                ""
            ))
        }
        // Loading counts as finished even without a body, so the page still completes and
        // onDataReadAndFocus can run.
        isFinished = true
        onDataComplete()
    }

    /**
     * Both getters return an empty string while commentaryData is null.
     */
    override val articleId: String get() {
        return commentaryData?.articleId ?: ""
    }
    override val articleTitle: String get() {
        return commentaryData?.title ?: ""
    }
}
