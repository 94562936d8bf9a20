/*
 * Shows a list row holding a swipeable pager of video cards, a dot indicator and a section title.
 * onCreateViewHolder inflates the row, and onBindViewHolder passes the item to ViewHolder.setData.
 * setData rebuilds one page per video in mPages, installs a new PagerAdapter over that list and
 * links the indicator to the pager. Each page's thumbnail, title, duration, read colour and click
 * handler are filled in only when the pager instantiates that page.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.zentetec.on.R
import com.zentetec.on.activity.OntvPlayerListActivity
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.ui.adapter.multitype_provider.bean.OntvTopItem
import com.zentetec.on.utilities.DimManager
import com.zentetec.on.utilities.GlideUtil
import com.zentetec.on.utilities.WrapContentHeightViewPager
import me.drakeet.multitype.ItemViewBinder
import me.relex.circleindicator.CircleIndicator

class OntvTopProvider : ItemViewBinder<OntvTopItem, OntvTopProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view to the parent itself.
        val root = inflater.inflate(R.layout.item_ontv_top, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OntvTopItem) {
        holder.setData(item)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var container = itemView.findViewById<WrapContentHeightViewPager>(R.id.container)
        var indicator = itemView.findViewById<CircleIndicator>(R.id.indicator)
        var txtSectionName = itemView.findViewById<CusTranslateTextView>(R.id.txtSectionName)
        /**
         * This looks up the same view id as txtSectionName, and setData writes the title through
         * this reference.
         */
        var sectionTitle = view.findViewById<CusTranslateTextView>(R.id.txtSectionName)

        /**
         * setData and the adapter's callbacks share this list, so clearing it on each bind keeps a
         * recycled holder from showing the previous item's pages.
         */
        var mPages = arrayListOf<View>()

        fun setData(item: OntvTopItem) {
            sectionTitle.text =
                sectionTitle.context.resources.getString(R.string.ontv_new_video)

            // One pager page per video
            mPages.clear()
            val size = item.videoList.size
            for (i in 0 until size) {
                val inflater = (itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                mPages.add(inflater.inflate(R.layout.item_ontv_top_viewpager, container, false))
            }

            // A new adapter is built on every bind, and its page count is simply the size of
            // mPages.
            val adapter: PagerAdapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return mPages.size
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Past the end of mPages, the container itself is returned as the key and no
                    // page is added.
                    if (mPages.size > position) {
                        val vTopBg = mPages[position].findViewById<ImageView>(R.id.imageView)
                        val tvTitle = mPages[position].findViewById<TextView>(R.id.title)
                        val txtVideoDuration = mPages[position].findViewById<TextView>(R.id.txtVideoDuration)
                        // The image URL is the configured video host followed by the trimmed
                        // thumbnail path, and the same drawable serves as both placeholder and
                        // error image.
                        GlideUtil().loadImageWithPlaceHolderAndError(itemView.context, IpConfigIns.getConfig()?.videoXmlHost + item.videoList[position].thumbnail.trim(), vTopBg, R.drawable.money18_preload_android, R.drawable.money18_preload_android)
                        tvTitle.text = App.getInstance().getHtmlTextWithTranslate(item.videoList[position].title)
                        // Duration is given in seconds
                        val duration: Long = 1000 * (item.videoList[position].duration.trim().toLongOrNull()
                            ?: 0)
                        // duration is in milliseconds: " 90 " trims to 90 and becomes 90000, while
                        // blank or non-numeric text becomes 0.
                        txtVideoDuration.text = App.getInstance().getHtmlTextWithTranslate(FormatFactory.timeFormat(duration))
                        // Videos that DimManager reports as read get their title drawn in the dim
                        // colour.
                        if (DimManager.getInstance().checkArticleHasRead(item.videoList[position].id)) {
                            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.dim_color))
                        }

                        // The listener captures position, so each page opens the player for its
                        // own video together with the row's landingData.
                        mPages[position].setOnClickListener {
                            val intent = Intent(itemView.context, OntvPlayerListActivity::class.java)
                            intent.putExtra(itemView.context.getString(R.string.sub_section_id), item.videoList[position].subSectionId)
                            intent.putExtra(itemView.context.getString(R.string.video_id), item.videoList[position].id)
                            intent.putExtra(itemView.context.getString(R.string.landing_data), item.landingData)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            itemView.context.startActivity(intent)
                        }
                        // Here container is the pager's ViewGroup parameter, not the holder field.
                        // The page view is added to it and returned as the key that
                        // isViewFromObject matches.
                        container.addView(mPages[position])
                        return mPages[position]
                    }
                    return container
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    if (mPages.size > position) {
                        // The page leaves the pager but stays in mPages, so a later
                        // instantiateItem reuses the same View and binds it again.
                        container.removeView(mPages[position])
                    }
                }
            }
            container.adapter = adapter
            // The indicator is linked after the adapter is attached, so it shows one dot per page.
            indicator.setViewPager(container)
        }
    }
}
