/*
 * Holds the app's remote configuration as nested data classes that mirror a JSON document. Gson
 * fills them through the `@SerializedName` keys, so a property name can differ from its JSON key,
 * as `MappingSzShStock` becomes `mappingSzShStock`. Data only flows downward from the single
 * `remote_setting` object into the grouped settings. Many values that look numeric, such as
 * timeouts and `force_update`, stay strings here. The only logic is in `BottomBannerConfig`, which
 * turns its padding strings into integers on demand.
 */
package com.zentetec.on.data.gson.config

import com.google.gson.annotations.SerializedName
import com.zentetec.on.core.App

/**
 * The root holds just one member. The whole JSON document must nest its settings under the
 * `remote_setting` key.
 */
data class BasicConfig(
    @SerializedName("remote_setting")
    val remoteSetting: RemoteSetting
) {
    /**
     * The logout timeout, refresh interval and page-transition timeout are kept as raw strings.
     * Nothing in this class parses them, so format and units are left to whatever reads them.
     */
    data class RemoteSetting(
        @SerializedName("version_checking")
        val versionChecking: VersionChecking,
        @SerializedName("auto_logout_timeout")
        val autoLogoutTimeout: String,
        @SerializedName("auto_refresh_index_interval")
        val autoRefreshIndexInterval: String,
        @SerializedName("transpage_timeout")
        val transpageTimeout: String,
        @SerializedName("content_link2localbrowser")
        val contentLink2localbrowser: Boolean,
        @SerializedName("disclaimer_checking")
        val disclaimerChecking: DisclaimerChecking,
        @SerializedName("push_setting")
        val pushSetting: PushSetting,
        @SerializedName("newsConfig")
        val newsConfig: NewsConfig,
        @SerializedName("adConfig")
        val adConfig: AdConfig,
        @SerializedName("footerType")
        val footerType: FooterType,
        @SerializedName("MappingSzShStock")
        val mappingSzShStock: MappingSzShStock,
    ) {
        /**
         * Two independent string lists read from `szMap` and `shMap`. Nothing here checks that
         * they have equal length or any ordering.
         */
        data class MappingSzShStock(
            @SerializedName("szMap")
            val szMap: List<String>,
            @SerializedName("shMap")
            val shMap: List<String>
        )

        /**
         * `versionNumber` and `forceUpdate` are strings rather than numbers or booleans. Any
         * version comparison or true/false reading is done by the code that consumes them.
         */
        data class VersionChecking(
            @SerializedName("version_number")
            val versionNumber: String,
            @SerializedName("msg")
            val msg: String,
            @SerializedName("link")
            val link: String,
            @SerializedName("force_update")
            val forceUpdate: String
        )

        data class DisclaimerChecking(
            @SerializedName("version_number")
            val versionNumber: String
        )

        /**
         * Every parameter here has a default, so Kotlin generates a no-argument constructor. Gson
         * can then start from these defaults and overwrite only the keys present in the JSON.
         */
        data class NewsConfig(
            @SerializedName("m3u8cutoff")
            val m3u8CutOff: String = "20180101", //用於判斷m3u8 URL的cutoff日期
            @SerializedName("msVideoControlDuration")
            val msVideoControlDuration: Int = 3000  //msVideo暫停後再播放遲滯的毫秒數
        )

        /**
         * Some parameters are defaulted and others are not. `bottomBannerConfig` is the only
         * nullable member, so readers must allow for it to be absent. The `itvc_` and `flipAd`
         * fields keep the JSON spelling as property names.
         */
        data class AdConfig(
            @SerializedName("defInvType") //interstitial廣告時, 是否使用admob adInterval
            val defInvType: String = "admob",
            @SerializedName("tpCloseBtnDuration") //tab page interstitial的close btn顯示秒數
            val tpCloseBtnDuration: Int,
            @SerializedName("tpInvMaxItemCnt") //內頁插頁廣告最大載入新聞則數
            val tpInvMaxItemCnt: Int,
            @SerializedName("tpIntInitItemNum") //內頁插頁廣告與第幾則新聞同頁放置
            val tpIntInitItemNum: Int,
            @SerializedName("tpHardwareAcc") //webView是否啟用硬體加速功能
            val tpHardwareAcc: Boolean,
            @SerializedName("otherHardwareAcc")
            val otherHardwareAcc: Boolean,
            @SerializedName("itvc_timeout") //各廣告公司可設置可請求廣告的時間
            val itvc_timeout: Int = 3000,
            @SerializedName("itvc_in_separate") //自家itvc廣告, 是否先經過各家時間, 直到最後才執行自家廣告
            val itvc_in_separate: Int = 1,
            @SerializedName("flipAdInvMaxItemCnt") //滑動新聞時的open ad框最高上限
            val flipAdInvMaxItemCnt: Int = 10,
            @SerializedName("flipAdIntInitItemNum") //滑動新聞時的open ad第一則顯示的index
            val flipAdIntInitItemNum: Int = 1,
            @SerializedName("flipAdSeparateNews") //滑動新聞時的open ad, 各廣告公司每間隔N則新聞才顯示
            val flipAdSeparateNews: Int = 3,
            @SerializedName("adZone")
            val adZone: AdZone,
            @SerializedName("bottomBannerConfig")
            val bottomBannerConfig: BottomBannerConfig?,
            @SerializedName("showGoogleUMPDialog")
            val showGoogleUMPDialog: Boolean,
        ) {
            // All zone ids are strings with defaults. That gives this class a no-argument
            // constructor, so a zone key missing from the JSON keeps its built-in id.
            data class AdZone(
                @SerializedName("app_launch")
                val appLaunch: String = "1768",

                //切換標題時顯示廣告(幻燈片出現LREC_120x100)
                @SerializedName("backup_lrec")
                val backupLrec: String = "3234",

                //新聞專區、幻燈片底部_320x50
                @SerializedName("backup_bottom_banner")
                val backupBottomBanner: String = "1806",

                //點擊內頁後顯示(啟動時顯示)
                @SerializedName("backup_interstitial")
                val backupInterstitial: String = "2175",

                //推播專屬廣告，建議貼放在推播頁頂端
                @SerializedName("push_top_banner")
                val pushTopBanner: String = "3446",

                //推播專屬廣告，建議貼放在推播頁底部
                @SerializedName("push_botm_banner")
                val pushBottomBanner: String = "265",

                @SerializedName("push_article_lrec")
                val pushArticleLrec: String = "3232",

                //內頁顯示放置最上方
                @SerializedName("news_content_top_banner")
                val newContentTopBanner: String = "3414",

                //內頁文章放置最下層
                @SerializedName("news_content_bottom_banner")
                val newContentBottomBanner: String = "253",

                //搜尋股號時顯示於下方
                @SerializedName("search_stock_bottom_banner")
                val searchStockBottomBanner: String = "3445",
            )

            // All four paddings arrive as nullable strings. The derived properties below are
            // computed again on every read and are not stored.
            data class BottomBannerConfig(
                @SerializedName("paddingLeft")
                val paddingLeft: String?,
                @SerializedName("paddingRight")
                val paddingRight: String?,
                @SerializedName("paddingTop")
                val paddingTop: String?,
                @SerializedName("paddingBottom")
                val paddingBottom: String?
            ) {
                // The value is produced by passing the string through `App.toFloat` and then
                // `App.dpToPx`. If either call throws, the padding becomes 0, so a bad or missing
                // value gives no padding instead of an exception at layout time.
                val paddingLeftDp : Int
                get() {
                    return try {
                        App.getInstance().dpToPx(App.getInstance().toFloat(paddingLeft))
                    } catch (e: Exception) {
                        0
                    }
                }

                // Uses the same conversion and the same fallback to 0 as `paddingLeftDp`, applied
                // to `paddingRight`.
                val paddingRightDp : Int
                    get() {
                        return try {
                            App.getInstance().dpToPx(App.getInstance().toFloat(paddingRight))
                        } catch (e: Exception) {
                            0
                        }
                    }

                // Uses the same conversion and the same fallback to 0 as `paddingLeftDp`, applied
                // to `paddingTop`.
                val paddingTopDp : Int
                    get() {
                        return try {
                            App.getInstance().dpToPx(App.getInstance().toFloat(paddingTop))
                        } catch (e: Exception) {
                            0
                        }
                    }

                // Uses the same conversion and the same fallback to 0 as `paddingLeftDp`, applied
                // to `paddingBottom`.
                val paddingBottomDp : Int
                    get() {
                        return try {
                            App.getInstance().dpToPx(App.getInstance().toFloat(paddingBottom))
                        } catch (e: Exception) {
                            0
                        }
                    }
            }
        }

        /**
         * Retry settings come in two pairs. One count-and-duration pair is for endpoint
         * registration, and the other is a general pair. This class does not interpret their
         * units.
         */
        data class PushSetting(
            @SerializedName("awsEnable")
            val awsEnable: Boolean,
            @SerializedName("parseEnable")
            val parseEnable: Boolean,
            @SerializedName("retryTime_regEndpoint")
            val retryTimeRegEndpoint: Int,
            @SerializedName("retryDuration_regEndpoint")
            val retryDurationRegEndpoint: Int,
            @SerializedName("retryTime")
            val retryTime: Int,
            @SerializedName("retryDuration")
            val retryDuration: Int,
            @SerializedName("validSuffic")
            val validSuffic: String,
            @SerializedName("versionSendTime")
            val versionSendTime: Int,
            @SerializedName("maxNumOfNotificationId")
            val maxNumOfNotificationId: Int,
        )

        /**
         * `type` defaults to an empty list, so a footer with no `type` key yields no entries
         * rather than null. Each entry pairs a left value with a right value, and both are
         * strings.
         */
        data class FooterType(
            @SerializedName("type")
            val type: List<Type> = emptyList()
        ) {
            data class Type(
                @SerializedName("left")
                val left: String = "",
                @SerializedName("right")
                val right: String = ""
            )
        }
    }
}
