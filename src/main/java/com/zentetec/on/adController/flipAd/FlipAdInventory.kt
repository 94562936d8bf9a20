/*
 * Keeps one shared pool of preloaded medium-rectangle AdMob banners, each wrapped in a container
 * with a progress view, and hands them out one at a time. Loads run one at a time: fetchAd adds a
 * Runnable to loadingRunnableQueue, queueing runs the head only while queueingLock is clear, and
 * the ad listener clears the lock and starts the next entry whether the load succeeds or fails.
 * getBanner takes the oldest loaded banner, or calls the back-fill callback when the pool is
 * empty, then asks fetchAd to top the pool up. A remote-config maximum caps the pool, and it is
 * checked both before a load is queued and when the load finishes. getInstance must be called
 * before anything else, because it creates the two lists that the other methods dereference with
 * !!.
 */
package com.zentetec.on.adController.flipAd

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zentetec.on.R
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.log.CLog

class FlipAdInventory {

    /**
     * Callback that getBanner runs when it has no loaded banner to return.
     */
    interface BackFillInterface {
        fun run()
    }

    companion object{
        private var instance : FlipAdInventory? = null
        val ADMOB = 0
        val SMAATO = 1

        /**
         * Returns one shared inventory. The activity passed on the latest call is used for new
         * banners, and on the first call initItemNum() banners of the configured default type are
         * prefetched.
         */
        fun getInstance(_activity : Activity) : FlipAdInventory {
            // The constructor leaves both lists null, so they are created here, before any
            // prefetch tries to use them.
            if( instance == null ){
                instance = FlipAdInventory(_activity)
                instance!!.loadedTPQueue = ArrayList()
                instance!!.loadingRunnableQueue = ArrayList()
                var defInvType : String ?= null
                BasicConfigIns.getConfig()?.let { basicConfig ->
                    basicConfig.remoteSetting?.let { remoteSetting ->
                        remoteSetting.adConfig?.let { ad_config->
                            defInvType = ad_config.defInvType
                        }
                    }
                }

                // A null or unrecognised defInvType matches neither branch, so nothing is
                // prefetched. Prefetches go through the same serial queue, so only the first one
                // starts loading right away.
                for( i in 0 until instance!!.initItemNum() ){
                    if( defInvType.equals("admob", true))
                        instance!!.fetchAd(ADMOB)

                    if( defInvType.equals("smaato", true))
                        instance!!.fetchAd(SMAATO)
                }
            }
            // Banners built from now on use this activity, while banners already in the pool keep
            // the activity they were created with.
            instance!!.activity = _activity
            return instance!!
        }
    }

    private constructor(_activity: Activity){
        activity = _activity
    }

    private var activity : Activity
    private var loadedTPQueue : MutableList<View>?= null
    private var loadingRunnableQueue : MutableList<Runnable> ?= null
    /**
     * Stays true while one AdView load is in flight, and only the ad listener callbacks clear it.
     */
    private var queueingLock = false
    private var bfInf : BackFillInterface? = null

    fun setBackFillInterface( _bfInf : BackFillInterface){
        bfInf = _bfInf
    }

    fun getBanner( _adType : Int ): View? {
        //if any ads exists
        CLog.d("yyr_test", "current inv cnt >> ${getInventoryCount()}")
        var ret: View? = null
        // The pool is first in, first out, so the oldest loaded banner is handed out.
        if( loadedTPQueue!!.size > 0 ) {
            ret = loadedTPQueue?.get(0)
            ret?.let { view -> loadedTPQueue?.remove(view) }
        }
        else{
            // In this branch ret stays null and the caller receives null.
            loadBackFill()
        }
        //append one
        //exception: if this ad type call and after this retrieving, the count of ads becomes maxItemCount, then no more ad request occurs
        fetchAd(_adType)

        return ret
    }

    fun getInventoryCount(): Int {
        return loadedTPQueue!!.size
    }

    private fun loadBackFill(){
        bfInf?.run()
    }

    private fun initItemNum(): Int{
        var ret: Int
        try {
            // If any link in the chain is missing, !! throws, and the catch falls back to 1.
            ret = BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.flipAdIntInitItemNum!!
        }
        catch (e: Exception){
            e.printStackTrace()
            ret = 1
        }

        return ret
    }

    private fun maxItemCount(): Int {
        var ret: Int
        try {
            // As in initItemNum, a missing value ends up in the catch, which falls back to 10.
            ret = BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.flipAdInvMaxItemCnt!!
        }
        catch (e: Exception){
            e.printStackTrace()
            ret = 10
        }

        return ret
    }

    private fun fetchAd(_adType : Int){
        // Only finished banners are counted, not loads that are queued or in flight. For example,
        // with a cap of 10 and 9 in the pool, three fetches all get queued; the first one to load
        // fills the pool, and onAdLoaded destroys the other two.
        if(loadedTPQueue!!.size < maxItemCount() ){
            if(_adType == ADMOB)
                doAdmob()
        }
    }

    private fun doAdmob(){
        loadingRunnableQueue?.add(Runnable {
            addAdmobBanner(AdSize.MEDIUM_RECTANGLE, "")
        })
        queueing()
    }

    private fun queueing(){
        // The Runnable is removed before it runs, so one entry is never started twice.
        if( !queueingLock && loadingRunnableQueue!!.size > 0 ){
            queueingLock = true
            val runnable = loadingRunnableQueue?.get(0)
            runnable?.let { runnable->
                loadingRunnableQueue!!.remove(runnable)
                runnable.run()
            }
        }
    }

    /**
     * Builds LinearLayout > FrameLayout > (progress view, AdView) and puts the outer LinearLayout
     * in the pool only after the ad has loaded.
     */
    fun addAdmobBanner( size : AdSize, adUnitId: String){
        val layoutContainer = LinearLayout(activity)
        val linearLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutContainer.layoutParams = linearLayoutParams

        val bannerFrame = FrameLayout(activity)
        val bannerFrameParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        bannerFrame.layoutParams = bannerFrameParams
        bannerFrame.setBackgroundColor(Color.TRANSPARENT)
        layoutContainer.addView(bannerFrame)

        //Progress bar
        val inflater = LayoutInflater.from(activity)
        val progressView = inflater.inflate(R.layout.banner_progress, layoutContainer, false)
        bannerFrame.addView(progressView)

        val admobBanner = AdView(activity)
        admobBanner.tag = "articleLrecBannerInv"
        bannerFrame.addView(admobBanner)
        admobBanner.setAdSize(size)
        admobBanner.adUnitId = adUnitId

        admobBanner.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        admobBanner.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
                // The cap is checked again because the pool may have filled while this request was
                // waiting or loading.
                if(loadedTPQueue!!.size < maxItemCount()) {
                    loadedTPQueue!!.add(layoutContainer)
                } else {
                    admobBanner.destroy()
                }
                CLog.d("yyr_test", "admob load success, added into FlipAd queue")
                // Without releasing the lock and calling queueing, any remaining queued loads
                // would never start.
                queueingLock = false
                queueing()
            }

            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode)
                CLog.d("yyr_test", "admob load failed")
                queueingLock = false
                queueing()
                // A banner that failed to load is never added to the pool.
                admobBanner.destroy()
            }
        }
        val adRequest = AdRequest.Builder().build()
        admobBanner.loadAd(adRequest)
    }
}
