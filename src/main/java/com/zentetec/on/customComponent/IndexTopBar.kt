/*
 * Shows three index tiles (left, middle, right) in a bar and fills them from one MobileIndex.
 * refresh does the same steps for each tile: label, value, change icon, formatted change,
 * percentage, sign-based colour, and a click handler. The click handler logs an analytics event
 * and opens the quote screen for that index code. setColor turns a raw difference string into one
 * of three FormatFactory colours.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.MobileIndex

class IndexTopBar : FrameLayout {



    companion object {
        const val TAG = "IndexTopBar"
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Each constructor ends here. It inflates the layout straight into this FrameLayout, so the
     * tile views refresh looks up are its children.
     */
    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_index_top_bar, this)
        if (isInEditMode) {
            return
        }
    }


    /**
     * Can be called again on every data update. Each call re-sets all texts, icons and colours,
     * and replaces each tile's click listener, so only one listener per tile is ever active.
     */
    fun refresh(data: MobileIndex) {
        val hsi = data.hsi

        with(findViewById<CusTranslateTextView>(R.id.index_label_left)) {
            setText("恒指")
        }
        with(findViewById<CusTranslateTextView>(R.id.index_value_left)) {
            setText(hsi.value)
        }
        with(findViewById<ImageView>(R.id.index_indicator_left)) {
            // The icon is chosen from the raw difference string. The colours below go through
            // setColor's numeric sign check instead.
            setImageDrawable(ContextCompat.getDrawable(context, FormatFactory.getPriceChangeIcon(hsi.difference)))
        }
        with(findViewById<CusTranslateTextView>(R.id.index_diff_left)) {
            // The change is formatted with 2 decimals. The percentage is derived by FormatFactory
            // from the value and difference strings.
            setText(FormatFactory.getChangeValueFormat(hsi.difference,2))
        }
        with(findViewById<CusTranslateTextView>(R.id.index_diff_percent_left)) {
            setText(FormatFactory.calcPercentageByDifference(hsi.value,hsi.difference))
        }

        // Value, change and percentage all share one colour, taken from the sign of the
        // difference.
        setColor(findViewById(R.id.index_value_left),hsi.difference)
        setColor(findViewById(R.id.index_diff_left),hsi.difference)
        setColor(findViewById(R.id.index_diff_percent_left),hsi.difference)

        with(findViewById<ConstraintLayout>(R.id.container_left)){
            setOnClickListener {
                // Logs the tile tap with its index code and label, then navigates to that code's
                // quote page.
                AnalyticsHelper.logUrchinFirebase_3TopIndex(context,"HSI","恒指")
                App.getInstance().goToQuoteActivity(context,"HSI")
            }
        }





        // Middle tile: the same steps as the left tile, driven by hscei.
        val hscei = data.hscei
        with(findViewById<CusTranslateTextView>(R.id.index_label_middle)) {
            setText("國指")
        }
        with(findViewById<CusTranslateTextView>(R.id.index_value_middle)) {
            setText(hscei.value)
        }
        with(findViewById<ImageView>(R.id.index_indicator_middle)) {
            setImageDrawable(ContextCompat.getDrawable(context, FormatFactory.getPriceChangeIcon(hscei.difference)))
        }
        with(findViewById<CusTranslateTextView>(R.id.index_diff_middle)) {
            setText(FormatFactory.getChangeValueFormat(hscei.difference,2))
        }
        with(findViewById<CusTranslateTextView>(R.id.index_diff_percent_middle)) {
            setText(FormatFactory.calcPercentageByDifference(hscei.value,hscei.difference))
        }


        setColor(findViewById(R.id.index_value_middle),hscei.difference)
        setColor(findViewById(R.id.index_diff_middle),hscei.difference)
        setColor(findViewById(R.id.index_diff_percent_middle),hscei.difference)

        with(findViewById<ConstraintLayout>(R.id.container_middle)){
            setOnClickListener {
                AnalyticsHelper.logUrchinFirebase_3TopIndex(context,"HSCEI","國指")
                App.getInstance().goToQuoteActivity(context,"HSCEI")
            }
        }



        // Right tile: the same steps, driven by hstech.
        val hstech = data.hstech
        with(findViewById<CusTranslateTextView>(R.id.index_label_right)) {
            setText("科指")
        }
        with(findViewById<CusTranslateTextView>(R.id.index_value_right)) {
            setText(hstech.value)
        }
        with(findViewById<ImageView>(R.id.index_indicator_right)) {
            setImageDrawable(ContextCompat.getDrawable(context, FormatFactory.getPriceChangeIcon(hstech.difference)))
        }
        with(findViewById<CusTranslateTextView>(R.id.index_diff_right)) {
            setText(FormatFactory.getChangeValueFormat(hstech.difference,2))
        }
        with(findViewById<CusTranslateTextView>(R.id.index_diff_percent_right)) {
            setText(FormatFactory.calcPercentageByDifference(hstech.value,hstech.difference))
        }

        setColor(findViewById(R.id.index_value_right),hstech.difference)
        setColor(findViewById(R.id.index_diff_right),hstech.difference)
        setColor(findViewById(R.id.index_diff_percent_right),hstech.difference)

        with(findViewById<ConstraintLayout>(R.id.container_right)){
            setOnClickListener {
                // The label passed to analytics here is its own literal and is not read from the
                // tile's label view.
                AnalyticsHelper.logUrchinFirebase_3TopIndex(context,"HSTECH","科技指")
                App.getInstance().goToQuoteActivity(context,"HSTECH")
            }
        }

    }

    /**
     * Parses diff as a double and falls back to 0.0 when parsing throws. It then passes "1", "-1"
     * or "0" to FormatFactory, so only the sign matters. For example, "-12.5" gives "-1", and
     * "abc" gives "0", the neutral colour.
     */
    private fun setColor(textView: TextView,diff:String){
        var curDiff = 0.0
        try {
            curDiff = diff.toDouble()
        }catch (e: Exception){}
        when{
            curDiff>0.0 -> textView.setTextColor(ContextCompat.getColor(context, FormatFactory.getPriceTextColor("1")))
            curDiff<0.0 -> textView.setTextColor(ContextCompat.getColor(context, FormatFactory.getPriceTextColor("-1")))
            else -> textView.setTextColor(ContextCompat.getColor(context, FormatFactory.getPriceTextColor("0")))
        }

    }




}
