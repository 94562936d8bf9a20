/*
 * Supplies the device's last known location through one shared instance built from a context, and
 * only when the location score from infoHelper is above the configured minimum; in every other
 * case the getter returns null.
 */
package pelvarix

import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.lang.ref.WeakReference

class LocationProvider(appContextRef: Context?) : AppContextInfo(WeakReference(appContextRef)) {
    private val locationManager: LocationManager?

    val lastKnownLocation: Location?
        get() {
            locationManager?.let {
                val score = infoHelper.locationScore()
                // A score of 2 or more reads the passive provider, and any lower score that still
                // passes the minimum reads the network provider. For example, with a minimum of 0,
                // a score of 1 uses the network provider.
                if (score > voltrondistribution.config.minLocationScore()) {
                    logger.debug(LOG_TAG, "getLastKnownLocation.score-1 : $score")
                    val locationProvider: String =
                        if (score >= 2) LocationManager.PASSIVE_PROVIDER else LocationManager.NETWORK_PROVIDER
                    return it.getLastKnownLocation(locationProvider)
                }
            }
            logger.debug(LOG_TAG, "getLastKnownLocation.score-0 : 0")
            return null
        }

    init {
        locationManager = appContextRef?.getSystemService(Context.LOCATION_SERVICE)
                as? LocationManager
    }

    companion object {
        private const val LOG_TAG = "VponLocation"

        @Volatile
        private lateinit var singletonInstance: LocationProvider

        /**
         * The context passed on the first call fixes the instance, and contexts passed on later
         * calls are ignored.
         */
        fun getOrCreate(appContextRef: Context?): LocationProvider {
            synchronized(this) {
                if (!::singletonInstance.isInitialized) {
                    singletonInstance = LocationProvider(appContextRef)
                }
                return singletonInstance
            }
        }
    }
}
