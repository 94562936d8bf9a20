/*
 * Shows one native ad from an OpenXAD response inside a given frame. The constructor inflates the
 * ad layout into the frame and keeps its image, title, status and two dividers, and loadAd fills
 * them in. loadAd sets divider visibility from the host context and the Divider option, then
 * copies the image and decoded texts from the ad, sends its tracking logs and makes a click on the
 * frame log and redirect. When the ad object's ad is null only the dividers change, and a
 * finishing host activity stops everything.
 */
package com.zentetec.on.adControllerWithKotlin

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.zentetec.on.R
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog
import java.net.URLDecoder
import on.racing.com.horseboss.extensions.loadImgByRatio

class NativeAdController(
        context: Context,
        rootView: FrameLayout,
        adType: OpxAdController.AdType,
        adObj: OpenXAD,
        val divider: Divider = Divider.ShowNormal): AdViewController(context, rootView, adType) {

    private var nativeAdObj: OpenXAD = adObj
    private lateinit var nativeAdView: LinearLayout
    private lateinit var imgView: ImageView
    private lateinit var titleView: CusTranslateTextView
    private lateinit var statusView: CusTranslateTextView
    private lateinit var topDivider: View
    private lateinit var bottomDivider: View

    init {
        // Inflated without a parent, so the layout root's own XML layout attributes are not
        // applied; addView gives it the frame's default params.
        nativeAdView = LayoutInflater.from(context).inflate(R.layout.layout_ad_native, null) as LinearLayout
        rootView.addView(nativeAdView)

        imgView = nativeAdView.findViewById(R.id.imgView)
        titleView = nativeAdView.findViewById(R.id.title)
        statusView = nativeAdView.findViewById(R.id.status)
        topDivider = nativeAdView.findViewById(R.id.topDivider)
        bottomDivider = nativeAdView.findViewById(R.id.botmDivider)
    } // constructor

    override fun loadAd() {
        // A finishing activity gets no dividers, content, logs or click handler.
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
        }

        CLog.d("yyr_debug", "NativeAdController >> advertIndex: $advertIndex")

        // Divider visibility
        val isMainActivity = (context is MainActivity)
        // The host context sets the first divider state: a MainActivity host hides both, any other
        // host with advertIndex not -1 hides only the top, and otherwise the layout's own
        // visibility stays.
        if (isMainActivity) {
            CLog.d("yyr_debug", "NativeAdController >> context is MainActivity")
            topDivider.visibility = View.GONE
            bottomDivider.visibility = View.GONE
        } else if (advertIndex != -1) {
            topDivider.visibility = View.GONE
            bottomDivider.visibility = View.VISIBLE
        }

        // The Divider option is applied last, so ShowNone and ShowBoth override the context rule
        // while ShowNormal keeps it.
        when (divider) {
            Divider.ShowNone -> {
                topDivider.visibility = View.GONE
                bottomDivider.visibility = View.GONE
            }
            Divider.ShowBoth -> {
                topDivider.visibility = View.VISIBLE
                bottomDivider.visibility = View.VISIBLE
            }
            Divider.ShowNormal -> { }
        }

        // Each field is optional; a null or blank one is skipped and leaves that view as it was.
        nativeAdObj.ad?.run {
            if (!imageurl.isNullOrBlank()) {
                imgView.loadImgByRatio(imageurl)
            }
            if (!bannertext.isNullOrBlank()) {
                // Decoding turns '+' into a space and %XX escapes into UTF-8 characters; with a
                // malformed escape the trimmed text is shown undecoded.
                titleView.text = try { URLDecoder.decode(bannertext.trim(), "UTF-8") } catch (e: IllegalArgumentException) { bannertext.trim() }
            }
            if (!statustext.isNullOrBlank()) {
                statusView.text = try { URLDecoder.decode(statustext.trim(), "UTF-8") } catch (e: IllegalArgumentException) { statustext.trim() }
            }
            // These logs are sent on every loadAd call, not once per controller.
            if (!logUrl.isNullOrBlank()) {
                AdLogHelper.instance.log(logUrl.trim())
            }
            if (!prepend.isNullOrBlank()) {
                // Case-insensitively replaces each bracketed or braced timestamp token, e.g.
                // "t={Timestamp}" becomes "t=" followed by App's local timestamp.
                val prePend = prepend.replace("""(?i)[\[{]timestamp[]}]""".toRegex(), App.instance.getLocalTimestamp())
                AdLogHelper.instance.log(prePend)
            }

            // The handler covers the whole frame and replaces any earlier one; a click logs the
            // trimmed alt URL, then passes clickUrl to App for redirection.
            rootView.setOnClickListener {
                AdLogHelper.instance.log(alt.trim())
                App.instance.handleAdUrlRedirect(context, clickUrl)
            } //clickUrl
        }
    }

    enum class Divider {
        ShowNormal,
        ShowNone,
        ShowBoth
    }

} // class
