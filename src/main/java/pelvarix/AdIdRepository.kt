/*
 * Obtains, caches and hands out the device advertising id, its limit-ad-tracking flag, the app set
 * id and its scope, plus a locally generated id, all kept in one private SharedPreferences file.
 * The advertising id is fetched on a worker thread that the caller joins, so getGoogleAdId blocks
 * until the lookup ends. The app set values are requested asynchronously, and their success
 * listener writes them into the file later. Each cached group carries its own last-check
 * timestamp, and a group is treated as stale once that timestamp is a day or more old. The Play
 * services classes are probed by name before use, so a missing library yields blank or null
 * results rather than a crash.
 */
package pelvarix

import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Holds the context only through a WeakReference, so every lookup that needs it must cope with the
 * context having been collected or never given.
 */
internal class AdIdRepository constructor(context: Context?) : PrefsContextHolder() {

    companion object {
        private const val TAG = "AdIdRepository"
    }

    /**
     * A null context leaves both the reference target and prefs null; most readers then fall back
     * to defaults, but getAdUrl dereferences prefs with !! and throws.
     */
    init {
        setContextRef(WeakReference(context))

        val prefsName = "_vpon_advertisingId"
        setPrefs(context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE))
    }

    /**
     * Runs UpdateAdIdRunnable on a new thread and joins it, so the caller waits for the whole Play
     * services call. Because the new thread has no main looper, the runnable's background check
     * passes. Returns null if the lookup failed or this thread was interrupted while waiting.
     */
    override fun getSessionId(): String? {
        LogHolder.debug(
            TAG,
            "updateGoogleAdId invoked!!"
        )
        val updateRunnable = UpdateAdIdRunnable()
        val updateThread = Thread(updateRunnable)
        updateThread.start()

        var advertisingIdString: String? = null
        try {
            // join() makes the worker's write to adId visible here before it is read.
            updateThread.join()
            advertisingIdString = updateRunnable.getAdId()
        } catch (e: InterruptedException) {
        }

        return advertisingIdString
    }

    /**
     * Reports whether the cached advertising id is stale: true when prefs are missing or the last
     * successful fetch was a day or more ago.
     */
    override fun isEnabled(): Boolean {
        var isNeedToUpdate = true
        if (getPrefs() != null) {
            val lastTimeMark = getPrefs()!!.getLong("_vpon_last_check_time", 0L)

            LogHolder.debug(
                TAG,
                "getAdidThread.lastTimeMark : $lastTimeMark"
            )
            val now = System.currentTimeMillis()
            val day = 24 * 60 * 60 * 1000L //24hr
            // Example: a fetch stored at 10:00 and checked at 15:00 gives 18,000,000 ms, under
            // 86,400,000, so no update. A never-written key reads 0, which makes the difference
            // huge and forces an update.
            if (now - lastTimeMark < day) {
                // now is still in Day
                isNeedToUpdate = false
            }
        }
        return isNeedToUpdate
    }


    /**
     * Returns the cached app set id only when a scope is stored and the app set check is under a
     * day old. Otherwise it starts an asynchronous refresh and returns null at once; the refreshed
     * value is seen only on a later call.
     */
    override fun getVendor(): String? {
        var appSetId: String? = null

        try {
            Class.forName("com.google.android.gms.appset.AppSet")
            // cached app set id is used while it is fresh, otherwise an update is started
            if (isMuted() && !isVisible()) {
                appSetId = getAppSetIdFromSP()
                LogHolder.debug(
                    TAG,
                    "app set id : $appSetId"
                )
            } else {
                release()
                appSetId = null
            }
        } catch (e: ClassNotFoundException) {
            LogHolder.debug(
                TAG,
                "com.google.android.gms.appset.AppSet not found"
            )
        }
        return appSetId
    }

    /**
     * Returns the stored app set scope without checking its age or starting any refresh; null if
     * never stored, if prefs are missing or if the AppSet class is absent.
     */
    override fun getVersion(): String? {
        var appSetId: String? = null

        try {
            Class.forName("com.google.android.gms.appset.AppSet")
            val centerAppSetId = getAppScopeFromSP()
            LogHolder.debug(
                TAG,
                "app scope : $centerAppSetId"
            )
            appSetId = centerAppSetId
        } catch (e: ClassNotFoundException) {
            LogHolder.debug(
                TAG,
                "com.google.android.gms.appset.AppSet not found"
            )
        }
        return appSetId
    }

    /**
     * Same one-day staleness rule as isEnabled, applied to the app set id's own timestamp key.
     */
    override fun isVisible(): Boolean {
        var isNeedToUpdate = true
        if (getPrefs() != null) {
            val lastTimeMark = getPrefs()!!.getLong("_vpon_app_set_id_last_check_time", 0L)

            LogHolder.debug(
                TAG,
                "getAdidThread.lastTimeMark : $lastTimeMark"
            )
            val now = System.currentTimeMillis()
            val day = 24 * 60 * 60 * 1000L //24hr
            if (now - lastTimeMark < day) {
                // now is still in Day
                isNeedToUpdate = false
            }
        }
        return isNeedToUpdate
    }

    /**
     * True only when a non-empty advertising id has been stored; a missing key reads as "" and so
     * counts as not available.
     */
    override fun isMeasured(): Boolean {
        var isReady = false
        if (getPrefs() != null) {
            if ("" != getPrefs()!!.getString("_vpon_advertisingId", "")) {
                isReady = true
                LogHolder.debug(
                    TAG,
                    "Ad Id Available"
                )
            }
        }
        if (!isReady) {
            LogHolder.debug(
                TAG,
                "Ad Id not Available"
            )
        }
        return isReady
    }

    /**
     * Returns a locally generated id of the form v1_<random UUID>.<creation millis>, created on
     * first call and stored, so later calls return the same value until the app data is cleared.
     */
    override fun getAdUrl(): String {
        var contentTypeId = getPrefs()!!.getString("_vpon_ctid", null)

        if (contentTypeId == null) {
            //generate it
            contentTypeId = "v1_" + UUID.randomUUID() + "." + System.currentTimeMillis()

            //write into SP
            getPrefs()!!.edit().putString("_vpon_ctid", contentTypeId).apply()
        }
        return contentTypeId
    }

    /**
     * Each call goes through getGoogleAdId, so it can block on a fresh lookup when the cache is
     * missing or stale.
     */
    override fun getViewabilityTracker(): AdIdInfo =
        AdIdInfo(getGoogleAdId(), isLimitAdTracking())

    /**
     * True only when a non-empty app set id is stored.
     */
    override fun isPaused(): Boolean {
        var isReady = false
        if (getPrefs() != null) {
            if ("" != getPrefs()!!.getString("_vpon_app_set_id", "")) {
                isReady = true
                LogHolder.debug(
                    TAG,
                    "App set id Available"
                )
            }
        }
        return isReady
    }




    /**
     * True only when a non-empty app set scope is stored; getVendor needs this before it trusts
     * the cached id.
     */
    override fun isMuted(): Boolean {
        var isReady = false
        if (getPrefs() != null) {
            if ("" != getPrefs()!!.getString("_vpon_app_scope", "")) {
                isReady = true
                LogHolder.debug(
                    TAG,
                    "App scope Available"
                )
            }
        }
        return isReady
    }

    /**
     * Fires and forgets: the thread is not joined and the new values land in prefs only when the
     * AppSet task succeeds.
     */
    override fun release() {
        LogHolder.debug(
            TAG,
            "updateAppScopeAndSetId invoked!!"
        )
        Thread(UpdateAppScopeAndSetIdRunnable()).start()
    }

    /**
     * Requests the app set id and scope and stores both, with a fresh timestamp, only if both
     * arrive non-null.
     */
    private inner class UpdateAppScopeAndSetIdRunnable : Runnable {
        private val tag = "UpdateAppScopeAndSetIdRunnable"
        /**
         * Written from the success listener, which can run on a different thread from run(), hence
         * volatile.
         */
        @Volatile private var appScope: String? = null
        @Volatile private var appSetId: String? = null

        override fun run() {
            LogHolder.debug(
                tag,
                "UpdateAppScopeAndSetIdRunnable invoked!!"
            )
            LogHolder.debug(
                tag,
                "getAppSetIdThread.sp is null ? " + (getPrefs() == null)
            )
            // 安全性檢查(僅檢查alive)
            try {
                Class.forName("com.google.android.gms.appset.AppSet")
            } catch (e: ClassNotFoundException) {
                LogHolder.debug(
                    tag,
                    "com.google.android.gms.appset.AppSet not found"
                )
                return
            }

            // start to update/create it
            LogHolder.debug(
                tag,
                "getAppSetIdThread:enter update id process..."
            )
            // Nothing is requested when run() executes on the main thread; through release() it
            // always runs on a new thread.
            val runOnBackground =
                Looper.myLooper() != Looper.getMainLooper()
            if (runOnBackground) {
                try {
                    getContextRef()?.get()
                        ?.run {
                            val client = AppSet.getClient(this)
                            val appSetIdInfo = client.appSetIdInfo
                            // The listener fires after run() has returned. A failed task or any
                            // exception thrown here leaves the previous cache and timestamp
                            // untouched, so the data stays stale and the next getVendor tries
                            // again.
                            appSetIdInfo.addOnSuccessListener { appSetIdInfo ->
                                appScope = appSetIdInfo.scope.toString()
                                appSetId = appSetIdInfo.id

                                // The scope and id are written in one edit together with the
                                // timestamp, so a fresh timestamp always comes with a matching
                                // pair.
                                if (getPrefs() != null && appScope != null && appSetId != null) {
                                    getPrefs()!!
                                        .edit()
                                        .putString("_vpon_app_scope", appScope)
                                        .putString("_vpon_app_set_id", appSetId)
                                        .putLong("_vpon_app_set_id_last_check_time", System.currentTimeMillis()) //refresh
                                        .apply()
                                    LogHolder.debug(
                                        tag,
                                        "UpdateAppScopeAndSetIdRunnable done"
                                    )
                                } else {
                                    LogHolder.debug(
                                        tag,
                                        "UpdateAppScopeAndSetIdRunnable fail"
                                    )
                                    LogHolder.debug(
                                        tag,
                                        "SP == null :" + (getPrefs() == null) + " appSetId ==" + (appSetId == null)
                                    )
                                }
                            }
                        }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Performs the blocking advertising id lookup and stores the id, the limit flag and the fetch
     * time; getAdId exposes the id to the thread that joined it.
     */
    private inner class UpdateAdIdRunnable : Runnable {
        private val tag = "UpdateAdIdRunnable"

        @Volatile
        private var adId: String? = null
        fun getAdId(): String? {
            return adId
        }

        override fun run() {
            LogHolder.debug(
                tag,
                "updateAdIdThread invoked!!"
            )
            LogHolder.debug(
                tag,
                "getAdidThread.sp is null ? " + (getPrefs() == null)
            )

            // 安全性檢查(僅檢查alive)
            try {
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            } catch (e: ClassNotFoundException) {

                e.message?.let {
                    LogHolder.debug(
                        tag,
                        it, e
                    )
                }
                return
            }

            // start to update/create it
            LogHolder.debug(
                tag,
                "getAdidThread:enter update AdInfo process..."
            )
            // The Play services lookup blocks and must not run on the main thread; a missing
            // context also skips it, leaving adId null.
            val runOnBackground =
                (getContextRef() != null && getContextRef()!!.get() != null && Looper.myLooper() != Looper.getMainLooper())
            if (runOnBackground) {
                // Starts as true, so if the lookup throws, no false value is ever stored.
                var isLimitTracking = true

                try {
                    val adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(getContextRef()!!.get()!!)
                    adId = adInfo.id
                    LogHolder.debug(
                        tag,
                        ">>>> getAdidThread.adid : $adId"
                    )
                    isLimitTracking = adInfo.isLimitAdTrackingEnabled
                    LogHolder.debug(
                        tag,
                        ">>>> getAdidThread.isLimitTracking ? $isLimitTracking"
                    )
                    // Nothing is written on a null id, so the old timestamp stays and the next
                    // getGoogleAdId retries.
                    if (getPrefs() != null && adId != null) {
                        getPrefs()!!
                            .edit()
                            .putString("_vpon_advertisingId", adId)
                            .putBoolean("_vpon_limit_ad_tracking", isLimitTracking)
                            .putLong("_vpon_last_check_time", System.currentTimeMillis()) //refresh
                            .apply()
                        LogHolder.debug(
                            tag,
                            "UpdateAdIdRunnable done"
                        )
                    } else {
                        LogHolder.debug(
                            tag,
                            "UpdateAdIdRunnable fail"
                        )
                        LogHolder.debug(
                            tag,
                            "SP == null :" + (getPrefs() == null) + " adId ==" + (adId == null)
                        )
                    }
                } catch (e: IOException) {
                    LogHolder.error(
                        tag,
                        e.toString()
                    )
                } catch (e: GooglePlayServicesNotAvailableException) {
                    LogHolder.error(
                        tag,
                        e.toString()
                    )
                } catch (e: GooglePlayServicesRepairableException) {
                    LogHolder.error(
                        tag,
                        e.toString()
                    )
                } catch (e: IllegalStateException) {
                    LogHolder.error(
                        tag,
                        e.toString()
                    )
                }
            }
        }
    }

    fun getAdIdFromSP(): String? {
        LogHolder.debug(
            TAG,
            "getAdIdFromSP invoked!!"
        )
        // The default is "", not null, so a missing id comes back blank unless prefs themselves
        // are null.
        return getPrefs()?.getString("_vpon_advertisingId", "")
    }

    fun getAppScopeFromSP(): String? {
        LogHolder.debug(
            TAG,
            "getAppScopeFromSP invoked!!"
        )
        return getPrefs()?.getString("_vpon_app_scope", null)
    }
    fun getAppSetIdFromSP(): String? {
        LogHolder.debug(
            TAG,
            "getAppSetIdFromSP invoked!!"
        )
        return getPrefs()?.getString("_vpon_app_set_id", null)
    }

    /**
     * Defaults to true, treating tracking as limited whenever no flag was ever stored or prefs are
     * missing.
     */
    fun isLimitAdTracking(): Boolean {

        return getPrefs()?.getBoolean("_vpon_limit_ad_tracking", true) ?: true
    }

    /**
     * Never returns null: a missing Play services class, a failed lookup or a null result all turn
     * into "".
     */
    fun getGoogleAdId(): String {
        var advertisingIdString: String? = ""

        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
        } catch (e: ClassNotFoundException) {
            e.message?.let {
                LogHolder.debug(
                    TAG,
                    it, e
                )
            }

            LogHolder.debug(
                TAG,
                "google ad id return blank string, AdvertisingIdClient not found"
            )
            return ""
        }

        // Fetches anew when there is no cached id or the cache is a day old or more; otherwise the
        // stored id is used. Example: an id cached three hours ago makes isMeasured true and
        // isEnabled false, so getAdIdFromSP answers without a thread.
        advertisingIdString = if (!isMeasured() || isEnabled()) {
            getSessionId()
        } else {
            getAdIdFromSP()
        }
        LogHolder.debug(
            TAG,
            "google ad id : ${advertisingIdString ?: ""}"
        )
        return advertisingIdString ?: ""
    }

}
