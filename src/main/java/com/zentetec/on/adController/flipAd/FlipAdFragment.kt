/*
 * Shows a flip ad as one fragment page. When the page becomes visible, it hides the activity's
 * text-size buttons and ad areas and loads the ad through FlipAdController. When the page is
 * hidden, it shows interstitialContainer again, releases the controller and cancels the timeout.
 * Each load starts a 2000 ms timeout that calls toNextPage unless the controller reports a
 * response first.
 */
package com.zentetec.on.adController.flipAd

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.zentetec.on.R
import com.zentetec.on.adController.banner.BannerController
import com.zentetec.on.data.config.SiteMapIns

class FlipAdFragment : Fragment(), FlipAdController.OpxHasResponseListener {

    private var rootView: ViewGroup? = null
    private var flipAdContainer: ViewGroup? = null
    /**
     * Stored so init can load ads if the page was already visible before its views existed.
     */
    private var isVisibleToUser: Boolean = false
    private var flipAdPageObserver: FlipAdPageObserver? = null

    private var flipAdController: FlipAdController? = null
    private var handler: Handler? = null
    private var nextPageRunnable: Runnable? = null
    /**
     * Set when a load starts and cleared when the page is hidden, so repeated visible hints do not
     * reload.
     */
    private var adIsLoaded = false

    private var topBannerController: BannerController? = null
    private var topBannerLayer: ViewGroup? = null
    private var botmBannerController: BannerController? = null
    private var botmBannerLayer: ViewGroup? = null

    // region [ Life cycle ]

    override fun setUserVisibleHint(_isVisibleToUser: Boolean) {
        super.setUserVisibleHint(_isVisibleToUser)
        this.isVisibleToUser = _isVisibleToUser
        if(_isVisibleToUser) {
            updateToolbar()

            setActivityLayoutsVisible(false)
            if(!adIsLoaded) {
                adIsLoaded = true
                loadAds()
            }
        } else {
            setActivityLayoutsVisible(true)

            adIsLoaded = false
            // Hiding the page tears down the current ad, and the next visible hint loads again.
            this.flipAdController?.let{ it.release() }
            clearTimeout()
        }
    }

    /*****************************
     * FlipAdController
     *****************************/

    override fun opxHasResponse() {
        // A response arrived in time, so the skip-to-next-page timeout is cancelled.
        clearTimeout()
    }
    /**
     * end - FlipAdController
     */

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_flip_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        this.flipAdController?.let{ it.release() }
        this.topBannerController?.let{ it.release() }
        this.botmBannerController?.let{ it.release() }
        clearTimeout()
    }

    override fun onResume() {
        super.onResume()
        // Lets the controller reload after the activity returns, if it needs to.
        this.flipAdController?.let{ it.resume() }
    }

    // endregion [ Life cycle ]

    // region [ Private functions ]

    private fun init() {
        // The cast throws if the host activity does not implement FlipAdPageObserver.
        this.flipAdPageObserver = getActivity() as FlipAdPageObserver
        this.handler = Handler()
        this.nextPageRunnable = Runnable {
            // Go to the next page when the flip ad times out
            flipAdPageObserver?.let { it.toNextPage() }
        }
        this.rootView = view?.findViewById<ViewGroup>(R.id.rootView)
        this.flipAdContainer = view?.findViewById<ViewGroup>(R.id.flipAdContainer)

        topBannerLayer = getActivity()?.findViewById<ViewGroup>(R.id.adBannerContainer)
        botmBannerLayer = getActivity()?.findViewById<ViewGroup>(R.id.interstitialContainer)

        // The !! throws if fragment_flip_ad has no flipAdContainer.
        this.flipAdController = FlipAdController(flipAdContainer!!, flipAdPageObserver!!, this)

        topBannerController = BannerController(getActivity() as Context, botmBannerLayer!! as FrameLayout, true)
        botmBannerController = BannerController(getActivity() as Context, botmBannerLayer!! as FrameLayout, false)


        // Handles a visible hint that arrived earlier. If that hint already started a load,
        // adIsLoaded prevents a second one.
        if(isVisibleToUser) {
            if(!adIsLoaded) {
                adIsLoaded = true
                loadAds()
            }
        }
    }

    private fun updateToolbar() {
       getActivity()!!.run{
           // The !! throws if the activity is gone or lacks this view.
           findViewById<ConstraintLayout>(R.id.textSizeBtnContainer)!!.visibility = View.GONE
       }
    }

    /**
     * Only interstitialContainer is toggled here; exceptions are printed and ignored.
     */
    private fun setActivityLayoutsVisible(isVisible: Boolean) {
        try {
            if(null!=getActivity()) {
                val bottomLayer = getActivity()?.findViewById<FrameLayout>(R.id.interstitialContainer)
                if(isVisible) {
                    bottomLayer?.let { it.visibility = View.VISIBLE }
                } else
                    bottomLayer?.let { it.visibility = View.GONE }

            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun startTimeout() {
        // Clearing first keeps at most one pending skip, so a reload restarts the full 2000 ms
        // wait.
        clearTimeout()

        handler?.let { it.postDelayed(nextPageRunnable!!,2000) }
    }

    /**
     * Does nothing before init, while handler or the runnable is still null.
     */
    private fun clearTimeout() {
        if(null!=handler) {
            if (null != nextPageRunnable && null != handler) {
                handler?.let { it.removeCallbacks(nextPageRunnable!!) }
            }
        }
    }

    private fun loadAds() {
        // Posting defers the loads to a later turn of this thread's looper, and any exception they
        // throw is swallowed.
        Handler().post {
            try {
                loadFlipAd()

                loadTopBanner()
                loadBottomBanner()

            } catch (exception: Exception) { }

        }
    }


    private fun loadFlipAd() {
        // Old content is cleared and the timeout started before the request, so a slow or empty
        // response still skips the page.
        this.flipAdController?.let { it.cleanWebViewWithoutDestroy() }
        startTimeout()

        // Falls back to an empty zone when the site-map tag or its flip-ad zone is missing or
        // blank.
        val flipAdTag = SiteMapIns.findTagByID(201)
        val opxId = if (flipAdTag != null) {
            if (flipAdTag.adZone?.flipAd.isNullOrBlank()) "" else flipAdTag.adZone?.flipAd!!
        } else ""
        this.flipAdController?.startLoadOpx(opxId,"")

    }

    private fun loadTopBanner() {
        // Only cleans and releases the top banner controller, without loading anything new.
        this.topBannerController?.let { it.cleanWebViewWithoutDestroy() }
        this.topBannerController?.let { it.release() }

        // 隱藏主畫面的廣告區
        getActivity()!!.run{
            val bottomLayer = findViewById<FrameLayout>(R.id.interstitialContainer)
            bottomLayer?.let { it.visibility = View.GONE }
        }
    }

    private fun loadBottomBanner() {
        // Same as loadTopBanner, but it hides adBannerContainer.
        this.botmBannerController?.let { it.cleanWebViewWithoutDestroy() }
        this.botmBannerController?.let { it.release() }

        // 隱藏主畫面的廣告區
        getActivity()!!.run{
            val bottomLayer = findViewById<FrameLayout>(R.id.adBannerContainer)
            bottomLayer?.let { it.visibility = View.GONE }
        }
    }


    // endregion [ Private functions ]

}
