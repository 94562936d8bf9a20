/*
 * Keeps a per-activity stock of preloaded interstitial ads from up to three SDKs and shows them
 * first-in first-out. Load requests are wrapped as tasks in loadingQueue and run one at a time by
 * queueing(). Each SDK's load callback, on success or failure, clears queueingLock and calls
 * queueing() again so the next task starts. Loaded ads go into loadedQueue, capped at
 * maxAdQueueSize. showAd() shows the oldest loaded ad, keeps the caller's callback for the close
 * event, and requests a replacement a second later, while open state is shared through
 * OpxTranspageController's transpageOpened and transpageWillBack flags.
 */
package com.zentetec.on.adControllerWithKotlin.transpage

import android.app.Activity
import android.os.Handler

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.log.CLog
import com.smaato.sdk.interstitial.EventListener
import com.smaato.sdk.interstitial.Interstitial
import com.smaato.sdk.interstitial.InterstitialError
import com.smaato.sdk.interstitial.InterstitialRequestError
import com.vpon.ads.VponAdListener
import com.vpon.ads.VponAdRequest
import com.vpon.ads.VponInterstitialAd

/**
 * Obtained through getInstance; constructing one immediately starts loading ads according to the
 * remote config.
 */
class TranspageInventory(private val activity: Activity) {

    /**
     * The no-argument Handler binds to the creating thread's Looper; it is used only to delay the
     * replacement fetch in showAd.
     */
    private val handler = Handler()
    /**
     * Pending load tasks in FIFO order; a task is removed just before it runs, so this list never
     * holds the load in flight.
     */
    private val loadingQueue = ArrayList<Runnable>()
    /**
     * Ready ads of mixed SDK types, held as Any and dispatched by type in displayAdItem; index 0
     * is the oldest and is shown first.
     */
    private val loadedQueue = ArrayList<Any>()

    private var initAdCount = 1
    private var maxAdQueueSize = 10
    /**
     * True while one load is in flight; set by queueing() and cleared only by the SDK load
     * callbacks.
     */
    private var queueingLock = false
    /**
     * Callback of the most recent showAd call; any engine's close event invokes it with true, so
     * an ad closed after a later showAd reports to the later caller.
     */
    private var displayCallback : ((Boolean) -> Unit)? = null


    private var defAdEngineString = "admob"


    // Shared Smaato listener, registered on the App so it is created only once
    private val smaatoEventListener : EventListener by lazy {
        App.instance.smaatoInterstitialEventListener = object : EventListener{
            override fun onAdLoaded(p0: com.smaato.sdk.interstitial.InterstitialAd) {
                CLog.d("yyr_debug", "smaato onAdLoaded()")
                if (loadedQueue.size < maxAdQueueSize) {
                    loadedQueue.add(p0)
                }
                queueingLock = false
                queueing()
            }

            override fun onAdFailedToLoad(p0: InterstitialRequestError) {
                CLog.d("yyr_debug", "smaato onFailedToLoadAd() -> ${p0.interstitialError}")
                queueingLock = false
                queueing()
            }

            override fun onAdError(
                p0: com.smaato.sdk.interstitial.InterstitialAd,
                p1: InterstitialError
            ) {
                CLog.d("yyr_debug", "smaato onAdError() -> $p1")
                queueingLock = false
                queueing()
            }

            override fun onAdOpened(p0: com.smaato.sdk.interstitial.InterstitialAd) {
                CLog.d("yyr_debug", "smaato onAdOpened()")
                OpxTranspageController.transpageOpened = true
            }

            override fun onAdClosed(p0: com.smaato.sdk.interstitial.InterstitialAd) {
                CLog.d("yyr_debug", "smaato onAdClosed()")
                OpxTranspageController.transpageOpened = false
                displayCallback?.invoke(true)
            }

            override fun onAdClicked(p0: com.smaato.sdk.interstitial.InterstitialAd) {
                CLog.d("yyr_debug", "smaato onAdClicked()")
            }

            override fun onAdImpression(p0: com.smaato.sdk.interstitial.InterstitialAd) {
                CLog.d("yyr_debug", "smaato onAdImpression()")
            }

            override fun onAdTTLExpired(p0: com.smaato.sdk.interstitial.InterstitialAd) {
                CLog.d("yyr_debug", "smaato onAdTTLExpired()")
            }

        }
        App.instance.smaatoInterstitialEventListener
    }


