/*
 * Shows a bar with three index panels and three turnover panels, inflated from top_mobile_bar_v2
 * in init and added as a child of this layout. Callers set mObserver, through setObserver or
 * directly, to receive panel taps. Callers push data through refresh, which colours each index's
 * value, change and percentage using resources FormatFactory picks from its difference, then
 * writes the formatted texts. refresh keeps a copy of its input in mData. updateLanguage reloads
 * every label and then replays that stored copy, so values are only redrawn once refresh has run.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.MobileIndex

class TopMobileBarV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Callback for panel taps; each method is called from two panels, the index panel and its
     * matching turnover panel.
     */
    interface TopMobileObserver{
        fun openHSI()
        fun openHSCEI()
        fun openHSTECH()
    }


    /**
     * Receives the click callbacks; while it is null, taps on the panels do nothing.
     */
    var mObserver: TopMobileObserver? = null
    /**
     * Copy of the last data passed to refresh, replayed by updateLanguage; null until the first
     * refresh.
     */
    var mData: MobileIndex? = null

    init {

        // With attachToRoot false, inflate returns the inflated root with layout params generated
        // by this parent, and addView below attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.top_mobile_bar_v2, this, false)
        val set = ConstraintSet()

        // ConstraintSet works by view id and clone rejects children without ids, so the inflated
        // root needs an id before being added and cloned.
        view.id = View.generateViewId()
        this.addView(view)
        // clone copies the constraints of this layout's current children, including the child just
        // added, into the set.
        set.clone(this)
        // match only records edge constraints in the set.
        set.match(view, this)

        // Each index panel forwards its tap to the matching observer method.
        findViewById<ConstraintLayout>(R.id.layoutHsi).setOnClickListener{
            this.mObserver?.run{
                this.openHSI()
            }
        }

        findViewById<ConstraintLayout>(R.id.layoutHscei).setOnClickListener{
            this.mObserver?.run{
                this.openHSCEI()
            }
        }

        findViewById<ConstraintLayout>(R.id.layoutHstech).setOnClickListener{
            this.mObserver?.run{
                this.openHSTECH()
            }
        }

        // The turnover panels reuse the index callbacks: HK stock turnover opens HSI, and the
        // HSCEI and HSTECH turnovers open their own indices.
        findViewById<ConstraintLayout>(R.id.layoutHKStockTurnover).setOnClickListener{
            this.mObserver?.run{
                this.openHSI()
            }
        }

        findViewById<ConstraintLayout>(R.id.layoutHsceiTurnover).setOnClickListener{
            this.mObserver?.run{
                this.openHSCEI()
            }
        }

        findViewById<ConstraintLayout>(R.id.layoutHstechTurnover).setOnClickListener{
            this.mObserver?.run{
                this.openHSTECH()
            }
        }
    }

    /**
     * Extension on ConstraintSet that records constraints pinning all four edges of view to the
     * same edges of parentView; it changes the set, not any view.
     */
    fun ConstraintSet.match(view: View, parentView: View) {
        this.connect(view.id, ConstraintSet.TOP, parentView.id, ConstraintSet.TOP)
        this.connect(view.id, ConstraintSet.START, parentView.id, ConstraintSet.START)
        this.connect(view.id, ConstraintSet.END, parentView.id, ConstraintSet.END)
        this.connect(view.id, ConstraintSet.BOTTOM, parentView.id, ConstraintSet.BOTTOM)
    }

    /**
     * Labels are read through App.getInstance() rather than this view's context, so they follow
     * that object's resources.
     */
    fun updateLanguage(){
        findViewById<CusTranslateTextView>(R.id.labelHsi).run{
            this.text = App.getInstance().getString(R.string.top_mobile_bar_hsi)
        }
        findViewById<CusTranslateTextView>(R.id.labelHscei).run{
            this.text = App.getInstance().getString(R.string.top_mobile_bar_hscei)
        }
        findViewById<CusTranslateTextView>(R.id.labelHstech).run{
            this.text = App.getInstance().getString(R.string.top_mobile_bar_hstech)
        }
        findViewById<CusTranslateTextView>(R.id.labelHKStockTurnover).run{
            this.text = App.getInstance().getString(R.string.top_mobile_bar_hkstock_turnover)
        }
        findViewById<CusTranslateTextView>(R.id.labelHsceiTurnover).run{
            this.text = App.getInstance().getString(R.string.top_mobile_bar_hscei_turnover)
        }
        findViewById<CusTranslateTextView>(R.id.labelHstechTurnover).run{
            this.text = App.getInstance().getString(R.string.top_mobile_bar_hstech_turnover)
        }

        // Redraws values from the stored copy; before the first refresh mData is null and only the
        // labels change.
        mData?.run{
            this@TopMobileBarV2.refresh(this)
        }
    }

    /**
     * Same as assigning mObserver directly; passing null stops click forwarding.
     */
    fun setObserver(observer: TopMobileObserver?){
        mObserver = observer
    }

    /**
     * Draws from data itself, not from the stored copy, so mData only matters for a later
     * updateLanguage.
     */
    fun refresh(data: MobileIndex){
        // Stored before drawing so that updateLanguage can replay this call later.
        mData = data.copy()


        data.hsi.run{
            val hsi = this

            // One colour resource id, chosen from the difference, is shared by the value,
            // difference and percentage texts, so the three always match within a refresh.
            val colorStateChange = FormatFactory.getPriceTextColor(hsi.difference)

            findViewById<CusTranslateTextView>(R.id.txtHsiValue).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))

            }
            findViewById<CusTranslateTextView>(R.id.txtHsiDifference).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))
            }
            findViewById<CusTranslateTextView>(R.id.txtHsiPct).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))
            }
            findViewById<ImageView>(R.id.hsiIcon).run{
                // The icon resource is also chosen from the difference alone.
                val iconStateChange = FormatFactory.getPriceChangeIcon(hsi.difference)
                this.setImageDrawable(ContextCompat.getDrawable(this@TopMobileBarV2.context, iconStateChange))
            }
            findViewById<CusTranslateTextView>(R.id.txtHsiValue).run{
                // The value is shown as received; the difference is formatted with 2 passed to
                // FormatFactory, and the percentage is derived from value and difference.
                this.text = hsi.value
            }
            findViewById<CusTranslateTextView>(R.id.txtHsiDifference).run{
                this.text = FormatFactory.getChangeValueFormat(hsi.difference, 2)
            }
            findViewById<CusTranslateTextView>(R.id.txtHsiPct).run{
                this.text = FormatFactory.calcPercentageByDifference(hsi.value, hsi.difference)
            }
            // The hsi turnover fills the HK stock turnover text, using 3 where the other two
            // turnovers pass 2.
            findViewById<CusTranslateTextView>(R.id.txtHKStockTurnover).run{
                this.text = FormatFactory.formatPriceValueForDollar(hsi.turnover, 3)
            }
        }

        // Same steps as for hsi, writing to the HSCEI views.
        data.hscei.run{
            val hscei = this

            val colorStateChange = FormatFactory.getPriceTextColor(hscei.difference)

            findViewById<CusTranslateTextView>(R.id.txtHsceiValue).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))

            }
            findViewById<CusTranslateTextView>(R.id.txtHsceiDifference).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))
            }
            findViewById<CusTranslateTextView>(R.id.txtHsceiPct).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))
            }
            findViewById<ImageView>(R.id.hsceiIcon).run{
                val iconStateChange = FormatFactory.getPriceChangeIcon(hscei.difference)
                this.setImageDrawable(ContextCompat.getDrawable(this@TopMobileBarV2.context, iconStateChange))
            }
            findViewById<CusTranslateTextView>(R.id.txtHsceiValue).run{
                this.text = hscei.value
            }
            findViewById<CusTranslateTextView>(R.id.txtHsceiDifference).run{
                this.text = FormatFactory.getChangeValueFormat(hscei.difference, 2)
            }
            findViewById<CusTranslateTextView>(R.id.txtHsceiPct).run{
                this.text = FormatFactory.calcPercentageByDifference(hscei.value, hscei.difference)
            }
            findViewById<CusTranslateTextView>(R.id.txtHsceiTurnover).run{
                this.text = FormatFactory.formatPriceValueForDollar(hscei.turnover, 2)
            }
        }

        // Same steps again, writing to the HSTECH views.
        data.hstech.run{
            val hstech = this

            val colorStateChange = FormatFactory.getPriceTextColor(hstech.difference)

            findViewById<CusTranslateTextView>(R.id.txtHstechValue).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))

            }
            findViewById<CusTranslateTextView>(R.id.txtHstechDifference).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))
            }
            findViewById<CusTranslateTextView>(R.id.txtHstechPct).run{
                this.setTextColor(ContextCompat.getColor(this@TopMobileBarV2.context, colorStateChange))
            }
            findViewById<ImageView>(R.id.hstechIcon).run{
                val iconStateChange = FormatFactory.getPriceChangeIcon(hstech.difference)
                this.setImageDrawable(ContextCompat.getDrawable(this@TopMobileBarV2.context, iconStateChange))
            }
            findViewById<CusTranslateTextView>(R.id.txtHstechValue).run{
                this.text = hstech.value
            }
            findViewById<CusTranslateTextView>(R.id.txtHstechDifference).run{
                this.text = FormatFactory.getChangeValueFormat(hstech.difference, 2)
            }
            findViewById<CusTranslateTextView>(R.id.txtHstechPct).run{
                this.text = FormatFactory.calcPercentageByDifference(hstech.value, hstech.difference)
            }
            findViewById<CusTranslateTextView>(R.id.txtHstechTurnover).run{
                this.text = FormatFactory.formatPriceValueForDollar(hstech.turnover, 2)
            }
        }

    }
}
