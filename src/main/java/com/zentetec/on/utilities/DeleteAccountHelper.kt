/*
 * Drives account deletion through a web page. startRequestForDeleteAccount opens WebViewActivity
 * for a result with request code 1000, and checkActivityResult, called from the host Activity's
 * result handling, interprets the reply. On RESULT_OK the stored login is cleared before the
 * success callback runs, and on RESULT_CANCELED the cancel callback runs. Other request or result
 * codes are ignored. Both methods read login state through Portfolio over the default shared
 * preferences.
 */
package com.zentetec.on.utilities

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager

import com.zentetec.on.activity.WebViewActivity
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.log.CLog

class DeleteAccountHelper {
    companion object {
        private const val TAG = "DeleteAccountHelper"
        const val REQUEST_CODE_DELETE_ACCOUNT = 1000
        const val REQUEST_CODE_KEY = "requestCode"
        const val DELETE_SUCCESS_ALERT_MSG = "Account Deleted"

        fun checkActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onDeleteSuccess: () -> Unit, onDeleteCancel: () -> Unit){
            when (requestCode) {
                REQUEST_CODE_DELETE_ACCOUNT -> {
                    when (resultCode) {
                        android.app.Activity.RESULT_OK -> { // -1
                            CLog.d(TAG, "resultCode -> RESULT_OK")

                            val prefs = PreferenceManager.getDefaultSharedPreferences(App.instance)
                            val holder = Portfolio(prefs)
                            // Logout happens only for a logged-in user, but onDeleteSuccess runs
                            // in either case.
                            if (holder.isLoggedIn()) {
                                holder.logout()
                            }
                            onDeleteSuccess.invoke()
                        }
                        android.app.Activity.RESULT_CANCELED -> { // 0
                            CLog.d(TAG, "resultCode -> RESULT_CANCELED")
                            onDeleteCancel.invoke()
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }

        fun startRequestForDeleteAccount(activity: Activity?){
            if (activity == null) return

            // When the config or its delete host is null, the method returns without opening
            // anything.
            val webUrl = IpConfigIns.config?.deleteAccountHost ?: return
            val prefs = PreferenceManager.getDefaultSharedPreferences(App.instance)
            val holder = Portfolio(prefs)
            // The email parameter is added only when logged in; otherwise the URL ends at
            // appview=android.
            val email = if (holder.isLoggedIn()) "&email=${holder.USERNAME}" else ""
            val linkUrl = App.instance.formatUrl("${webUrl}mobile/mem/deleteaccount.html?appview=android${email}")
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("link", linkUrl)
            // The request code goes both into the extras under REQUEST_CODE_KEY and to
            // startActivityForResult, where checkActivityResult matches it.
            intent.putExtra(REQUEST_CODE_KEY, REQUEST_CODE_DELETE_ACCOUNT)
            activity.startActivityForResult(intent, REQUEST_CODE_DELETE_ACCOUNT)
        }
    }
}
