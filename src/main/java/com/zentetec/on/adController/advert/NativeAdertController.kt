/*
 * Fills a FrameLayout with a native ad for AdvertController. Each loadAd call inflates
 * ad_native_layout, adds it to the container without clearing it, and binds the image, title and
 * status. It also fires the logUrl and the timestamped prepend through WebLog, and wires the
 * container's click to log alt and redirect to clickUrl via App.
 */
package com.zentetec.on.adController.advert

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.zentetec.on.R
import com.zentetec.on.adController.OpenXAdListener
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.OpenXAD.Ad
import com.zentetec.on.utilities.WebLog

import java.net.URLDecoder

import on.racing.com.horseboss.extensions.loadImgByRatio

class NativeAdertController(_context: Context, _callbackInterface: OpenXAdListener) {
    private val context: Context = _context
    private val callbackInterface: OpenXAdListener = _callbackInterface
    private lateinit var adContainer: FrameLayout

    fun loadAd(_adContainer: FrameLayout, _ad: Ad) {
        // Kept in a field so the click lambda below can read the container's context.
        adContainer = _adContainer

        val layout = LayoutInflater.from(context).inflate(R.layout.ad_native_layout, null) as LinearLayout
        adContainer.addView(layout)

        val imgView = layout.findViewById<ImageView>(R.id.imgView)
        imgView.loadImgByRatio(_ad.imageurl)

        val title = layout.findViewById<CusTranslateTextView>(R.id.title)
        // Text is URL-decoded, so "+" becomes a space; a malformed escape leaves it undecoded. Only
        // the banner text is trimmed first.
        title.setText(try { URLDecoder.decode(_ad.bannertext.trim(), "UTF-8") } catch (e: IllegalArgumentException) { _ad.bannertext.trim() })

        val status = layout.findViewById<CusTranslateTextView>(R.id.status)
        status.setText(try { URLDecoder.decode(_ad.statustext, "UTF-8") } catch (e: IllegalArgumentException) { _ad.statustext })

        val logUrl = _ad.logUrl
        logUrl?.let { WebLog.getInstance().takeLog(it.trim()) }
        val prepend = _ad.prepend
        if (prepend != null) {
            // For example, "log?t={Timestamp}" has its placeholder swapped for App's local
            // timestamp; the opening and closing brackets may each be either style.
            WebLog.getInstance().takeLog(prepend.replace(Regex("(?i)[\\[{]timestamp[\\]}]"), App.instance.getLocalTimestamp()))
        }

        // The lambda captures this _ad, and a later loadAd call replaces it with a new listener.
        adContainer.setOnClickListener {
            WebLog.getInstance().takeLog(_ad.alt.trim())
            App.instance.handleAdUrlRedirect(adContainer.context, _ad.clickUrl)
        }
    }
}
