/*
 * Prepares ad HTML for a WebView: it configures settings, wraps fragments in a page, rewrites
 * fixed sizes and stock-code placeholders, escapes text, and strips beacon and tracking markup.
 * Apart from setWebViewSetting, the companion functions are pure string transforms.
 * CusWebViewClient sends both URL callbacks to one overridable hook, and CusWebChromeClient
 * refuses location requests.
 */
package com.zentetec.on.utilities

import android.annotation.SuppressLint
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zentetec.on.log.CLog

import java.util.regex.Pattern

class WebViewHelper {

    companion object {
        /**
         * A null view is ignored. textZoom 100 keeps page text at its own size whatever the system
         * font scale is.
         */
        fun setWebViewSetting(webView: WebView?) {
            webView?.settings?.apply {
                allowFileAccess = true
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                setGeolocationEnabled(true)
                databaseEnabled = true
                //adjust font size
                textZoom = 100
            }
        }

        /**
         * Puts content in a page with a device-width, non-scalable viewport, no margins and a
         * transparent background. Its script hides any element whose id is Toolbar.
         */
        fun wrapHtmlContent(content : String) : String{
            return "<html><head><link rel='icon' href='data:;base64,='><link rel='icon' href='data:;base64,iVBORw0KGgo='><meta name=\"viewport\" " +
                    "content=\"width=device-width, user-scalable=no\"></head><body style=\"padding:0px;margin:0px;\"><style type='text/css'>a { -webkit-tap-highlight-color:" +
                    " rgba(255, 255, 255, 0.01); }html,body, #showArea, #androidcontent {margin: 0 0 0 0;padding: 0 0 0 0;background-color:transparent;}" +
                    "body {position: relative;}</style><script>if ( document.getElementById('Toolbar') ) {document.getElementById('Toolbar').style.display = 'none';" +
                    "smartTone = true;}\t</script><body>$content</body></html>"
        }

        /**
         * With a colon, the text after the first colon is the height to stretch: vi:250 turns
         * width="320" and height="250" or height="480" into 100%. That text goes into the regex
         * unescaped, and a trailing colon gives an empty height. Without a colon, _blank also
         * stretches heights 50 and 100, and vi only stretches widths.
         */
        fun replaceWidthHeight(html: String, target: String?): String {

            if (target == null) return html
            var tmpHtml = html

            if (target.split(":".toRegex()).count() >= 2) {

                val afterReplaceWidthAsSize = Regex("width=\"(320|640)\"").replace(tmpHtml, "width=\"100%\"")

                val heightSplit: String = target.split(":".toRegex()).get(1)
                val pattern = "height=\"($heightSplit|480)\""
                val regex = Regex(pattern)
                tmpHtml = regex.replace(afterReplaceWidthAsSize, "height=\"100%\"")
            } else if (target.contains("_blank")) {
                val afterReplaceWidthAsSize = Regex("width=\"(320|640)\"").replace(tmpHtml, "width=\"100%\"")
                tmpHtml = Regex("height=\"(50|100)\"").replace(afterReplaceWidthAsSize, "height=\"100%\"")
            } else if (target.contains("vi")) {
                tmpHtml = Regex("width=\"(320|640)\"").replace(tmpHtml, "width=\"100%\"")
            }

            return tmpHtml
        }

        /**
         * Replaces every #quoteSearchAd# placeholder, ignoring case.
         */
        fun replaceStockCode(html: String, stockCode: String?): String {
            return if (stockCode != null)
                html.replace("#quoteSearchAd#", stockCode, true)
            else
                html
        }

        /**
         * Works in one pass, so an ampersand added by an entity is never escaped again: a<b&c
         * becomes a&lt;b&amp;c.
         */
        fun escapeHTML(text : String): String {
            val length = text.length
            if (length == 0) {
                return text
            }
            val out = StringBuilder(text.length)
            for (i in text.indices) {
                val ch = text[i]
                if (ch == '\'') out.append("&#x27;") else if (ch == '"') out.append("&quot;") else if (ch == '&') out.append(
                    "&amp;"
                ) else if (ch == '<') out.append("&lt;") else if (ch == '>') out.append("&gt;") else out.append(
                    ch
                )
            }
            return out.toString()
        }

        /**
         * Matches only single-quoted beacon_ ids. Without DOTALL the match cannot cross a line
         * break, and it ends at the first closing div.
         */
        fun removeBeaconLogUrl(contentHtml: String): String {
            val beaconRegex = Regex(pattern = "<div[^>]*id='beacon_[^>]*>.*?</div>")
            return beaconRegex.replace(contentHtml, "")
        }

        /**
         * With DOTALL and a greedy group, the match runs from the first opening tag to the last
         * closing tag, so several tags come back as one block. No tag gives an empty string.
         */
        fun getOnTrackingTag(contentHtml: String): String {
            val adMobPattern = Pattern.compile("<onTrackingTag>(.*)</onTrackingTag>", Pattern.DOTALL)
            val matcher = adMobPattern.matcher(contentHtml)
            if (matcher.find() && matcher.group(1) != null) {
                return matcher.group(1)!!
            }

            return ""
        }

        /**
         * Uses the same greedy span, so everything between the first opening and the last closing
         * tag is removed.
         */
        fun removeOnTrackingTag(contentHtml: String): String {
            val adMobPattern = Pattern.compile("<onTrackingTag>(.*)</onTrackingTag>", Pattern.DOTALL)
            val matcher = adMobPattern.matcher(contentHtml)
            return matcher.replaceAll("")
        }
    }

    open class CusWebViewClient : WebViewClient() {

        /**
         * Both overloads send the URL to handleUrlRedirect. A null view fails the non-null
         * assertion.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            CLog.d("yyr_debug","WebViewHelper.CusWebViewClient shouldOverrideUrlLoading(..) url")
            return handleUrlRedirect(view!!, url!!)
        }

        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            CLog.d("yyr_debug","WebViewHelper.CusWebViewClient shouldOverrideUrlLoading(..) request")
            // A null request turns into the string "null".
            return handleUrlRedirect(view!!, request?.url.toString())
        }

        /**
         * Returning false lets the WebView load the URL itself. An override returns true to handle
         * the URL instead.
         */
        open fun handleUrlRedirect(view: WebView, url: String): Boolean {
            CLog.d("new_ad_test", "WebViewHelper.CusWebViewClient handleUrlRedirect(..)")
            return false
        }
    }

    open class CusWebChromeClient : WebChromeClient() {

        /**
         * Denies location to every origin without keeping the choice, so the prompt comes again on
         * the next request.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            callback?.invoke(origin, false, false)
        }
    }


}