    init {
        CLog.d("new_ad_test","TranspageInventory(.).init()")
        // Config values replace the field defaults; a missing config or field falls back to 1 for
        // the initial count, 10 for the cap and admob for the engine.
        initAdCount = BasicConfigIns.config?.remoteSetting?.adConfig?.tpIntInitItemNum ?: 1
        maxAdQueueSize = BasicConfigIns.config?.remoteSetting?.adConfig?.tpInvMaxItemCnt ?: 10

        defAdEngineString = BasicConfigIns.config?.remoteSetting?.adConfig?.defInvType ?: "admob"

        // The range is inclusive: with initAdCount 1 the loop runs for i = 0 and 1, giving two
        // fetches; 0 still fetches one, and a negative count skips preloading.
        if(initAdCount >= 0) {
            // Preload initAdCount + 1 ads of the default engine
            for (i in 0..initAdCount) {
                // Matching ignores case; a default engine other than admob or smaato, vpon
                // included, preloads nothing.
                if(defAdEngineString.equals("admob", true)){
                    fetchAd(OpxAdController.AdEngine.ADMOB)
                }
                if(defAdEngineString.equals("smaato", true)){
                    fetchAd(OpxAdController.AdEngine.SMAATO)
                }
            }
        }
    }


    /**
     * The callback is stored before the opened check so close events report to it. If a transpage
     * is already open, nothing is shown and the callback is not called here; with an empty stock
     * it gets false right away.
     */
    fun showAd(adEngine: OpxAdController.AdEngine, callback: (Boolean) -> Unit) {
        displayCallback = callback
        if (!OpxTranspageController.transpageOpened) {
            if (loadedQueue.size > 0) {
                CLog.d("new_ad_test", "TranspageInventory(.) showAd() || loadedQueue.size > 0")
                displayAdItem(loadedQueue.removeAt(0))
            } else{
                CLog.d("new_ad_test", "TranspageInventory(.) showAd() || callback(false)")
                callback(false)
            }
        }
        // Runs whether or not an ad was shown, refilling with the requested engine one second
        // later; fetchAd drops the request if the stock is already full.
        handler.postDelayed({
            CLog.d("new_ad_test", "TranspageInventory(.) showAd() || handler.postDelayed")
            fetchAd(adEngine)
        },1000)
    }


    private fun fetchAd(adEngine: OpxAdController.AdEngine) {
        // The cap counts only loaded ads, not queued loads, so with max 10 and 9 loaded several
        // loads can still be queued; the load callbacks check the cap again and discard surplus
        // ads.
        if (loadedQueue.size < maxAdQueueSize) {
            when (adEngine) {
                OpxAdController.AdEngine.ADMOB -> {
                    fetchAdmobAd()
                }

                OpxAdController.AdEngine.VPON -> {
                    fetchVponAd()
                }

                OpxAdController.AdEngine.SMAATO -> {
                    fetchSmaatoAd()
                }

                else -> {}
            }
        }
    }


    private fun displayAdItem(adItem: Any) {
        // Each branch sets transpageWillBack before showing; an object of any other type is
        // dropped without showing or calling back.
        when (adItem) {
            is InterstitialAd -> {
                CLog.d("yyr_debug", "displayAdItem(.) admob")
                OpxTranspageController.transpageWillBack = true
                adItem.show(activity)
            }
            is VponInterstitialAd -> {
                CLog.d("yyr_debug", "displayAdItem(.) vpon")
                OpxTranspageController.transpageWillBack = true
                adItem.show()
            }
            is com.smaato.sdk.interstitial.InterstitialAd ->{
                CLog.d("yyr_debug", "displayAdItem(.) smaato")
                OpxTranspageController.transpageWillBack = true
                adItem.showAd(activity)
            }
        }
    }


