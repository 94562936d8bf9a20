/*
 * Scrolls a single line of joined texts sideways with a Scroller at steady speed and loops
 * forever. Setting textArray repeats the items and builds the text. startScroll or continueScroll
 * posts resumeScroll, which computes distance and duration from the measured text and view width.
 * computeScroll restarts the loop when a run ends, swapping in any pending array first.
 * pauseScroll and onPause record the offset that continueScroll resumes from.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView : AppCompatTextView {
    private var mSlr: Scroller? = null
    /**
     * Scroll x offset saved by pauseScroll. resumeScroll starts the next run from here.
     */
    private var mXPaused = 0
    private var textArrayWhenScrollEnd: Array<String>? = null
    /**
     * True while no run is active. resumeScroll only proceeds when this is true.
     */
    private var mPaused = true
    private var velocity = 1.0


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    constructor(context: Context) : this(context, null) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle) {
        init()
    }

    /**
     * Stays INVISIBLE until resumeScroll posts a switch to VISIBLE, so the text is never seen
     * unscrolled.
     */
    fun init() {
        setSingleLine()
        setEllipsize(null)
        if (isInEditMode) {
            return
        }
        visibility = INVISIBLE
    }

    /**
     * Posted so the view width is known, and the run restarts from offset 0.
     */
    @JvmOverloads
    fun startScroll(velocity: Double = 1.0) {
        this.velocity =velocity
        post {
            mXPaused = 0
            mPaused = true
            resumeScroll()
        }
    }

    /**
     * Same as startScroll but keeps mXPaused, so the run continues from where it paused.
     */
    fun continueScroll(velocity:Double){
        this.velocity = velocity
        post {
            mPaused = true
            resumeScroll()
        }
    }

    private var originalTextArray: Array<String>? = null
    /**
     * Repeats the items 21 times and joins them with three ideographic spaces. For example,
     * ["A","B"] becomes 42 items with 41 separators. When null is passed, the previous field is
     * kept and the text is rebuilt from it.
     */
    var textArray :Array<String>? = null
        set(textArray) {
            originalTextArray =textArray
            if(textArray!=null){
                // repeat the items so there is enough text to keep scrolling
                val list = mutableListOf<String>()
                repeat(21){
                    list.addAll(textArray.toList())
                }
                field = list.toTypedArray()
            }


            if (field != null) {

                var text =""
                for(i in field!!.indices){
                    if(i!=field!!.size-1){
                        text += field!![i] + "\u3000\u3000\u3000"
                    }else{
                        text += field!![i]
                    }
                }

                this.text = text

            }
        }


    /**
     * With text 1000px wide (plus 20 gives 1020), width 300 and mXPaused 0, it scrolls 720px from
     * x 0 to 720.
     */
    fun resumeScroll() {
        if (!mPaused) return
        setHorizontallyScrolling(true)

        // use LinearInterpolator for steady scrolling
        mSlr = Scroller(context, LinearInterpolator())
        setScroller(mSlr)
        val scrollingLen = calculateScrollingLen()
        val distance = scrollingLen - (width + mXPaused)
        val duration = getDuration().toInt()
        mSlr!!.startScroll(mXPaused, 0, distance, 0, duration)
        invalidate()
        post {
            visibility = VISIBLE
        }
        mPaused = false
    }

    /**
     * Pixel width of the whole current text plus 20px of trailing space.
     */
    private fun calculateScrollingLen(): Int {
        val tp = paint
        val rect = Rect()
        val strTxt = text.toString()
        tp.getTextBounds(strTxt, 0, strTxt.length, rect)
        return rect.width() + 20

    }

    fun pauseScroll() {
        if (null == mSlr) return
        if (mPaused) return
        mPaused = true

        // Keeps the current x so a later resume continues from it instead of jumping back to 0.
        mXPaused = mSlr!!.currX
        mSlr!!.abortAnimation()
    }

    override fun computeScroll() {
        super.computeScroll()
        if (null == mSlr) return
        // Setting mPaused right after startScroll stops later frames from restarting again before
        // the posted resumeScroll runs. That posted call still passes its guard.
        if (mSlr!!.isFinished && !mPaused) {
            textArrayWhenScrollEnd?.let {
                textArray = it
            }
            startScroll(velocity)
            mPaused = true
        }
    }

    /**
     * Gives 500ms per width of one reference glyph, divided by velocity, and scaled by the
     * fraction still left. For example, 720px over a 40px glyph at velocity 1 gives 9000ms. With
     * mXPaused 360 it gives 4500ms.
     */
    private fun getDuration(): Double {
        val tp = paint
        val rect = Rect()
        val strTxt = "一"
        tp.getTextBounds(strTxt, 0, strTxt.length, rect)
        val scrollingLen = (
                calculateScrollingLen()
                    - width).toDouble()
        return (scrollingLen / rect.width() * 500 / velocity * ((scrollingLen - mXPaused)
                / scrollingLen))
    }

    /**
     * Shows this array now if none is set. It is also queued to replace the text each time a run
     * ends.
     */
    fun setTextArrayWhenEndScroll(textArray: Array<String>?) {
        if(this.textArray==null){
            this.textArray = textArray
        }
        textArrayWhenScrollEnd = textArray
    }

    /**
     * Lifecycle hooks: resume from the saved offset at the last velocity, or pause and save the
     * offset.
     */
    fun onResume() {
        continueScroll(velocity)
    }

    fun onPause() {
        pauseScroll()
    }
}
