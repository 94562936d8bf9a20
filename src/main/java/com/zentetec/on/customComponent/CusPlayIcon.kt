/*
 * Inflates cus_play_icon directly into this frame and sizes the container and the icon from the
 * optional playIconScale attribute. All three constructors funnel into init. Sizes are computed by
 * App.instance.calcPx from a 1080.0 reference and a design size multiplied by scale and 0.6.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.zentetec.on.R
import com.zentetec.on.core.App

class CusPlayIcon : FrameLayout {
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * Only swaps the drawable; the sizes set in init stay.
     */
    fun setPlayIconResourcse(resourcse: Int) {
        findViewById<ImageView>(R.id.playIcon).setImageResource(resourcse)
    }

    fun init(attrs: AttributeSet?) {
        // Inflating with this as the root attaches the layout immediately, so the findViewById
        // calls below can find its views.
        View.inflate(context, R.layout.cus_play_icon, this)

        // In the layout editor preview, attribute reading and sizing are skipped and the inflated
        // sizes stay as they are.
        if (!isInEditMode) {
            val typedArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.CusPlayIcon, 0, 0)

            var scale = 1f
            try {
                // playIconScale is the only CusPlayIcon attribute read, and 1 is used when it is
                // unset. Recycling in finally releases the array even if the read throws.
                scale = typedArray.getFloat(R.styleable.CusPlayIcon_playIconScale, 1f)
            } finally {
                typedArray.recycle()
            }

            // At scale 1 the container gets calcPx(1080.0, 84.0), from 140 × 0.6. The null check
            // skips layouts that lack the view.
            if (findViewById<RelativeLayout>(R.id.playIconContainer) != null) {
                findViewById<RelativeLayout>(R.id.playIconContainer).layoutParams.width =
                    App.instance.calcPx(
                        1080.0,
                        scale * 140.0 * 0.6
                    )
                findViewById<RelativeLayout>(R.id.playIconContainer).layoutParams.height =
                    App.instance.calcPx(
                        1080.0,
                        scale * 140.0 * 0.6
                    )
            }

            // The icon uses 120 × 0.6 = 72 at scale 1, so it stays smaller than its 84 container
            // at any positive scale.
            if (findViewById<ImageView>(R.id.playIcon) != null) {
                findViewById<ImageView>(R.id.playIcon).layoutParams.width =
                    App.instance.calcPx(
                        1080.0,
                        scale * 120.0 * 0.6
                    )
                findViewById<ImageView>(R.id.playIcon).layoutParams.height =
                    App.instance.calcPx(
                        1080.0,
                        scale * 120.0 * 0.6
                    )
            }
        }
    }
}
