/*
 * Shows a swipeable pager of photos whose list arrives as JSON in the intent extra "photoList",
 * starting at the index in "position". Each page is a ContentBigThumbnailFragment. It receives the
 * whole list, serialized again, together with its own index and the "domain" extra. The page
 * listener only records scroll state and takes no other action.
 */
package com.zentetec.on.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.customComponent.BaseViewPager
import com.zentetec.on.data.gson.ContentData
import com.zentetec.on.ui.fragment.ContentBigThumbnailFragment

class ContentBigThumbnailPagerActivity : AppCompatActivity() {

    private lateinit var photoList: Array<ContentData.Photo>
    private var currentPos: Int = 0
    private var domain: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_content_big_thumbnail_pager)

        val photoListString = intent.getStringExtra("photoList")
        currentPos = intent.getIntExtra("position", 0)
        // A missing domain extra becomes an empty string, so pages always receive a non-null
        // string.
        domain = intent.getStringExtra("domain") ?: ""
        // Gson parses the extra as a JSON array of ContentData.Photo.
        photoList = Gson().fromJson(photoListString, Array<ContentData.Photo>::class.java)

        initViewPager()
    }

    private fun initViewPager() {
        findViewById<BaseViewPager>(R.id.vPager).adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    val itemFrag = ContentBigThumbnailFragment()
                    val bundle = Bundle()
                    // Each page gets the full list plus its own index rather than a single photo.
                    bundle.putString("photoList", Gson().toJson(photoList))
                    bundle.putInt("position", position)
                    bundle.putString("domain", domain)
                    itemFrag.arguments = bundle
                    return itemFrag
                }

                override fun getCount(): Int {
                    return photoList.size
                }
            }

        // Each state change sets _fromScroll to whether the previous state was dragging.
        var _fromScroll = false
        var _preState = 0
        findViewById<BaseViewPager>(R.id.vPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                _fromScroll = _preState == ViewPager.SCROLL_STATE_DRAGGING
                _preState = state
            }
        })

        // ViewPager clamps the start index into the range of existing pages.
        findViewById<BaseViewPager>(R.id.vPager).currentItem = currentPos
    }

}
