/*
 * Shows a scrolling index bar and a stock search bar for subclasses whose layouts contain them,
 * each hideable through an overridable flag. On every resume it looks both views up again and
 * starts a polling loop on a Handler built on the main thread. Each pass fetches index data
 * through the API manager and pushes it into the bar. onPause removes any pending pass.
 */
package com.zentetec.on.activity

import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.IndexTopBar
import com.zentetec.on.customComponent.MarqueeView
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.data.sharedPreferences.SettingHolder

abstract class BaseMarqueeViewActivity : BaseActivity() {

    val apiManager: MasterApiManager = MasterApiManager.create()
    open var enableMarqueeIndex: Boolean = true
    open var enableStockSearchBar: Boolean = true
    /**
     * Seconds between refreshes; "5" becomes a 5 * 1000 = 5000 ms delay when the runnable
     * reschedules itself.
     */
    var autoRefreshIndexInterval: String? = "5"

    var marqueeView: MarqueeView? = null

    var indexTopBar: IndexTopBar? = null

    var mIndexHandler: Handler? = null
    var mIndexRunnable: Runnable? = null

    var stockSearchBar: StockSearchBar? = null

    override fun onResume() {
        super.onResume()
        updateIndexTopBar()
    }

    override fun onPause() {
        super.onPause()
        mIndexHandler?.let {
            mIndexRunnable?.let {
                mIndexHandler!!.removeCallbacks(mIndexRunnable!!)
            }
        }
    }

    fun updateIndexTopBar() {

        indexTopBar = findViewById(R.id.index_top_bar)
        stockSearchBar = findViewById(R.id.stock_search_bar)

        // Layouts without the index bar skip everything below, including hiding the search bar.
        if (indexTopBar == null) return

        if (!enableStockSearchBar) {
            stockSearchBar?.visibility = View.GONE
        }

        if (!enableMarqueeIndex) {
            indexTopBar!!.visibility = View.GONE
            // Cancels a pass queued by an earlier resume, so a disabled bar stops polling.
            mIndexHandler?.let {
                mIndexRunnable?.let {
                    mIndexHandler!!.removeCallbacks(mIndexRunnable!!)
                }
            }
            return
        }

        indexTopBar!!.visibility = View.VISIBLE

        // Kept across resumes so removeCallbacks in onPause targets the handler that queued the
        // runnable.
        if (mIndexHandler == null) {
            mIndexHandler = Handler()
        }

        val activity = this

        // Refreshes the index bar and reschedules itself while auto update is enabled.
        mIndexRunnable = Runnable {
            activity.apiManager.getAllMobile(
                    complete = {
                    }, next = { data ->
                activity.indexTopBar?.refresh(data)
            }, error = {
            })

            // The setting is read on every pass, so turning auto-update off ends the loop after
            // the current fetch.
            if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(activity)).isAutoUpdate) {
                activity.mIndexHandler?.postDelayed(activity.mIndexRunnable!!, activity.autoRefreshIndexInterval!!.toLong() * 1000)
            }
        }
        // Runs the first fetch on the next pass of the looper rather than waiting one interval.
        mIndexHandler?.post(mIndexRunnable!!)
    }
}
