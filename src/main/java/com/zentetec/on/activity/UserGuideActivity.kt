/*
 * Shows a paged guide of full-screen images, with previous and next arrows, one dot per page, a
 * toggle for whether to show the guide next time, and a skip button that becomes a start button on
 * the last page. The language flag in SettingHolder picks both the image list and the button
 * drawables. onCreate calls initView once, which builds the dots, wires the buttons, makes one
 * ImageView per image for a ViewPager adapter, and then refreshes the arrows and dots for the
 * first page. After that, each page change refreshes the arrows, the lit dot and the skip or start
 * image. Leaving the guide saves the toggle and opens MainActivity.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.Launcher
import com.zentetec.on.customComponent.BaseViewPager
import com.zentetec.on.data.sharedPreferences.SettingHolder
import kotlin.math.roundToInt

class UserGuideActivity : AppCompatActivity() {
    /**
     * Built from the default shared preferences when the activity is constructed; isZh is read on
     * every refresh, and isShowUserGuide receives the toggle on exit.
     */
    private val settingHolder: SettingHolder = SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.instance))
    /**
     * Adapter positions index straight into this list, so it must be filled before setAdapter is
     * called.
     */
    private val userGuildImageViewList: ArrayList<View> = ArrayList()
    /**
     * Dots in page order; updateDotImage matches each index against the pager's current item.
     */
    private val dotImageViewList: ArrayList<ImageView> = ArrayList()
    /**
     * Flipped by the userguide_show button: true shows the plain image and false the ticked one,
     * and its value at exit is what gets stored.
     */
    private var nextTimeShowUserGuide: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)
        initView()
    }

    private fun initView() {
        setDotImage()
        this.findViewById<ImageView>(R.id.preBtn).setOnClickListener { view: View? ->
            if (this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem() > 0) {
                this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).setCurrentItem(this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem() - 1)
            }
        }
        this.findViewById<ImageView>(R.id.nextBtn).setOnClickListener { view: View? ->
            if (this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem() < getUserGuideImageResList().size - 1) {
                this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).setCurrentItem(this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem() + 1)
            }
        }
        this.findViewById<ImageView>(R.id.userguide_show).setOnClickListener { view: View? ->
            this.nextTimeShowUserGuide = !this.nextTimeShowUserGuide
            this.findViewById<ImageView>(R.id.userguide_show).setImageResource(if (this.nextTimeShowUserGuide) {
                if (settingHolder.isZh) R.drawable.userguide_show else R.drawable.userguide_show_cn
            } else {
                if (settingHolder.isZh) R.drawable.userguide_show_withtick else R.drawable.userguide_show_withtick_cn
            })
        }
        // The same button serves as skip and start; both end the guide through toFrontPage.
        this.findViewById<ImageView>(R.id.userguide_skip).setOnClickListener { view: View? -> this.toFrontPage() }
        val imageResList = getUserGuideImageResList()
        // Cleared so the pages match exactly the current image list.
        this.userGuildImageViewList.clear()
        for (resId in imageResList) {
            val imageView = ImageView(this)
            imageView.setImageResource(resId)
            imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.userGuildImageViewList.add(imageView)
        }
        val userGuideAdapter: PagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return this@UserGuideActivity.userGuildImageViewList.size
            }

            override fun isViewFromObject(view: View, o: Any): Boolean {
                // Each page's key is its view itself, so this is a plain identity check.
                return view == o
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // The size check skips removal for positions beyond the list.
                if (this@UserGuideActivity.userGuildImageViewList.size > position)
                    container.removeView(this@UserGuideActivity.userGuildImageViewList[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                if (this@UserGuideActivity.userGuildImageViewList.size > position) {
                    container.addView(userGuildImageViewList[position])
                }
                // The returned view serves as the key that isViewFromObject compares.
                return userGuildImageViewList[position]
            }
        }
        this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).setAdapter(userGuideAdapter)
        this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(position: Int) {
                updateArrowVisibility()
                updateDotImage()
                // Every page before the last shows skip, and the last index (size - 1) shows
                // start, e.g. position 10 with 11 pages.
                findViewById<ImageView>(R.id.userguide_skip).setImageResource(if (position < userGuildImageViewList.size - 1) {
                    if (settingHolder.isZh) R.drawable.userguide_skip else R.drawable.userguide_skip_cn
                } else {
                    if (settingHolder.isZh) R.drawable.userguide_start else R.drawable.userguide_start_cn
                })
            }
            override fun onPageScrollStateChanged(i: Int) {}
        })
        // The first page's arrows and dot are set by the direct calls below, not through
        // onPageSelected.
        this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).setCurrentItem(0)
        this.updateArrowVisibility()
        this.updateDotImage()
    }

    private fun updateArrowVisibility() {
        // The previous arrow is hidden on the first page and the next arrow on the last, so middle
        // pages show both arrows and a one-image guide shows neither.
        this.findViewById<ImageView>(R.id.preBtn).setVisibility(if (this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem() == 0) View.GONE else View.VISIBLE)
        this.findViewById<ImageView>(R.id.nextBtn).setVisibility(if (this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem() == getUserGuideImageResList().size - 1) View.GONE else View.VISIBLE)
    }

    private fun getUserGuideImageResList(): List<Int> {
        // isZh selects the Tc list and anything else the Sc list; both hold 11 entries, so the
        // page count and bounds do not depend on language.
        return if (settingHolder.isZh) userGuideBigFontImageResTc else userGuideBigFontImageResSc
    }

    private fun setDotImage() {
        val dotCount = this.getUserGuideImageResList().size
        // The weight sum equals the dot count and each slot has weight 1, so the row splits into
        // equal slots, one per page.
        this.findViewById<LinearLayout>(R.id.dotContainer).setWeightSum(dotCount.toFloat())
        for (i in 0 until dotCount) {
            val imageView = ImageView(this)
            imageView.setAdjustViewBounds(true)
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            imageView.setImageResource(R.drawable.userguide_dot_off)
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER
            // The dot is 10 dp wide converted to pixels and rounded, e.g. 20 px at density 2.0;
            // adjustViewBounds with FIT_CENTER keeps its aspect ratio.
            layoutParams.width = this.dipToPix(10f).roundToInt()
            imageView.layoutParams = layoutParams
            val frameLayout = FrameLayout(this)
            val frameLayoutLayoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).also {
                it.weight = 1f
            }
            frameLayout.layoutParams = frameLayoutLayoutParams
            frameLayout.addView(imageView)
            this.findViewById<LinearLayout>(R.id.dotContainer).addView(frameLayout)
            this.dotImageViewList.add(imageView)
        }
    }

    /**
     * Converts dp to pixels using the current display metrics; the float result is rounded by the
     * caller.
     */
    private fun dipToPix(dipVal: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipVal,
            this.getResources().displayMetrics
        )
    }

    private fun updateDotImage() {
        val itemCount = dotImageViewList.size
        val viewPagerCrtItem = this.findViewById<BaseViewPager>(R.id.user_guide_view_pager).getCurrentItem()
        for (i in 0 until itemCount) {
            // Only the dot at the current index is lit, and every other dot is reset, so the
            // previously lit one turns off.
            this.dotImageViewList[i].setImageResource(if (i == viewPagerCrtItem) R.drawable.userguide_dot_on else R.drawable.userguide_dot_off)
        }
    }

    private fun toFrontPage() {
        // The toggle is stored before leaving, so it holds whichever way the guide is exited.
        this.settingHolder.isShowUserGuide = this.nextTimeShowUserGuide
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP makes an existing MainActivity in the task come forward and removes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        Launcher.putExtraIfOpenFromOncc(intent, getIntent())
        startActivity(intent)
        // Finishing removes the guide, so Back from MainActivity does not return here.
        this.finish()
    }

    /**
     * Page images used when isZh is true, in display order; the Sc list below follows the same
     * order.
     */
    private val userGuideBigFontImageResTc: List<Int> = listOf(
        R.drawable.userguide_1_large,
        R.drawable.userguide_2_large,
        R.drawable.userguide_3_large,
        R.drawable.userguide_4_large,
        R.drawable.userguide_6_large,
        R.drawable.userguide_7_large,
        R.drawable.userguide_8_large,
        R.drawable.userguide_9_large,
        R.drawable.userguide_10_large,
        R.drawable.userguide_11_large,
        R.drawable.userguide_12_large
    )

    private val userGuideBigFontImageResSc: List<Int> = listOf(
        R.drawable.userguide_1_large_sc,
        R.drawable.userguide_2_large_sc,
        R.drawable.userguide_3_large_sc,
        R.drawable.userguide_4_large_sc,
        R.drawable.userguide_6_large_sc,
        R.drawable.userguide_7_large_sc,
        R.drawable.userguide_8_large_sc,
        R.drawable.userguide_9_large_sc,
        R.drawable.userguide_10_large_sc,
        R.drawable.userguide_11_large_sc,
        R.drawable.userguide_12_large_sc
    )
}
