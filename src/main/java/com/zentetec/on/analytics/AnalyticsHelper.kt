/*
 * Sends analytics hits to two destinations: a counter page loaded through the shared WebUrchin
 * queue, and Firebase "select_content" events. Callers give a site-map tag, either as an index or
 * as an object, plus an action. SiteMapIns resolves the matching urchin data and Firebase event
 * for that pair. logAction sends both kinds of hit for one action, setting the Firebase screen
 * before logging the event. Urchin text takes the tc or sc form according to the app's language
 * setting, and each of tag and title gets at most one caller-supplied placeholder substitution.
 */
package com.zentetec.on.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object AnalyticsHelper {

    /**
     * A configured Firebase label that exactly equals one of these tokens is replaced by the label
     * passed at call time. A label that only contains a token keeps its configured value.
     */
    private val FIREBASE_LABEL_PLACEHOLDER_LIST = listOf(
        "<Sector ID>",
        "<StockNum>",
        "<Article ID>",
        "<Code>"
    )

    /**
     * Puts the supplement id into the tag and the supplement name into the title; null urchin data
     * sends nothing.
     */
    fun sendUrchinWithSpecials(urchinData: SiteMapConfig.Overview.Tag.UrchinData?, supplementId: String, supplementName: String) {
        if (urchinData == null)
            return
        sendUrchin(urchinData,
            "[supplement_name]", supplementId,
            "[專輯名稱]", supplementName)
    }

    /**
     * Puts the stock code into "[stockNum]" in the tag and the stock name into "[stock name]" in
     * the title.
     */
    fun sendUrchinWithStockCode(urchinData: SiteMapConfig.Overview.Tag.UrchinData?, stockCode: String, stockName: String) {
        if (urchinData == null)
            return
        sendUrchin(urchinData,
            "[stockNum]", stockCode,
            "[stock name]", stockName)
    }

    fun sendUrchinWithSector(urchinData: SiteMapConfig.Overview.Tag.UrchinData?, sectorId: String, sectorName: String) {
        if (urchinData == null)
            return
        sendUrchin(urchinData,
            "[sector name]", sectorId,
            "[sector name]", sectorName)
    }

    /**
     * Here a null article id or title also skips the hit, because both replacements must be
     * non-null strings.
     */
    fun sendUrchinWithNews(urchinData: SiteMapConfig.Overview.Tag.UrchinData?, articleId: String?, newsTitle: String?) {
        if (urchinData == null || articleId == null || newsTitle == null)
            return
        sendUrchin(urchinData,
            "[articleId]", articleId,
            "[title]", newsTitle)
    }

    /**
     * A placeholder is applied only when both it and its replacement are non-null, and
     * String.replace substitutes every occurrence.
     */
    fun sendUrchin(
            urchinData: SiteMapConfig.Overview.Tag.UrchinData?,
            tagPlaceholder: String? = null, tagReplacement: String? = null,
            titlePlaceholder: String? = null, titleReplacement: String? = null) {
        if (urchinData == null)
            return
        // The <tag>, <title> and <timestamp> markers are filled in below; the tag is inserted as
        // is, while the title is URL-encoded first.
        var templateUrl = "${IpConfigIns.getConfig()?.urchinHost}utm/hk_m18_apps_counter.html?para2=HKM18AP&para1=<tag>&title=<title>&t=<timestamp>"
        val tag: String?
        val title: String?
        try {
            // A true isZh selects the tc texts; otherwise the sc texts are used.
            if (App.instance.settingHolder.isZh) {
                tag = urchinData.tag!!.tc
                title = urchinData.title!!.tc
            } else {
                tag = urchinData.tag!!.sc
                title = urchinData.title!!.sc
            }

            // Nothing is sent when the text for the current language is missing
            if (tag != null && title != null) {
                var tagEncoded = tag
                var titleEncoded = title
                tagEncoded = if ("preLive_app".equals("uat_app", ignoreCase = true)) tagEncoded.replace("/m18_app", "/m18_app/UAT_3.38") else tagEncoded
                titleEncoded = if ("preLive_app".equals("uat_app", ignoreCase = true)) titleEncoded.replace("android_", "android_UAT_3.38_") else titleEncoded

                // For example, tag "/a/[stockNum]" with the pair ("[stockNum]", "00700") becomes
                // "/a/00700".
                if (tagPlaceholder != null && tagReplacement != null)
                    tagEncoded = tagEncoded.replace(tagPlaceholder, tagReplacement)
                if (titlePlaceholder != null && titleReplacement != null)
                    titleEncoded = titleEncoded.replace(titlePlaceholder, titleReplacement)

                templateUrl = templateUrl.replace("<tag>", tagEncoded)
                // Encoding happens after substitution, so a replaced name such as a stock name is
                // encoded along with the rest of the title.
                titleEncoded = URLEncoder.encode(titleEncoded, "UTF-8")
                templateUrl = templateUrl.replace("<title>", titleEncoded)
                templateUrl = templateUrl.replace("<timestamp>", App.instance.getLocalTimestamp())

                // The URL is queued in WebUrchin and loads at once only if no other hit is in
                // flight.
                WebUrchin.instance.sendRequest(templateUrl)
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns silently when no Firebase tag matches this index and action. A placeholder-token
     * label is sent as the caller's label, which may be null.
     */
    fun sendFirebaseLogEvent(context: Context, tagIdx: Int, action: String, label: String? = null) {
        val event = SiteMapIns.findFirebaseTag(tagIdx, action)?.event ?: return
        if (FIREBASE_LABEL_PLACEHOLDER_LIST.contains(event.label)) {
            sendFirebaseLogEvent(context, event.action, event.category, label, event.name)
        } else {
            sendFirebaseLogEvent(context, event.action, event.category, event.label, event.name)
        }
    }

    /**
     * Same lookup and label rule as the index overload, but keyed by the tag object.
     */
    fun sendFirebaseLogEvent(context: Context, tag: SiteMapConfig.Overview.Tag, action: String, label: String? = null) {
        val event = SiteMapIns.findFirebaseTag(tag, action)?.event ?: return
        if (FIREBASE_LABEL_PLACEHOLDER_LIST.contains(event.label)) {
            sendFirebaseLogEvent(context, event.action, event.category, label, event.name)
        } else {
            sendFirebaseLogEvent(context, event.action, event.category, event.label, event.name)
        }
    }

    /**
     * Takes already-resolved Firebase data; null sends nothing.
     */
    fun sendFirebaseLogEvent(context: Context, firebaseData: SiteMapConfig.Overview.Tag.FirebaseData?, label: String? = null) {
        if (firebaseData == null)
            return
        val event = firebaseData.event
        if (FIREBASE_LABEL_PLACEHOLDER_LIST.contains(event.label)) {
            sendFirebaseLogEvent(context, event.action, event.category, label, event.name)
        } else {
            sendFirebaseLogEvent(context, event.action, event.category, event.label, event.name)
        }
    }

    /**
     * Every public overload ends here, logging one "select_content" event with four string
     * parameters, any of which but the screen name may be null.
     */
    private fun sendFirebaseLogEvent(context: Context, action: String?, eventCategory: String?, label: String?, screenName: String) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val params = Bundle()
        params.putString("action", action)
        params.putString("event_category", eventCategory)
        params.putString("label", label)
        params.putString("screen_name", screenName)
        firebaseAnalytics.logEvent("select_content", params)
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    fun setFirebaseScreen(context: Context, screenName: String) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.setCurrentScreen(context as Activity, screenName, null /* class override */)
    }

    /**
     * The placeholder pairs affect only the urchin hit. The Firebase event gets no label argument,
     * so a placeholder-token label is sent as null.
     */
    fun logAction(context: Context, tagIdx: Int, action: String,
                  tagPlaceholder: String? = null, tagReplacement: String? = null,
                  titlePlaceholder: String? = null, titleReplacement: String? = null) {
        sendUrchin(SiteMapIns.findUrchinByAction(tagIdx, action),
            tagPlaceholder, tagReplacement,
            titlePlaceholder, titleReplacement)
        val firebaseEvent = SiteMapIns.findFirebaseTag(tagIdx, action)
        if (firebaseEvent != null) {
            setFirebaseScreen(context, firebaseEvent.screenName!!)
            sendFirebaseLogEvent(context, firebaseEvent)
        }
    }

    /**
     * Same flow as the index overload, resolved by tag object instead.
     */
    fun logAction(context: Context, tag: SiteMapConfig.Overview.Tag, action: String,
                  tagPlaceholder: String? = null, tagReplacement: String? = null,
                  titlePlaceholder: String? = null, titleReplacement: String? = null) {
        sendUrchin(SiteMapIns.findUrchinByAction(tag, action),
            tagPlaceholder, tagReplacement,
            titlePlaceholder, titleReplacement)
        val firebaseEvent = SiteMapIns.findFirebaseTag(tag, action)
        if (firebaseEvent != null) {

            setFirebaseScreen(context, firebaseEvent.screenName!!)
            AnalyticsHelper.sendFirebaseLogEvent(context, firebaseEvent)
        }
    }

    /**
     * Uses fixed tag index 101 and action "click_top_bar": code fills "[code]" in the urchin tag
     * and name fills "[name]" in the urchin title.
     */
    fun logUrchinFirebase_3TopIndex(context: Context, code: String, name: String) {
        logAction(context, 101, "click_top_bar",
            "[code]", code,
            "[name]", name)
    }
}
