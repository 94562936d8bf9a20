/*
 * Builds a search result panel from one layout and gives callers direct handles to its tag bar,
 * result list, code and name labels, type container and bottom banner slot. Each of the three
 * constructors inflates the same layout into this view and looks up the same children, so all of
 * them are set before init runs. The bottom banner is loaded on demand through an
 * OpxBannerController kept in a public field, which loadBottomBanner creates on its first call.
 */
package com.zentetec.on.customComponent

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.banner.OpxBannerController
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController

class StockSearchBarResultView : FrameLayout {
    /**
     * Null until loadBottomBanner first runs and kept after that, so later calls reuse the same
     * instance.
     */
    var bottomBannerController: OpxBannerController? = null
    val resultTagBar: View
    val recyclerView: RecyclerView
    val bottomBanner: FrameLayout
    val searchTypeContainer: ViewGroup
    val searchCode : TextView
    val searchName : TextView

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.layout_search_bar_result_view, this)
        resultTagBar = findViewById(R.id.resultTagBar)
        recyclerView = findViewById(R.id.rv_search_result)
        bottomBanner = findViewById(R.id.search_bar_bottom_banner_container)
        searchTypeContainer = findViewById(R.id.search_type_container)
        searchCode = findViewById(R.id.searchCode)
        searchName = findViewById(R.id.searchName)
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.layout_search_bar_result_view, this)
        resultTagBar = findViewById(R.id.resultTagBar)
        recyclerView = findViewById(R.id.rv_search_result)
        bottomBanner = findViewById(R.id.search_bar_bottom_banner_container)
        searchTypeContainer = findViewById(R.id.search_type_container)
        searchCode = findViewById(R.id.searchCode)
        searchName = findViewById(R.id.searchName)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.layout_search_bar_result_view, this)
        resultTagBar = findViewById(R.id.resultTagBar)
        recyclerView = findViewById(R.id.rv_search_result)
        bottomBanner = findViewById(R.id.search_bar_bottom_banner_container)
        searchTypeContainer = findViewById(R.id.search_type_container)
        searchCode = findViewById(R.id.searchCode)
        searchName = findViewById(R.id.searchName)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        isInEditMode
    }

    /**
     * Makes the banner slot visible before loading. An existing controller is released and then
     * asked to load the given zone again, while a new one is created only when none exists yet.
     */
    fun loadBottomBanner(activity: Activity, zoneId: String) {
        bottomBanner.visibility = VISIBLE
        if (bottomBannerController != null) {
            bottomBannerController!!.release()
        }
        if (bottomBannerController == null) {
            bottomBannerController = OpxBannerController(activity, bottomBanner)
        }
        bottomBannerController?.startLoadOpxData(zoneId, OpxAdController.AdType.BOTTOM_BANNER)
    }


}
