/*
 * Shows four pairs of figures from one MobileIndex: a value and a signed difference for each of
 * the two hkdqb quotas and for the cscshq and cscszq turnover and used amounts. Loading starts as
 * soon as the view is built and runs again on refreshData. Each result is cached in mIndex and
 * rendered by updateData. updateLanguage reuses the cached index and reloads the fixed labels, so
 * it needs no network call. fragmentDestroy disposes the api manager.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.MobileIndex

class CusDQBController @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created per view and disposed in fragmentDestroy.
     */
    private val apiManager = MasterApiManager.create()
    /**
     * Last downloaded index, null until the first result arrives. updateLanguage skips
     * re-rendering while it is null.
     */
    private var mIndex: MobileIndex? = null

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.cus_live_dqb, this, false))
        downloadit()
    }

    fun fragmentDestroy() {
        apiManager.dispose()
    }

    fun refreshData() {
        downloadit()
    }

    /**
     * Re-renders the cached numbers first, since their currency text comes from resources. It then
     * reloads each label string through its own view's context.
     */
    fun updateLanguage() {
        mIndex?.apply {
            updateData(this)
        }

        findViewById<CusTranslateTextView>(R.id.labelShDqb).text = findViewById<CusTranslateTextView>(R.id.labelShDqb).context.getString(R.string.top_mobile_bar_dqb)
        findViewById<CusTranslateTextView>(R.id.labelSzDqb).text = findViewById<CusTranslateTextView>(R.id.labelSzDqb).context.getString(R.string.top_mobile_bar_szdqb)
        findViewById<CusTranslateTextView>(R.id.labelShSouth).text = findViewById<CusTranslateTextView>(R.id.labelShSouth).context.getString(R.string.top_mobile_bar_south)
        findViewById<CusTranslateTextView>(R.id.labelShNorth).text = findViewById<CusTranslateTextView>(R.id.labelShNorth).context.getString(R.string.top_mobile_bar_north)
        findViewById<CusTranslateTextView>(R.id.labelSzSouth).text = findViewById<CusTranslateTextView>(R.id.labelSzSouth).context.getString(R.string.top_mobile_bar_south)
        findViewById<CusTranslateTextView>(R.id.labelSzNorth).text = findViewById<CusTranslateTextView>(R.id.labelSzNorth).context.getString(R.string.top_mobile_bar_north)
    }

    /**
     * Each group colors its difference by the sign of the raw used value. It then strips a leading
     * minus from the amount and lets FormatFactory.getOpearator supply the sign, so the sign
     * appears once, before the currency text.
     */
    private fun updateData(mobileIndex: MobileIndex) {
        findViewById<CusTranslateTextView>(R.id.txtDqbSouthDifference).setTextColor(
            ContextCompat.getColor(
                context, FormatFactory.getPriceTextColor(mobileIndex.hkdqb.dqbUsed)
            )
        )
        // hkdqb figures get "000" appended as text before formatting, so "52" becomes "52000". The
        // cscshq and cscszq figures are formatted as received.
        val vLabel = "${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue("${mobileIndex.hkdqb.dqb}000", 2)}"
        // Example: "-12" becomes "-12000" and then "12000", and the operator for "-12" goes in
        // front of it.
        val usedAmount = "${mobileIndex.hkdqb.dqbUsed}000".removePrefix("-")
        val sLabel = "${FormatFactory.getOpearator(mobileIndex.hkdqb.dqbUsed)}${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue(usedAmount, 2)}"
        findViewById<CusTranslateTextView>(R.id.txtDqbSouthValue).text = vLabel
        findViewById<CusTranslateTextView>(R.id.txtDqbSouthDifference).text = sLabel

        findViewById<CusTranslateTextView>(R.id.txtDqbNorthDifference).setTextColor(
            ContextCompat.getColor(
                context, FormatFactory.getPriceTextColor(mobileIndex.cscshq.used)
            )
        )
        val vLabelNorth = "${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue(mobileIndex.cscshq.turnover, 2)}"
        var usedAmountNorth = mobileIndex.cscshq.used
        // Same sign stripping as removePrefix above; an empty string passes through unchanged.
        usedAmountNorth = if (usedAmountNorth.isNotEmpty() && usedAmountNorth[0] == '-') usedAmountNorth.substring(1) else usedAmountNorth
        val sLabelNorth = "${FormatFactory.getOpearator(mobileIndex.cscshq.used)}${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue(usedAmountNorth, 2)}"
        findViewById<CusTranslateTextView>(R.id.txtDqbNorthValue).text = vLabelNorth
        findViewById<CusTranslateTextView>(R.id.txtDqbNorthDifference).text = sLabelNorth

        findViewById<CusTranslateTextView>(R.id.txtSzdqbSouthDifference).setTextColor(
            ContextCompat.getColor(
                context, FormatFactory.getPriceTextColor(mobileIndex.hkdqb.szdqbUsed)
            )
        )
        val vLabel2 =
            "${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue("${mobileIndex.hkdqb.szdqb}000", 2)}"
        var usedAmount2 = "${mobileIndex.hkdqb.szdqbUsed}000"
        usedAmount2 = if (usedAmount2.isNotEmpty() && usedAmount2[0] == '-') usedAmount2.substring(1) else usedAmount2
        val sLabel2 = "${FormatFactory.getOpearator(mobileIndex.hkdqb.szdqbUsed)}${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue(usedAmount2, 2)}"
        findViewById<CusTranslateTextView>(R.id.txtSzdqbSouthValue).text = vLabel2
        findViewById<CusTranslateTextView>(R.id.txtSzdqbSouthDifference).text = sLabel2

        findViewById<CusTranslateTextView>(R.id.txtSzdqbNorthDifference).setTextColor(
            ContextCompat.getColor(
                context, FormatFactory.getPriceTextColor(mobileIndex.cscszq.used)
            )
        )
        val vLabelNorth2 = "${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue(mobileIndex.cscszq.turnover, 2)}"
        var usedAmountNorth2 = mobileIndex.cscszq.used
        usedAmountNorth2 = if (usedAmountNorth2.isNotEmpty() && usedAmountNorth2[0] == '-') usedAmountNorth2.substring(1) else usedAmountNorth2
        val sLabelNorth2 = "${FormatFactory.getOpearator(mobileIndex.cscszq.used)}${resources.getString(R.string.rmb)}${FormatFactory.formatPriceValue(usedAmountNorth2, 2)}"
        findViewById<CusTranslateTextView>(R.id.txtSzdqbNorthValue).text = vLabelNorth2
        findViewById<CusTranslateTextView>(R.id.txtSzdqbNorthDifference).text = sLabelNorth2
    }

    /**
     * Only the second callback is handled: it stores the index and renders it. The first and third
     * callbacks do nothing, so the shown values change only when a MobileIndex arrives.
     */
    private fun downloadit() {
        apiManager?.apply {
            getAllMobile({ },
                { mobileIndex->
                    mIndex = mobileIndex
                    updateData(mobileIndex)
                },
                {  }
            )
        }
    }
}
