/*
 * Shows content pages in a ViewPager, optionally placing a flip ad page between groups of content
 * pages, and can move an embedded video player into a fullscreen container and back. initViewPager
 * builds the adapter, which records each created fragment in fragmentMap by pager position. Its
 * page listener then pauses the fragment being left and resumes the one being entered. Subclasses
 * supply setItemFragment and must set totalPage and currentPos before calling initViewPager.
 * toNextPage steps off a flip ad in the direction of the last move.
 */
package com.zentetec.on.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zentetec.on.R
import com.zentetec.on.adController.flipAd.FlipAdFragment
import com.zentetec.on.adController.flipAd.FlipAdPageObserver
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusViewPager
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.fragment.BaseContentListFragment
import com.zentetec.on.ui.fragment.OntvPlayerFragment

abstract class BaseNewContentActivity : BaseMarqueeViewActivity(), ToolbarManager,
    FlipAdPageObserver,
    OntvPlayerFragment.FullScreenToggleListener {
    protected var isMain: Boolean = true
    protected var isRelated: Boolean = false
    /**
     * True when the latest selected pager position is not below the previous one; toNextPage uses
     * it to leave a flip ad in the same direction the user was moving.
     */
    protected var nextIsRight: Boolean = true
    /**
     * Number of content pages, not counting flip ad pages.
     */
    protected var totalPage: Int = 0
    /**
     * Last selected pager position, in pager positions that count ad pages when ads are
     * interleaved.
     */
    protected var previousPageWithAds = 0
    /**
     * Fragments the pager currently holds, keyed by pager position: getItem adds them and
     * destroyItem removes them, so lookups for pages not created yet or already destroyed return
     * null.
     */
    protected val fragmentMap: SparseArray<Fragment> = SparseArray<Fragment>()
    /**
     * Starting content index; initViewPager turns it into a pager position.
     */
    protected var currentPos = 0

    override var isFullScreen: Boolean = false
    protected  var playerFrame: FrameLayout? = null
    /**
     * The parent and layout params are saved on entering fullscreen so that leaving it can put the
     * player frame back where it was.
     */
    protected var playerFrameOriginalParent: ViewGroup? = null
    private var playerFrameOriginalLp: ViewGroup.LayoutParams? = null
    protected var landingData: SiteMapConfig.Overview.Tag? = null



    /**
     * When flip ads are interleaved this receives a content index with ad pages already
     * subtracted, not the pager position.
     */
    abstract fun setItemFragment(position: Int): Fragment

    /**
     * FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for a
     * position, so this inspects the page on screen and moves one page without animation, stopping
     * at either end.
     */
    override fun toNextPage() {
        val vPager = findViewById<CusViewPager>(R.id.vPager)
        // This local copy shadows the field, so the field currentPos is left unchanged.
        var currentPos = vPager.currentItem
        if (vPager.adapter == null) return
        val instantiateItem = vPager.adapter!!.instantiateItem(vPager, currentPos) as Fragment
        if (instantiateItem !is FlipAdFragment) {
            return // Make sure current fragment is a FlipAdFragment
        }

        if (nextIsRight) {
            currentPos++
            if (currentPos >= vPager.adapter!!.count) return
            vPager.setCurrentItem(currentPos, false)
        } else {
            currentPos--
            if (currentPos < 0) return
            vPager.setCurrentItem(currentPos, false)
        }
    }

    override fun onResume() {
        super.onResume()

        // Only fragments flagged isMidFrag are made visible and resumed again, while onPause below
        // pauses every tracked list fragment.
        for (key in 0 until fragmentMap.size()) {
            val yourFragment = fragmentMap[fragmentMap.keyAt(key)]
            if (yourFragment is BaseContentListFragment) {
                if (yourFragment.isMidFrag) {
                    yourFragment.isVisibleToUser = true
                    yourFragment.onResume()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        for (key in 0 until fragmentMap.size()) {
            val yourFragment = fragmentMap[fragmentMap.keyAt(key)]
            if (yourFragment is BaseContentListFragment) {
                yourFragment.isVisibleToUser = false
                yourFragment.onPause()
            }
        }
    }
    protected fun initViewPager() {
        // The !! throws if the config or any link in this chain is null, so the config must be
        // loaded before this runs.
        val flipAdSeparateNews = BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.flipAdSeparateNews!!
        if (flipAdSeparateNews > 0) {
        findViewById<CusViewPager>(R.id.vPager).adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // With flipAdSeparateNews = 3 pages come in groups of 4: positions 3, 7 and 11
                    // are ads, and position 5 maps to content index 5 - 5/4 = 4.
                    val frag: Fragment = when (position%(flipAdSeparateNews+1)) {
                        flipAdSeparateNews -> { // Every (flipAdSeparateNews + 1)-th page is a flip ad
                            getFlipAdFragment()
                        }
                        else-> {
                            setItemFragment(position-(position/(flipAdSeparateNews+1)))
                        }
                    }
                    fragmentMap.put(position, frag)
                    return frag
                }

                override fun getCount(): Int {
                    // Ads go only between content pages: totalPage = 10 and 3 per group gives 9/3
                    // = 3 ads and 13 pages, whose last page, position 12, is content index 9;
                    // totalPage = 0 gives -1/3 = 0 ads and 0 pages.
                    val flipAdCount = (totalPage - 1) / flipAdSeparateNews
                    return totalPage + flipAdCount
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // Removing the entry first keeps fragmentMap in step with the pages the
                    // adapter still holds.
                    fragmentMap.remove(position)
                    super.destroyItem(container, position, `object`)
                }
            }

            // Each state change sets _fromScroll to whether the previous state was dragging.
            var _fromScroll = false
            var _preState = 0
            var first = true
            findViewById<CusViewPager>(R.id.vPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Calls onPageSelected(0) once when the pager first reports position 0 at
                    // rest, so the first page gets the same resume handling as a selected page.
                    if (first && positionOffset == 0f && positionOffsetPixels == 0 && position == 0) {
                        onPageSelected(0)
                        first = false
                    }
                }

                override fun onPageSelected(position: Int) {
                    nextIsRight = position >= previousPageWithAds
                    pauseAndResumeViewPagerFragment(position, previousPageWithAds)
                    previousPageWithAds = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    _fromScroll = _preState == ViewPager.SCROLL_STATE_DRAGGING
                    _preState = state
                }
            })
            // Converts the content index to a pager position by adding the ads before it:
            // currentPos = 5 with 3 per group gives 5 + 1 = 6, and getItem maps 6 back to 6 - 6/4
            // = 5.
            val pos = currentPos + currentPos / flipAdSeparateNews
            findViewById<CusViewPager>(R.id.vPager).currentItem = pos
            // Set to the starting position so the first selection treats the start page as the
            // previous one.
            previousPageWithAds = pos
        }
        else {
            // Without ads, pager positions and content indexes are the same.
            findViewById<CusViewPager>(R.id.vPager).adapter =
                object : FragmentStatePagerAdapter(supportFragmentManager) {
                    override fun getItem(position: Int): Fragment {
                        val fragment = setItemFragment(position)
                        fragmentMap.put(position, fragment)
                        return fragment
                    }

                    override fun getCount(): Int {
                        return totalPage
                    }

                    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                        fragmentMap.remove(position)
                        super.destroyItem(container, position, `object`)
                    }
                }

            var _fromScroll = false
            var _preState = 0
            var first = true
            findViewById<CusViewPager>(R.id.vPager).addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    if (first && positionOffset == 0f && positionOffsetPixels == 0 && position == 0) {
                        onPageSelected(0)
                        first = false
                    }
                }

                override fun onPageSelected(position: Int) {
                    pauseAndResumeViewPagerFragment(position, previousPageWithAds)
                    previousPageWithAds = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    _fromScroll = _preState == ViewPager.SCROLL_STATE_DRAGGING
                    _preState = state
                }
            })

            findViewById<CusViewPager>(R.id.vPager).currentItem = currentPos
        }
    }
    /**
     * Either position may have no stored fragment; the type checks fail on null, so that side is
     * skipped.
     */
    protected fun pauseAndResumeViewPagerFragment(position: Int, previousPosition: Int) {
        val previousFragment = fragmentMap[previousPosition]
        val nextFragment = fragmentMap[position]

        if (previousFragment is BaseContentListFragment) {
            previousFragment.isVisibleToUser = false
            previousFragment.onPause()
        }

        if (nextFragment is BaseContentListFragment) {
            nextFragment.isVisibleToUser = true
            nextFragment.setIsVisibleOnList(true)
            nextFragment.onResume()
        }
    }
    protected fun getFlipAdFragment(): Fragment {
        val bundle = Bundle()
        val flipAdFragment = FlipAdFragment()
        flipAdFragment.arguments = bundle
        return flipAdFragment
    }

    /**
     * Looks up the current pager position in fragmentMap, so it depends on getItem having stored
     * that page.
     */
    fun getCurrentFragment(): Fragment {
        return fragmentMap[findViewById<CusViewPager>(R.id.vPager).currentItem]
    }

    /**
     * Entering fullscreen takes the FrameLayout parent of contentFrame as the player frame,
     * falling back to the one stored before. It saves that frame's params and parent, switches to
     * landscape and moves the frame into videoFullscreenLayout at match-parent size. Leaving
     * reverses each step in portrait. Both paths run while holding a lock on App.instance.
     */
    override fun toggleFullScreen(parentContainerId: Int, contentFrame: View?, playerFragment: Fragment?) {
        synchronized(App.instance) {
            // Moving the player view between containers may throw IllegalStateException;
            // such failures are ignored.
            if (isFullScreen) {
                isFullScreen = false
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                if (playerFrame != null
                    && playerFrameOriginalParent != null) {
                    if (playerFrameOriginalLp != null) {
                        playerFrame!!.layoutParams = playerFrameOriginalLp
                    }
                    try {
                        // The fullscreen layout is emptied first because a view that still has a
                        // parent cannot be added to another one.
                        findViewById<ConstraintLayout>(R.id.videoFullscreenLayout).removeAllViews()
                        playerFrameOriginalParent!!.addView(playerFrame)
                        findViewById<ConstraintLayout>(R.id.videoFullscreenLayout).visibility = View.GONE
                    } catch (e: IllegalStateException) {
                    }
                }
            } else {
                isFullScreen = true
                if (contentFrame != null && contentFrame.parent is FrameLayout) {
                    playerFrame = contentFrame.parent as FrameLayout
                }
                if (playerFrame != null) {
                    playerFrame!!.layoutParams?.let { playerFrameOriginalLp = it }
                    playerFrameOriginalParent = playerFrame!!.parent as ViewGroup
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                    playerFrame!!.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                    try {
                        // The frame must leave its original parent before the fullscreen layout
                        // can take it.
                        playerFrameOriginalParent!!.removeView(playerFrame)
                        findViewById<ConstraintLayout>(R.id.videoFullscreenLayout).addView(playerFrame)
                        findViewById<ConstraintLayout>(R.id.videoFullscreenLayout).visibility = View.VISIBLE
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        }
    }
}
