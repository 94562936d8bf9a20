/*
 * Binds each site map overview to a row with a title, an optional drawable icon and a 12-column
 * grid of sub-items whose widths come from each tag's span. Each bind works on a Gson copy of the
 * item, so the optional span swap for a reversed main page leaves the adapter's original item
 * unchanged. Taps on the title container are counted only when the title text matches one value.
 * The third release inside a 10-second window builds a multipart report from device details and
 * the log file and posts it through the API manager. The tap counters and flags are fields of the
 * provider, so every view holder shares them.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Context
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.amazon.AWSLocalStorage
import com.zentetec.on.amazon.ApiLog
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.SiteMapViewSubItemAdapter
import com.zentetec.on.ui.adapter.SpacesItemDecoration
import com.zentetec.on.utilities.DeviceUuidFactory
import me.drakeet.multitype.ItemViewBinder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The click callback is kept in _onClickCallBack and handed to each row's sub-item adapter. The
 * context supplies strings and storage for the report, and the API manager sends it.
 */
class SiteMapViewProvider(onClickCallBack: (SiteMapConfig.Overview.Tag) -> Unit,
                             context: Context,
                             apiManger: MasterApiManager)
    : ItemViewBinder<SiteMapConfig.Overview, SiteMapViewProvider.ViewHolder>() {
    /**
     * Counts ACTION_UP events since the window opened. Only the delayed reset runnable sets it
     * back to 0.
     */
    private var clickedNum = 0
    /**
     * Limits sending to one report per 10-second window, however many more taps arrive.
     */
    private var dataIsSent = false
    /**
     * Ensures only one reset runnable is pending at a time. Later presses inside the window do not
     * restart the timer.
     */
    private var timerStarted = false
    private var mContext: Context = context
    private var mApiManger: MasterApiManager = apiManger

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_site_map, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SiteMapConfig.Overview) {
        holder.bind(item)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rList: RecyclerView = itemView.findViewById(R.id.rList)
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val titleText: CusTranslateTextView = itemView.findViewById(R.id.titleTxt)
        val title_container: RelativeLayout = itemView.findViewById(R.id.title_container)

        fun bind(_item: SiteMapConfig.Overview) {
            // Serializing to JSON and parsing it back produces new objects, so swapMenuTag changes
            // spans on the copy only.
            val item = Gson().fromJson(
                Gson().toJson(_item),
                SiteMapConfig.Overview::class.java
            )

            titleText.text = item.menuTitle

            // The preference is read again on every bind, so a changed setting applies to rows as
            // they are rebound.
            if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.instance)).isMainPageReverse)
                swapMenuTag(item)

            // Recycled holders may still carry a listener from a previous item; clearing it keeps
            // other titles from counting taps.
            title_container.setOnTouchListener(null)
            // Tapping the news title 3 times within 10 seconds sends a log report
            if (titleText.text.toString() == "新聞") {
                val handler = Handler()
                title_container.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (!timerStarted) {
                                timerStarted = true
                                // The first press opens a 10000 ms window. For example, taps at 0
                                // s, 2 s and 4 s send one report, a fourth tap at 6 s sends
                                // nothing, and counting starts fresh after 10 s.
                                handler.postDelayed({
                                    clickedNum = 0
                                    timerStarted = false
                                    dataIsSent = false
                                }, 10000)
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            clickedNum++
                            if (!dataIsSent && clickedNum >= 3) {
                                dataIsSent = true
                                sendPostData()
                            }
                        }
                    }
                    // Consuming every event, including ACTION_DOWN, is what makes the view receive
                    // the matching ACTION_UP.
                    true
                }
            }

            // Tags with span 0 are dropped. The same filtered list feeds both the adapter and the
            // span lookup, so their positions line up.
            val siteMapData = item.tag.filter { it.span != 0 }

            if (item.menuImage.isNotEmpty()) {
                icon.visibility = View.VISIBLE
                // getIdentifier returns 0 when no drawable has that name. In that case the icon
                // stays visible with whatever image it already showed.
                val resourceId: Int = rList.context.resources.getIdentifier(
                    item.menuImage,
                    "drawable",
                    rList.context.packageName
                )
                if (resourceId != 0) icon.setImageResource(resourceId)
            } else
                icon.visibility = View.GONE

            val subMenuAdapter = SiteMapViewSubItemAdapter(
                siteMapData
            ) { _onClickCallBack(it) }

            // The row is 12 spans wide, so a tag with span 6 takes half the row and one with span
            // 4 takes a third.
            val layoutManager = GridLayoutManager(itemView.context, 12)

            // Without this check, every rebind of a recycled holder would stack another spacing
            // decoration.
            if (rList.itemDecorationCount < 1)
                rList.addItemDecoration(
                    SpacesItemDecoration(
                        App.instance.calcPx(1080.0, 10.0),
                        App.instance.calcPx(1080.0, 10.0),
                        App.instance.calcPx(1080.0, 10.0),
                        App.instance.calcPx(1080.0, 10.0)
                    )
                )
            // Positions index siteMapData directly, so they must stay within the filtered list
            // given to the adapter.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return siteMapData[position].span
                }
            }
            rList.layoutManager = layoutManager
            rList.adapter = subMenuAdapter
            subMenuAdapter.notifyDataSetChanged()
        }

        // Swaps the spans of the menu tags 101 and 104
        private fun swapMenuTag(item: SiteMapConfig.Overview) {
            var holdSpan = 0
            var curTag: SiteMapConfig.Overview.Tag? = null
            val tagList = arrayListOf(101, 104)
            // Tags are scanned in list order. The first match is removed from tagList, so the next
            // match is necessarily the other ID. For example, 101 with span 8 followed by 104 with
            // span 4 becomes 101 with span 4 and 104 with span 8. If only one of the IDs is
            // present, nothing changes.
            for (tag in item.tag) {
                if (tagList.contains(tag.menuID)) {
                    when (tagList.size) {
                        2 -> {
                            holdSpan = tag.span
                            tagList.remove(tag.menuID)
                            curTag = tag
                        }
                        1 -> {
                            curTag!!.span = tag.span
                            tag.span = holdSpan
                            break
                        }
                    }
                }
            }
        }

        /**
         * Builds the report parts and posts them: device info, an email part, the case
         * description, a user quote and the log file.
         */
        fun sendPostData() {
            val reportCase = String.format("android m18 %s", mContext.getString(R.string.appcase))
            val appVersion = mContext.getString(R.string.app_version)
            var deviceModel = Build.MODEL
            // The manufacturer is prefixed unless the model already begins with it, so model "X1"
            // from maker "M" becomes "M X1".
            if (!Build.MODEL.startsWith(Build.MANUFACTURER))
                deviceModel = Build.MANUFACTURER + " " + deviceModel
            // The OS version string is followed by the SDK level in braces, as in "<version>{33}".
            val osVersion = App.instance.getOsVersion() + "{" + Build.VERSION.SDK_INT + "}"
            val deviceId = DeviceUuidFactory(mContext).deviceUuid?.toString() ?: ""
            val gcmToken = AWSLocalStorage(mContext).getString("gcmToken", "")
            val deviceInfo = "(AppsVer : $appVersion, Device : $deviceModel, OSVer : $osVersion, Uuid: $deviceId, GCMToken: $gcmToken)"
            var deviceInfoRequestBody: RequestBody? = null
            try {
                // The device info is turned into UTF-8 bytes, then Base64 with line breaks, then
                // URL encoding. The last step escapes the newlines and the '+', '/' and '='
                // characters.
                deviceInfoRequestBody = URLEncoder.encode(
                    Base64.encodeToString(
                        deviceInfo.toByteArray(charset("UTF-8")),
                        Base64.DEFAULT
                    ), "UTF-8"
                ).toRequestBody("multipart/form-data".toMediaTypeOrNull())
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            val email = "".toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val caseDescriptionRequestBody = reportCase.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val userQuoteRequestBody = "".toRequestBody("multipart/form-data".toMediaTypeOrNull())

            val fileMap = ArrayList<MultipartBody.Part>()
            val fileRequestBody = ApiLog(mContext).getLogFile()
                .asRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The log file is sent as the form part "media1" with the file name awslog.txt.
            fileMap.add(MultipartBody.Part.createFormData("media1", "awslog.txt", fileRequestBody))
            mApiManger.postReportLog(deviceInfoRequestBody!!, email, caseDescriptionRequestBody, userQuoteRequestBody, fileMap)
        }
    }

    /**
     * This is set when the provider is constructed, before any bind can run, so the lambda passed
     * to each sub-item adapter always finds it.
     */
    private val _onClickCallBack = onClickCallBack
}
