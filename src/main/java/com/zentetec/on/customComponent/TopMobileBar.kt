/*
 * A ConstraintLayout that inflates a market-index bar layout, stretches it to fill itself, and
 * forwards taps on six tiles to a TopMobileObserver. refresh stores the incoming MobileIndex and
 * writes formatted values, colours and icons through FormatFactory helpers. updateLanguage resets
 * the static labels, then replays the stored data through refresh so the value texts are rebuilt
 * too. Taps do nothing until an observer is set, and updateLanguage redraws values only after at
 * least one refresh.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.MobileIndex
import kotlinx.android.synthetic.main.top_mobile_bar.view.*

/**
 * Deprecated
 * Use TopMobileBarV2
 */
@Deprecated("Please use TopMobileBarV2 instead")
class TopMobileBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Receives tile taps; for the four DQB tiles, the string passed to openDQB is the only thing
    // telling the observer which tile was tapped.
    interface TopMobileObserver {
        fun openHSI()
        fun openHSCEI()
        fun openDQB(type: String)
    }

    var mObserver: TopMobileObserver? = null
    // Snapshot of the last refresh input, replayed by updateLanguage; null until refresh is first
    // called.
    var mData: MobileIndex? = null

    init {
        var mesView = LayoutInflater.from(context)
            .inflate(R.layout.top_mobile_bar, this, false)

        val constraintSet = ConstraintSet()

        // ConstraintSet connects views by id, so the inflated root needs a unique id before any
        // constraint can name it.
        mesView.id = View.generateViewId()
        addView(mesView)
        // clone must follow addView so the set already contains the new child; applyTo then pins
        // all four of its edges to this layout.
        constraintSet.clone(this)
        constraintSet.match(mesView, this)
        constraintSet.applyTo(this)

        // Each listener checks mObserver when tapped, so an observer set later still receives
        // taps.
        layoutHsi.setOnClickListener {
            mObserver?.openHSI()
        }

        layoutHscei.setOnClickListener {
            mObserver?.openHSCEI()
        }

        // The four DQB tiles differ only in the code string passed: "sh", "cscsh", "sz" and
        // "cscsz".
        layoutDqbSouth.setOnClickListener {
            mObserver?.openDQB("sh")
        }

        layoutDqbNorth.setOnClickListener {
            mObserver?.openDQB("cscsh")
        }

        layoutSzdqbSouth.setOnClickListener {
            mObserver?.openDQB("sz")
        }

        layoutSzdqbNorth.setOnClickListener {
            mObserver?.openDQB("cscsz")
        }
    }

    // Equivalent to assigning mObserver; passing null detaches the observer.
    fun setObserver(observer: TopMobileObserver?) {
        mObserver = observer
    }

    fun refresh(data: MobileIndex) {
        FormatFactory.run {
            // Stored before any view is touched; updateLanguage passes this copy back into
            // refresh.
            mData = data.copy()
            //-- update turnover----------
            txtTurnover.text = formatPriceValue(data.hsi.turnover, 3)

            //-- update HSI---------------------------------------------------------------------
            var txtColor = getPriceTextColor(data.hsi.difference)
            // One colour resource from getPriceTextColor, based on the difference, is shared by
            // the value, difference and percentage texts.
            txtHsiValue.setTextColor(ContextCompat.getColor(context, txtColor))
            txtHsiDifference.setTextColor(ContextCompat.getColor(context, txtColor))
            txtHsiPct.setTextColor(ContextCompat.getColor(context, txtColor))
            hsiIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    getPriceChangeIcon(data.hsi.difference)
                )
            )
            txtHsiValue.text = data.hsi.value
            //涨跌额，2位小数
            txtHsiDifference.text = getChangeValueFormat(data.hsi.difference, 2)
            //涨跌幅
            txtHsiPct.text = calcPercentageByDifference(data.hsi.value, data.hsi.difference)

            //-- update HSCEI ------------------------------------------------------------------
            txtColor = getPriceTextColor(data.hscei.difference)
            txtHsceiValue.setTextColor(ContextCompat.getColor(context, txtColor))
            txtHsceiDifference.setTextColor(ContextCompat.getColor(context, txtColor))
            txtHsceiPct.setTextColor(ContextCompat.getColor(context, txtColor))
            hsceiIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    getPriceChangeIcon(data.hscei.difference)
                )
            )

            txtHsceiValue.text = data.hscei.value
            //涨跌额，2位小数
            txtHsceiDifference.text = getChangeValueFormat(data.hscei.difference, 2)
            //涨跌幅
            txtHsceiPct.text = calcPercentageByDifference(data.hscei.value, data.hscei.difference)

            //-- update DQB South------------------------------------------------------
            txtColor = getPriceTextColor(data.hkdqb.dqbUsed)
            txtDqbSouthDifference.setTextColor(ContextCompat.getColor(context, txtColor))
            // South totals get "000" appended to the raw string before formatting, so a raw "52"
            // is formatted as "52000".
            txtDqbSouthValue.text =
                "${resources.getString(R.string.rmb)}${formatPriceValue(data.hkdqb.dqb + "000", 2)}"
            // The sign prefix comes from getOpearator and any leading minus is stripped from the
            // number, so a raw "-12" shows as the operator, the RMB string, then "12000" formatted
            // to 2 decimals.
            txtDqbSouthDifference.text =
                "${getOpearator(data.hkdqb.dqbUsed)}${resources.getString(R.string.rmb)}" +
                        formatPriceValue(data.hkdqb.dqbUsed.removePrefix("-") + "000", 2)

            //-- update DQB North-----------------------------------------------------
            txtColor = getPriceTextColor(data.cscshq.used)
            txtDqbNorthDifference.setTextColor(ContextCompat.getColor(context, txtColor))
            // North tiles show turnover as the total and append no "000" to either value.
            txtDqbNorthValue.text =
                "${resources.getString(R.string.rmb)}${formatPriceValue(data.cscshq.turnover, 2)}"
            txtDqbNorthDifference.text =
                "${getOpearator(data.cscshq.used)}${resources.getString(R.string.rmb)}" +
                        formatPriceValue(data.cscshq.used.removePrefix("-"), 2)

            //-- update SZDQB South------------------------------------------------------
            txtColor = getPriceTextColor(data.hkdqb.szdqbUsed)
            txtSzdqbSouthDifference.setTextColor(ContextCompat.getColor(context, txtColor))
            txtSzdqbSouthValue.text =
                "${resources.getString(R.string.rmb)}${formatPriceValue(data.hkdqb.szdqb + "000", 2)}"
            txtSzdqbSouthDifference.text =
                "${getOpearator(data.hkdqb.szdqbUsed)}${resources.getString(R.string.rmb)}" +
                        formatPriceValue(data.hkdqb.szdqbUsed.removePrefix("-") + "000", 2)

            //-- update SZDQB North-----------------------------------------------------
            txtColor = getPriceTextColor(data.cscszq.used)
            txtSzdqbNorthDifference.setTextColor(ContextCompat.getColor(context, txtColor))
            txtSzdqbNorthValue.text =
                "${resources.getString(R.string.rmb)}${formatPriceValue(data.cscszq.turnover, 2)}"
            txtSzdqbNorthDifference.text =
                "${getOpearator(data.cscszq.used)}${resources.getString(R.string.rmb)}" +
                        formatPriceValue(data.cscszq.used.removePrefix("-"), 2)
        }
    }

    fun updateLanguage() {
        // Label strings are read through App.instance rather than this view's context.
        labelTurnover.text = App.instance.getString(R.string.top_mobile_bar_hkstock_turnover)
        labelHsi.text = App.instance.getString(R.string.top_mobile_bar_hsi)
        labelHscei.text = App.instance.getString(R.string.top_mobile_bar_hscei)
        labelDqb.text = App.instance.getString(R.string.top_mobile_bar_dqb)
        labelSzdqb.text = App.instance.getString(R.string.top_mobile_bar_szdqb)
        // Rebuilds the formatted value texts from the stored snapshot; skipped entirely if refresh
        // has never run.
        mData?.let { refresh(it) }
    }

    // Declared inside the class so it can compare against this@TopMobileBar: this layout must be
    // referenced as PARENT_ID, while any other view is referenced by its own id.
    fun ConstraintSet.match(view: View, parentView: View) {
        val targetId = if (parentView === this@TopMobileBar) ConstraintSet.PARENT_ID else parentView.id
        connect(view.id, ConstraintSet.TOP, targetId, ConstraintSet.TOP)
        connect(view.id, ConstraintSet.START, targetId, ConstraintSet.START)
        connect(view.id, ConstraintSet.END, targetId, ConstraintSet.END)
        connect(view.id, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM)
    }
}
