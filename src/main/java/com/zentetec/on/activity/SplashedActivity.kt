/*
 * Runs the splash screen: it refreshes a set of config files from the server and then chooses
 * between an update prompt and the main screen. onCreate starts one Fuel download per config name
 * and saves each file under filesDir with the same name. Each completion callback may call
 * checkUpdateOnce, which uses the updateChecked flag so that checkingUpdataStatus runs a single
 * time. checkingUpdataStatus reads the version settings from BasicConfigIns and then either shows
 * a dialog that cannot be cancelled and points to the Play Store, or goes straight on to
 * MainActivity through CheckNextActivity.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.Fuel
import com.zentetec.on.R
import com.zentetec.on.data.config.BasicConfigIns
import java.io.File

class SplashedActivity: AppCompatActivity(){

    /**
     * Set to true before the check runs and never reset, so in one activity instance any later
     * callback returns early.
     */
    private var updateChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        arrayOf(
            "m18configV4.js",
            "invalid_json_map.js",
            "site_mapV3.js",
            "advert_config.js",
            "gs_warrants_mapping.js",
            "ontv_channel_map.js"
        ).forEach {
            // The file name is added straight onto the end of the base config URL, with no
            // separator put in between.
            Fuel.download("${getString(R.string.BASE_URL_CONFIG)}$it").destination{
                    // The destination lambda ignores the response and the URL and always writes to
                    // filesDir under the requested name.
                    _, _ -> File(filesDir, it)
            }.response { _, _, result ->
                val (data, error) = result

                // Downloads run concurrently. The check runs when gs_warrants_mapping.js
                // succeeds or when any file fails, so failures never block the splash,
                // and it runs at most once.
                when(error){
                    null -> { if (it == "gs_warrants_mapping.js") checkUpdateOnce() }
                    else -> checkUpdateOnce()
                }


            }

        }

    }

    private fun checkUpdateOnce() {
        if (updateChecked) return
        updateChecked = true
        checkingUpdataStatus()
    }

    internal fun checkingUpdataStatus() {
        // Each value is read through a safe-call chain, so each one is null when the config or any
        // level on the way is missing.
        val version                   = BasicConfigIns.config?.remoteSetting?.versionChecking?.versionNumber
        val forceUpdate               = BasicConfigIns.config?.remoteSetting?.versionChecking?.forceUpdate
        val msg                       = BasicConfigIns.config?.remoteSetting?.versionChecking?.msg
        val link                      = BasicConfigIns.config?.remoteSetting?.versionChecking?.link
        // The link is used as the id query value of the store page; a null link turns into the
        // text null in the template.
        val uri                       = Uri.parse("https://play.google.com/store/apps/details?id=$link")
        val intent                    = Intent(Intent.ACTION_VIEW, uri)
        // The builder is always made, but a dialog only appears when show() is reached. A missing
        // version becomes 1, which is not above 94, so the code goes on to CheckNextActivity with
        // no prompt.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(msg)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("軟件更新")
            .apply {
                // A dialog is only shown when the remote version is newer than this build
                if ((version ?: 1).toString().toInt() > 94) {
                    // toBoolean is true only for "true" in any case; a null forceUpdate counts as
                    // false. For example, version 95 with "true" shows just the update button,
                    // while "false" also offers the later button.
                    when (forceUpdate?.toBoolean()) {
                        // Both update buttons open the store page and then end the process, so the
                        // app does not carry on after sending the user away.
                        true -> setPositiveButton("立即更新"){ _, _ ->
                            startActivity(intent)
                            Process.killProcess(Process.myPid())
                        }
                        else -> setPositiveButton("立即更新"){ _, _ ->
                            startActivity(intent)
                            Process.killProcess(Process.myPid())
                        }.setNegativeButton("稍後更新"){ _, _ -> CheckNextActivity()}

                    }
                    // Inside the version branch, so no dialog is ever shown for versions of 94 or
                    // below.
                    show()
                } else
                    CheckNextActivity()
            }
    }

    /**
     * Finishing the splash means the back button from MainActivity does not return here.
     */
    private fun CheckNextActivity() {
        startActivity(Intent(this,MainActivity::class.java))
        finish()
    }

    /**
     * get osVersionStatus
     */
    private fun getOsVersion(): String {
        // Maps SDK levels to release names. ICE_CREAM_SANDWICH and its MR1 share "4.0", and both
        // GINGERBREAD codes map to "2.3".
        val array = SparseArray<String>()
        array.put(Build.VERSION_CODES.O_MR1, "8.1")
        array.put(Build.VERSION_CODES.O, "8.0")
        array.put(Build.VERSION_CODES.N_MR1, "7.1")
        array.put(Build.VERSION_CODES.N, "7.0")
        array.put(Build.VERSION_CODES.M, "6.0")
        array.put(Build.VERSION_CODES.LOLLIPOP_MR1, "5.1")
        array.put(Build.VERSION_CODES.LOLLIPOP, "5.0")
        array.put(Build.VERSION_CODES.KITKAT_WATCH, "4.4W")
        array.put(Build.VERSION_CODES.KITKAT, "4.4")
        array.put(Build.VERSION_CODES.JELLY_BEAN_MR2, "4.3")
        array.put(Build.VERSION_CODES.JELLY_BEAN_MR1, "4.2")
        array.put(Build.VERSION_CODES.JELLY_BEAN, "4.1")
        array.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "4.0")
        array.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "4.0")
        array.put(Build.VERSION_CODES.HONEYCOMB_MR2, "3.2")
        array.put(Build.VERSION_CODES.HONEYCOMB_MR1, "3.1")
        array.put(Build.VERSION_CODES.HONEYCOMB, "3.0")
        array.put(Build.VERSION_CODES.GINGERBREAD_MR1, "2.3")
        array.put(Build.VERSION_CODES.GINGERBREAD, "2.3")
        // Any SDK level that was not put in the table returns the empty default instead of a name.
        return array.get(Build.VERSION.SDK_INT,"")
    }

}
