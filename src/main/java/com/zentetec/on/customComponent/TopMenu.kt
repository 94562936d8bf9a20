/*
 * Builds the top bar by inflating main_title_bar into itself and pinning it to all four edges. It
 * then routes taps on four buttons to nullable callback properties. ToolbarManager reads and
 * writes originTitle and may replace these listeners with its own.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.zentetec.on.R

class TopMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflated without attaching so an id can be given before addView, because ConstraintSet
        // connects views by id.
        val view = LayoutInflater.from(context).inflate(R.layout.main_title_bar, this, false)
        val constraintLayoutSet = ConstraintSet()

        if (view.id == View.NO_ID) view.id = View.generateViewId()
        addView(view)
        // clone copies this layout's current constraints, so applying the set adds the match edges
        // instead of wiping the others.
        constraintLayoutSet.clone(this)
        constraintLayoutSet.match(view, this)
        constraintLayoutSet.applyTo(this)

        // Each listener reads its callback at tap time, so callbacks can be assigned after
        // construction, and a null one makes the tap do nothing.
        findViewById<ImageView>(R.id.btn_quote).setOnClickListener {
            SearchButtonTapped?.let { it() }
        }
        findViewById<ImageView>(R.id.btn_onccfin).setOnClickListener {
            FinButtonTapped?.let { it() }
        }
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener {
            SettingButtonTapped?.let { it() }
        }
        findViewById<ImageView>(R.id.btn_sitemap).setOnClickListener {
            SitemapButtonTapped?.let { it() }
        }
    }

    /**
     * These initializers run after the init block, which is fine because init only reads them
     * inside the tap lambdas.
     */
    var originTitle = ""
    var SearchButtonTapped: (() -> Unit)? = null
    var FinButtonTapped: (() -> Unit)? = null
    var SettingButtonTapped: (() -> Unit)? = null
    var SitemapButtonTapped :(() -> Unit)? = null
}
