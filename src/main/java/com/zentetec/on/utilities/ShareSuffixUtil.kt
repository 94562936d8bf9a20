/*
 * Opens the system share sheet with a title, link and a per-section suffix taken from remote
 * configuration. The first call starts a config fetch and returns, and the fetch's completion or
 * error handler calls the share again once the flag is set. The suffix map is built lazily, once,
 * from the saved config on first lookup, so a config saved later is not seen. Each suffix is
 * parsed as HTML into a Spanned, then joined into plain text, translated, and has full-width
 * spaces replaced before the chooser starts.
 */
package com.zentetec.on.utilities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.ShareSuffixConfig
import com.zentetec.on.data.config.ShareSuffixConfigIns
import com.zentetec.on.log.CLog

class ShareSuffixUtil {

    companion object {
        private const val TAG = "ShareSuffixUtil"

        /**
         * Set on both success and failure, so a failed fetch still lets sharing go ahead with
         * whatever config is saved.
         */
        private var hasFetchedConfig = false

        /**
         * Built once per process on first access; later config changes do not rebuild it.
         */
        private val shareSuffixMap : HashMap<String, String> by lazy{initShareSuffixMap(ShareSuffixConfigIns.getConfig())}

        fun doShareWithSuffixText(context: Context, link: String, title: String, sectionCode: String) {
            if (!hasFetchedConfig) {
                // The retry cannot loop, because both fetch outcomes set the flag before calling
                // back.
                fetchShareSuffixConfig { doShareWithSuffixText(context, link, title, sectionCode) }
                return
            }

            try {
                CLog.d(TAG, "doShareWithSuffixText")
                val suffix = getSuffixText(sectionCode)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                var newTitle: String? = title + " \n\n " + link
                // Concatenating a Spanned keeps only its text, so a suffix like "<b>More</b>"
                // becomes " More" with its styling dropped.
                newTitle += " "+suffix
                newTitle = App.instance.translate(newTitle!!)
                // Each ideographic (full-width) space becomes two ASCII spaces.
                newTitle = newTitle?.replace("\u3000","  ")
                shareIntent.putExtra(Intent.EXTRA_TEXT, newTitle)
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(Intent.createChooser(shareIntent, App.instance.translate(title)))
            }catch (ex: Exception) {
                CLog.d(TAG, "doShareWithSuffixText error -> ${ex.message}")
                ex.printStackTrace()
            }
        }

        private fun fetchShareSuffixConfig(complete: () -> Unit) {
            // The first lambda marks the fetch done and resumes sharing, the second saves the
            // received config, and the third logs the error and also resumes.
            MasterApiManager.create().getShareSuffix({
                CLog.d(TAG, "fetchShareSuffixConfig complete")
                hasFetchedConfig = true
                complete()
            }, {
                config ->
                ShareSuffixConfigIns.saveConfig(config)
            }, {
                error ->
                CLog.d(TAG, "fetchShareSuffixConfig error -> $error")
                hasFetchedConfig = true
                complete()
            })
        }

        /**
         * When two entries share a sectionCode, the later one wins; an empty array gives an empty
         * map.
         */
        private fun initShareSuffixMap(data: Array<ShareSuffixConfig>): HashMap<String, String> {
            CLog.d(TAG, "initShareSuffixMap")
            val result = HashMap<String, String>()
            if (data.isNotEmpty()) {
                data.forEach {
                    result[it.sectionCode] = it.shareSuffix
                }
            }
            return result
        }

        private fun getSuffixText(sectionCode: String): Spanned {
            // An unknown section gives an empty suffix, leaving only a trailing space after the
            // link.
            val suffixText = shareSuffixMap[sectionCode] ?: ""

            // The flag-taking overload exists from API 24, and older versions use the
            // single-argument form.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(suffixText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(suffixText)
            }
        }

    }

}
