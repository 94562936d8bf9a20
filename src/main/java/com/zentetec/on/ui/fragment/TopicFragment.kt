/*
 * Displays a web topic page in a WebView and decides where each link opened inside it goes.
 * onViewCreated reads the landing tag and an optional link from the arguments, configures the
 * WebView and installs a redirect handler. It then loads link, or the tag's landingParm when link
 * is empty. Links ending in "&newTab" go to the hosting activity through TopicFragmentListener,
 * links for which isOutAppUrl is true go to App's ad redirect handler, and all others load in the
 * same WebView. onResume sends analytics only for the landing page.
 */
package com.zentetec.on.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.zentetec.on.R
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.WebViewHelper

class TopicFragment : Fragment() {
    private lateinit var landingData: SiteMapConfig.Overview.Tag
    /**
     * This is set in onAttach only when the activity implements the interface. Otherwise it stays
     * null, and "&newTab" links are then dropped silently.
     */
    private var listener: TopicFragmentListener? = null
    private lateinit var link: String
    private var type: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // An empty link means the landing page itself is shown, which also decides whether
        // onResume sends analytics.
        link = arguments!!.getString("link", "")
        type = arguments!!.getString("type", "")

        requireView().findViewById<WebView>(R.id.topicWebView).settings.defaultTextEncodingName = "utf-8"
        requireView().findViewById<WebView>(R.id.topicWebView).settings.allowFileAccess = false
        requireView().findViewById<WebView>(R.id.topicWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.topicWebView).webViewClient = object : WebViewHelper.CusWebViewClient(){
            override fun handleUrlRedirect(view: WebView, url: String): Boolean {
                CLog.d("yyr_debug", "topicWebView url >> $url")
                if (url.endsWith("&newTab")) {
                    listener?.onTopicFragmentStartNewWebView(url, "topic-sub")
                } else if (isOutAppUrl(url)) {
                    try {
                        // Failures from the redirect handler are only printed, so the WebView
                        // remains usable.
                        App.instance.handleAdUrlRedirect(context!!, url)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else
                    view.loadUrl(url)
                // Returning true means the WebView never navigates on its own; each branch above
                // handles the URL itself.
                return true
            }
        }

        if (link.isEmpty()) {
            requireView().findViewById<WebView>(R.id.topicWebView).loadUrl(landingData.landingParm)
        } else {
            requireView().findViewById<WebView>(R.id.topicWebView).loadUrl(link)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!landingData.urchinTag.isEmpty()) {
            // Analytics are sent only when no link was given, so pages opened through a link are
            // not counted. When urchinTag is non-empty, a default urchin must exist or the !!
            // throws.
            if (link.isEmpty()) {
                val urchinModel = SiteMapIns.getDefaultUrchin(landingData)!!
                AnalyticsHelper.sendUrchinWithSpecials(urchinModel, urchinModel.action.toString(), landingData.title)
                AnalyticsHelper.sendFirebaseLogEvent(
                        context!!,
                        landingData.firebaseTag?.first(),
                        urchinModel.action.toString())
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is TopicFragmentListener) {
            listener = activity
        }
    }

    /**
     * Returns false only for http or https URLs that contain none of the listed share, redirect,
     * disclaimer and response paths. Any other scheme, or an http(s) URL containing one of them,
     * returns true. For example, a plain https article URL gives false and loads in place, while a
     * mailto: URL gives true.
     */
    fun isOutAppUrl(url: String): Boolean {
        return if ((url.startsWith("http://") || url.startsWith("https://"))
                && !url.contains("facebook.com/sharer")
                && !url.contains("google.com/share")
                && !url.contains("weibo.com/share")
                && !url.contains("twitter.com/home")
                && !url.contains("on.cc/redirect")
                && !url.contains("on.cc/disclaimer/index.html")
                && !url.contains("on.cc/mem/respons.html")) {
            false
        } else {
            true
        }
    }

    /**
     * The hosting activity implements this to open the given URL in a new web view, tagged with
     * the given type.
     */
    interface TopicFragmentListener {
        fun onTopicFragmentStartNewWebView(link: String, type: String)
    }
}