    private fun fetchAdmobAd() {
        // The load is deferred inside a task so it starts only when queueing() reaches it.
        loadingQueue.add(Runnable {
            val request = AdRequest.Builder().build()


            // Attached to the ad only once it loads; dismissal clears transpageOpened and reports
            // success through displayCallback, while a failure to show only logs.
            val fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    CLog.d("yyr_debug", "admob onAdClicked()")
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    CLog.d("yyr_debug", "admob onAdDismissedFullScreenContent()")
                    OpxTranspageController.transpageOpened = false

                    displayCallback?.invoke(true)
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    super.onAdFailedToShowFullScreenContent(p0)
                    CLog.d("yyr_debug", "admob onAdFailedToShowFullScreenContent() -> $p0")
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    CLog.d("yyr_debug", "admob onAdImpression()")
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    CLog.d("yyr_debug", "admob onAdShowedFullScreenContent()")
                    OpxTranspageController.transpageOpened = true
                }
            }


            val interstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    CLog.d("yyr_debug", "admob onAdFailedToLoad() -> $loadAdError")
                    queueingLock = false
                    queueing()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    CLog.d("yyr_debug", "admob onAdLoaded()")
                    CLog.d(
                        "yyr_debug",
                        "admob onAdLoaded() loadedAdapterResponseInfo : ${interstitialAd.responseInfo.loadedAdapterResponseInfo}"
                    )

                    // Set before the ad is stocked so that showing it later routes its full-screen
                    // events to the callback above.
                    interstitialAd.fullScreenContentCallback = fullScreenContentCallback
                    if (loadedQueue.size < maxAdQueueSize) {
                        loadedQueue.add(interstitialAd)
                    }
                    queueingLock = false
                    queueing()
                }
            }

            InterstitialAd.load(
                activity,
                "YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
                request,
                interstitialAdLoadCallback
            )

        })
        queueing()
    }

    private fun fetchVponAd() {
        loadingQueue.add(Runnable {
            // The ad object is created when the task runs and captured by onAdLoaded, which stocks
            // that same object.
            val ad = VponInterstitialAd(activity, "YOUR_VPON_LICENSE_KEY")

            ad.adListener = object : VponAdListener() {
                override fun onAdClosed() {
                    CLog.d("yyr_debug", "vpon onAdClosed()")
                    super.onAdClosed()

                    AppConstant.AdValues.tpIsOpened = false
                    OpxTranspageController.transpageOpened = false

                    displayCallback?.invoke(true)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    CLog.d("yyr_debug", "vpon onAdFailedToLoad()")
                    super.onAdFailedToLoad(errorCode)
                    queueingLock = false
                    queueing()
                }

                override fun onAdLeftApplication() {
                    CLog.d("yyr_debug", "vpon onAdLeftApplication()")
                    super.onAdLeftApplication()
                }

                // Only the AppConstant flag is set on open; transpageOpened is left unchanged for
                // this engine, though onAdClosed clears both.
                override fun onAdOpened() {
                    CLog.d("yyr_debug", "vpon onAdOpened()")
                    super.onAdOpened()
                    AppConstant.AdValues.tpIsOpened = true
                }

                override fun onAdLoaded() {
                    CLog.d("yyr_debug", "vpon onAdLoaded()")
                    super.onAdLoaded()
                    if (loadedQueue.size < maxAdQueueSize) {
                        loadedQueue.add(ad)
                    }
                    queueingLock = false
                    queueing()
                }


                override fun onAdClicked() {
                    CLog.d("yyr_debug", "vpon onAdClicked()")
                    super.onAdClicked()
                }

                override fun onAdImpression() {
                    CLog.d("yyr_debug", "vpon onAdImpression()")
                    super.onAdImpression()
                }
            }
            ad.loadAd(VponAdRequest.Builder().build())
        })
        queueing()
    }

    private fun fetchSmaatoAd() {
        CLog.d("new_ad_test", "fetchSmaatoAd()")
        loadingQueue.add(Runnable {
            // The result arrives in smaatoEventListener, whose load callbacks stock the ad and
            // release the lock; reading the lazy property here creates it on the first Smaato
            // fetch.
            Interstitial.loadAd("YOUR_SMAATO_AD_SPACE_ID", smaatoEventListener)
        })
        queueing()
    }

    // Runs the next pending load; the lock is released again by the load callbacks
    private fun queueing() {
        // Called after every enqueue and every load result; while the lock is held a new task just
        // waits, so at most one load runs at a time.
        if (!queueingLock && loadingQueue.size > 0) {
            queueingLock = true
            loadingQueue.removeAt(0).run()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: TranspageInventory? = null

        /**
         * The activity from the creating call is kept until it is finishing or destroyed. Until
         * then, the activity passed in later calls is ignored.
         */
        fun getInstance(_activity: Activity): TranspageInventory =
            INSTANCE?.takeIf { !it.activity.isFinishing && !it.activity.isDestroyed } ?: synchronized(this) {
                // Building a replacement starts a fresh preload with empty queues; ads stocked by
                // the previous inventory are not carried over.
                TranspageInventory(_activity).also { INSTANCE = it }
            }
    }

}
