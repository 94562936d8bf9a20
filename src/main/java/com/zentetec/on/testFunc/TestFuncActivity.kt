/*
 * A test screen that fetches one ad's HTML and shows it in two web views: a bottom one built in
 * code and the topBanner view from the layout. Each resume configures a fresh bottom web view,
 * starts a fetch on the loader, and posts a handler task that polls every second until the
 * loader's HTML is non-null. displayAd then wraps that HTML in a page, sizes both banners from the
 * loader's target, and loads the page into both views. A swipe refresh instead hands
 * bottomBannerLayer to a banner controller. The handler and its runnable are shared with
 * onDestroy, which removes any pending poll.
 */
package com.zentetec.on.testFunc

import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.banner.OpxBannerController
import com.zentetec.on.adControllerWithKotlin.openX.CusAdWebView
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.utilities.WebViewHelper
import com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.config.BasicConfig
import com.zentetec.on.log.CLog

import kotlinx.android.synthetic.main.activity_test_func.*

class TestFuncActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

	
	// Replaced on every resume; it joins bottomBannerLayer only once displayAd runs.
	private var adWebView: CusAdWebView? = null
	
	// Fills adHtml and target later; both the poll and displayAd read them.
	private var adLoader: OpxAdTestLoader = OpxAdTestLoader()
	// A Handler built without a looper binds to the constructing thread's looper, which is the
	// main thread for an activity field, so posted polls run on the UI thread.
	private val handler: Handler = Handler()
	// Kept so the previous poll can be removed before a new one is posted, and again in onDestroy.
	private var runnable: Runnable? = null
	
	// Both controllers are created lazily on first use and then reused on later loads.
	private var transpageController: OpxTranspageController? = null
	private var bannerController: OpxBannerController? = null
	
	// The spinner turned on here is turned off at the end of loadBanner, right after that method
	// starts its load call.
	override fun onRefresh() {
		CLog.d("new_ad_test", "TestFuncActivity onRefresh()")
		testSwipeLayout.isRefreshing = true
		loadBanner()
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_test_func)
		// Only the refresh listener is set here; the first ad load happens in onResume.
		testSwipeLayout.setOnRefreshListener(this)
		
	}
	
	override fun onDestroy() {
		// Stops a pending poll from running, and calling displayAd, after the activity is gone.
		runnable?.let { handler.removeCallbacks(it) }
		super.onDestroy()
	}
	
	override fun onResume() {
		super.onResume()
		// Runs on every resume, so coming back to the screen builds a new web view and restarts
		// the fetch.
		debugHouseAd()
	}
	
	private fun debugHouseAd() {
		CLog.d("yyr_debug", "TestFuncActivity debugHouseAd()")
		adWebView = CusAdWebView(this@TestFuncActivity)
		// The !! throws a NullPointerException if config, remoteSetting or adConfig is null.
		adWebView?.setHardwareAcceleration(BasicConfigIns.config?.remoteSetting?.adConfig!!.otherHardwareAcc)
		adWebView?.setBackgroundColor(0)
		adWebView?.setScrollEnable(false)
		adWebView?.setNestedScrollingEnabled(false)
		adWebView?.setFocusableInTouchMode(false)
		adWebView?.setVerticalScrollBarEnabled(false)
		adWebView?.setHorizontalScrollBarEnabled(false)
		adWebView?.settings?.blockNetworkImage = false
		adWebView?.settings?.blockNetworkLoads = false
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			adWebView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
		}
	
		adWebView?.settings?.allowFileAccess = true
		adWebView?.settings?.javaScriptEnabled = true
		adWebView?.settings?.loadWithOverviewMode = true //使页面全屏显示
		adWebView?.settings?.useWideViewPort = true //优先使用页面配置
		adWebView?.settings?.builtInZoomControls = false
		adWebView?.settings?.displayZoomControls = false
		adWebView?.settings?.textZoom = 100
		adWebView?.settings?.domStorageEnabled = true
		adWebView?.settings?.allowContentAccess = true

		// Link navigation goes to App's redirect handling, and the bottom layer is shown only when
		// the page finishes loading.
		adWebView?.setWebViewClient(object : WebViewHelper.CusWebViewClient() {
			override fun handleUrlRedirect(view: WebView, url: String): Boolean {
				return App.instance.handleAdUrlRedirect(this@TestFuncActivity, url)
			}
			
			override fun onPageFinished(view: WebView?, url: String?) {
				super.onPageFinished(view, url)
				bottomBannerLayer.visibility = View.VISIBLE
			}
			
			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onPageStarted(..) url >> $url, favicon >> $favicon")
			}
			
			override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
				super.onReceivedError(view, request, error)
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onReceivedError(.) request >> ${request?.url}, error >> ${error?.description}")
			}
			
			override fun onLoadResource(view: WebView?, url: String?) {
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onLoadResource(..) url >> $url")
				// Case-insensitive match: this one URL is only logged and never reaches the base
				// client, while every other resource goes to super.
				if (url.equals("http://127.0.0.1/favicon.ico", true)) {
					CLog.d("yyr_debug", "normalAdView" + " || " + "onLoadResource(..) 111")
				} else {
					CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onLoadResource(..) 222")
					super.onLoadResource(view, url)
				}
			}
			
			override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onReceivedSslError(..) error.url >> ${error?.url}, error >> $error")
				super.onReceivedSslError(view, handler, error)
			}
		})
	
		// Placement "254"; the result shows up later in adLoader.adHtml, not as a return value.
		adLoader.startLoadOpxData("254", OpxAdController.AdType.BOTTOM_BANNER)
		
		// Poll every second until the ad HTML has been loaded
		runnable?.let { handler.removeCallbacks(it) }
		// A null adHtml reschedules the same runnable 1000 ms later, with no attempt limit, so
		// polling runs until HTML arrives or onDestroy removes it.
		runnable = Runnable {
			CLog.d("yyr_debug", "TestFuncActivity runnable")
			if (adLoader.adHtml == null) {
				handler.postDelayed(runnable!!, 1000)
			} else {
				// The runnable already runs on the main thread, so runOnUiThread calls displayAd
				// at once.
				runOnUiThread {
					displayAd()
				}
			}
		}
		handler.post(runnable!!)
	}
	
	private fun displayAd() {
		CLog.d("yyr_debug", "TestFuncActivity displayAd()")
		var adHeight = App.instance.calcPx(320.0, 50.0)
		val hws = adLoader.target?.split(":".toRegex())
		if (hws!!.size >= 2) {
			adHeight = App.instance.calcPx(320.0, hws[1].toDouble())
		}
		CLog.d("yyr_debug", "TestFuncActivity displayAd() adHeight >> $adHeight")
		bottomBannerLayer.addView(adWebView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight))
		
		// Method calls bind tighter than +, so plus and both replace calls apply only to
		// "</script>" plus the ad HTML and the closing tags. For example, width="640" height="100"
		// in the ad becomes width="320" height="50".
		var contentHtml =
				"<html>" +
						"<body>" +
						"<style type='text/css'>a { -webkit-tap-highlight-color: rgba(255, 255, 255, 0.01); }" +
						"html,body, #showArea, #androidcontent {margin: 0 0 0 0;padding: 0 0 0 0;background-color:transparent;}" +
						"body {position: relative;}" +
						"</style>" + "<script>" +
						"if ( document.getElementById('Toolbar') ) {" +
						"document.getElementById('Toolbar').style.display = 'none';" +
						"smartTone = true;" +
						"}" +
						"</script>"
								.plus(adLoader.adHtml?.trim().toString())
								.plus("</body></html>")
								.replace("width=\"640\" height=\"100\"", "width=\"320\" height=\"50\"")
								.replace("width=\"640\" height=\"200\"", "width=\"320\" height=\"100\"")
		// With a two-part target, 320 or 640 widths become 100%, and the height equal to the
		// target's second part becomes 100%. For example, target "320:50" turns height="50" into
		// height="100%", so the ad fills the container sized by adHeight.
		val hwAd2 = adLoader.target?.split(":".toRegex())
		if (hwAd2!!.size >= 2) {
			contentHtml = contentHtml.replace("width=\"320\"", "width=\"100%\"")
			contentHtml = contentHtml.replace("width=\"640\"", "width=\"100%\"")
			contentHtml = contentHtml.replace("height=\"" + adLoader.target?.split(":".toRegex())!![1] + "\"", "height=\"" + "100%" + "\"")
		}
		CLog.d("yyr_debug", "TestFuncActivity" + " || " + "contentHtml >> $contentHtml")
		// With a null base URL, the page is loaded from the string itself; the same contentHtml is
		// reused for topBanner below.
		adWebView?.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null)
		bottomBannerLayer.setBackgroundColor(Color.GREEN)
		
		// topBanner comes from the layout; it gets the same height, settings and page as the
		// bottom web view.
		topBanner.layoutParams.height = adHeight
		topBanner.setHardwareAcceleration(BasicConfigIns.config?.remoteSetting?.adConfig!!.otherHardwareAcc)
		topBanner.setBackgroundColor(0)
		topBanner.setScrollEnable(false)
		topBanner.setNestedScrollingEnabled(false)
		topBanner.setFocusableInTouchMode(false)
		topBanner.setVerticalScrollBarEnabled(false)
		topBanner.setHorizontalScrollBarEnabled(false)
		topBanner.settings?.blockNetworkImage = false
		topBanner.settings?.blockNetworkLoads = false
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			topBanner.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
		}
	
		topBanner.settings?.allowFileAccess = true
		topBanner.settings?.javaScriptEnabled = true
		topBanner.settings?.loadWithOverviewMode = true //使页面全屏显示
		topBanner.settings?.useWideViewPort = true //优先使用页面配置
		topBanner.settings?.builtInZoomControls = false
		topBanner.settings?.displayZoomControls = false
		topBanner.settings?.textZoom = 100
		topBanner.settings?.domStorageEnabled = true
		topBanner.settings?.allowContentAccess = true
	
		// Same client as the bottom view, except that page finish changes no visibility, because
		// the top layer is shown directly after loading.
		topBanner.setWebViewClient(object : WebViewHelper.CusWebViewClient() {
			override fun handleUrlRedirect(view: WebView, url: String): Boolean {
				return App.instance.handleAdUrlRedirect(this@TestFuncActivity, url)
			}
			
			override fun onPageFinished(view: WebView?, url: String?) {
				super.onPageFinished(view, url)
			}
			
			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onPageStarted(..) url >> $url, favicon >> $favicon")
			}
			
			override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
				super.onReceivedError(view, request, error)
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onReceivedError(.) request >> ${request?.url}, error >> ${error?.description}")
			}
			
			override fun onLoadResource(view: WebView?, url: String?) {
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onLoadResource(..) url >> $url")
				if (url.equals("http://127.0.0.1/favicon.ico", true)) {
					CLog.d("yyr_debug", "normalAdView" + " || " + "onLoadResource(..) 111")
				} else {
					CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onLoadResource(..) 222")
					super.onLoadResource(view, url)
				}
			}
			
			override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
				CLog.d("yyr_debug", "TestFuncActivity" + " || " + "onReceivedSslError(..) error.url >> ${error?.url}, error >> $error")
				super.onReceivedSslError(view, handler, error)
			}
		})
		
		topBanner.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null)
		topBannerLayer.setBackgroundColor(Color.BLUE)
		topBannerLayer.visibility = View.VISIBLE
	}
	
	// Placement "3439"; the controller is built with null as its second argument.
	private fun loadTranspage() {
		if (transpageController == null) {
			transpageController = OpxTranspageController(this, null)
		}
		transpageController?.startLoadOpxData("3439", OpxAdController.AdType.TRANSPAGE)
	}
	
	private fun loadBanner() {
		// The layer is shown before the load starts; the controller is bound to bottomBannerLayer
		// and requests placement "252" on each refresh.
		bottomBannerLayer.visibility = View.VISIBLE
		if (bannerController == null) {
			bannerController = OpxBannerController(this, bottomBannerLayer)
		}
		bannerController?.startLoadOpxData("252", OpxAdController.AdType.BOTTOM_BANNER)
		testSwipeLayout.isRefreshing = false
	}
}
