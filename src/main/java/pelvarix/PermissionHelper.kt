/*
 * Checks through the package manager whether this app holds given permissions, keeping only a weak
 * reference to the context so the helper does not keep it alive. Single permissions map to
 * Booleans, while the storage and location pairs are summed into a code: 1 for read or coarse, 2
 * for write or fine, so 3 means both. Every check goes through isPermissionGranted, which returns
 * false when the context is gone or the check throws.
 */
package pelvarix

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

class PermissionHelper(context: Context) {
    private val tag = "PermissionHelper"
    private val contextRef: WeakReference<Context> = WeakReference(context)

    // 判斷權限授權狀態
    companion object {
        private val STORAGE_BASE = 0
        val LOCATION_BASE = 0
        private val LEVEL_ONE = 1
        val LEVEL_TWO = 2
        private val LEVEL_THREE = 3
        val STATE_ONE = 1
        val STATE_TWO = 2
        private val STATE_THREE = 3
    }

    fun countStoragePermissions(): Int {
        // Example: write granted and read denied gives 0 + 0 + 2 = 2.
        var counts = STORAGE_BASE
        counts += if (isPermissionGranted(true, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            1
        } else {
            0
        }
        counts += if (isPermissionGranted(true, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            2
        } else {
            0
        }
        return counts
    }

    fun countLocationPermissions(): Int {
        // Same coding as storage: fine alone gives 2, both give 3.
        var counts = LOCATION_BASE
        counts += if (isPermissionGranted(true, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            1
        } else {
            0
        }
        counts += if (isPermissionGranted(true, Manifest.permission.ACCESS_FINE_LOCATION)) {
            2
        } else {
            0
        }
        return counts
    }

    fun hasAccountsPermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.GET_ACCOUNTS)
    }

    fun hasWifiStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.CHANGE_WIFI_STATE)
    }

    fun hasNetworkStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.ACCESS_NETWORK_STATE)
    }

    fun hasBasicPhoneStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.READ_BASIC_PHONE_STATE)
    }

    fun hasPhoneStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.READ_PHONE_STATE)
    }

    fun hasWifiAccessPermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.ACCESS_WIFI_STATE)
    }

    /**
     * needAll true requires every listed permission, false accepts any one; with no permissions
     * passed and needAll true, 0 equals 0, so the result is true.
     */
    fun isPermissionGranted(needAll: Boolean, vararg pers: String): Boolean {
        try {
            var grantedCounts = 0
            // The context is read from the weak reference twice; if it or its package manager or
            // package name is null, the method falls through to false.
            contextRef.get()?.packageManager?.let { packageManager ->
                contextRef.get()?.packageName?.let { packageName ->
                    val permissionLength = pers.size
                    for (per in pers) {
                        Logger.debug(tag, "packageManager.checkPermission($per, $packageName) : ${packageManager.checkPermission(per, packageName)}")
                        if (packageManager.checkPermission(per, packageName) == PackageManager.PERMISSION_GRANTED) {
                            grantedCounts += 1
                        }
                    }
                    Logger.debug(tag, "grantedCounts : $grantedCounts")
                    Logger.debug(tag, "permissionLength : $permissionLength")
                    // With needAll false, one granted permission is enough; with needAll true,
                    // only a full count passes.
                    if (grantedCounts > 0 && !needAll) {
                        return true
                    }
                    return grantedCounts == permissionLength
                }
            }
        } catch (ex: Exception) {
            Logger.debug(tag, "isPermissionGranted exception, return false")
        }
        return false
    }

}
