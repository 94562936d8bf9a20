/*
 * Base for readers of app information: it keeps a weak reference to a context and a
 * PermissionHelper built from that context at construction, and it reads the app's target SDK
 * level from its own package info. An unknown package name returns -1 instead of throwing, and the
 * companion supplies shared placeholder strings and a time span for subclasses.
 */
package pelvarix

import android.content.Context
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

internal abstract class AppContextInfo(contextWeakReference: WeakReference<Context?>) {

    companion object {
        val emptyValue = ""
        val unknownValue = "unknown"
        val timeoutMillis = 30 * 60 * 1000L // 30 mins
    }

    protected val contextRef: WeakReference<Context?> = contextWeakReference

    protected var infoHelper: PermissionHelper = PermissionHelper(contextWeakReference.get())

    fun getTargetSdkVersion(): Int {
        var targetSdk = -1
        try {
            targetSdk = contextRef.get()!!.packageManager.getPackageInfo(contextRef.get()!!.packageName, 0).applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            // an unknown package leaves the default of -1
        }

        return targetSdk
    }
}
