/*
 * Lays out the controls of a video ad view so they scale with the view's width. A reference width
 * of 320 px holds a base pixel size for each control. When onLayout sees a new width, it stores a
 * size scale (width / 320) and a text scale (width / screen width, using metrics filled in
 * onFinishInflate). adjustLayout then writes the scaled sizes into each control's layout params.
 * Subclasses assign the controls in setupViews, which runs after inflation, so the control fields
 * are null until then.
 */
package pelvarix

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.vpon.ads.R
import kotlin.math.roundToInt

@Suppress("UnnecessaryVariable")
abstract class AbsVponVideoView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr:Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = "AbsVponVideoView"
    }

    /**
     * Reports portrait unless the default display's rotation reads 90 or 270 degrees; a null
     * context, missing window manager or null rotation also yields true.
     */
    class PortraitCheck(private val context:Context?) : () -> Boolean{
        override fun invoke(): Boolean {
            val display = context?.getSystemService(Context.WINDOW_SERVICE)
                    as? WindowManager
            val deviceOrientation: Int? = display?.defaultDisplay?.rotation
            deviceOrientation?.let {
                if(deviceOrientation == Surface.ROTATION_90 || deviceOrientation == Surface.ROTATION_270) {
                    return false
                }
            }
            return true
        }
    }


    /**
     * Reference width in pixels: each size getter returns its base value at exactly this width and
     * base × (width / 320) at any other.
     */
    val DEFAULT_WIDTH : Int = 320
    /**
     * Width divided by DEFAULT_WIDTH, set in onLayout; a 480 px view gives 1.5.
     */
    private var scale : Double = 1.0
    /**
     * View width divided by screen width in pixels; at 1.0 the labels keep their inflated text
     * sizes.
     */
    private var textScale = 1.0f

    /**
     * Dimen sizes in pixels times textScale, recomputed only when textScale is not 1.
     */
    private var scaledTextSizeReplay :Float = 1.0f
    private var scaledTextSizeLearnMore :Float = 1.0f
    private var scaledTextSizeBtnMore :Float = 1.0f


    /**
     * Starts at the reference width, so a view laid out at exactly 320 px never rescales and keeps
     * the base sizes.
     */
    private var currentW : Int = DEFAULT_WIDTH

    var orientationVertical  : () -> Boolean = PortraitCheck(context)
    /**
     * Filled in onFinishInflate; onLayout divides by its widthPixels.
     */
    private val metrics = DisplayMetrics()

    var ad: ImageView? = null
    var logo: ImageView? = null
    var replay: ImageView? = null
    var learnMore: ImageView? = null
    var textureView: TextureView? = null

    var btnAudioSwitcher: Button? = null
    var btnMore: Button? = null
    var btnRestore: Button? = null
    var btnRestoreComplete: Button? = null
    var progressBar: ProgressBar? = null
    var completeCover: View? = null
    var replayPanel: View? = null
    var learnMorePanel: View? = null

    var labelLearnMore: TextView? = null
    var labelReplay: TextView? = null

    /**
     * Both branches yield currentW, since the first applies only when it equals 320.
     */
    open val adWidthInPixel:Int
        get() = if(currentW == DEFAULT_WIDTH) { 320} else currentW

    /**
     * Example: at 640 px wide scale is 2.0, so the ad strip is 30 px tall; the logo becomes 38×30
     * and the more button 170×40 by the same rule.
     */
    open val adHeightInPixel: Int
        get() =if(currentW == DEFAULT_WIDTH){ 15 } else {(15 * scale).roundToInt() }



    open val audioSwitchWidthInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 20 } else {(20 * scale).roundToInt() }

    open val audioSwitchHeightInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 20 } else {(20 * scale).roundToInt() }

    open val learnMoreHeightInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 40 } else {(40 * scale).roundToInt() }

    open val learnMoreWidthInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 40 } else {(40 * scale).roundToInt() }

    open val logoHeightInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 15 } else {(15 * scale).roundToInt() }

    open val logoWidthInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 19 } else {(19 * scale).roundToInt() }

    open val moreHeightInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 20 } else {(20 * scale).roundToInt() }

    open val moreWidthInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 85 } else {(85 * scale).roundToInt() }

    open val replayHeightInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 40 } else {(40 * scale).roundToInt() }

    open val replayWidthInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 40 } else {(40 * scale).roundToInt() }

    open val restoreHeightInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 20 } else {(20 * scale).roundToInt() }

    open val restoreWidthInPixel: Int
        get() = if(currentW == DEFAULT_WIDTH){ 20 } else {(20 * scale).roundToInt() }


    /**
     * Writes the current scaled sizes into each control's existing layout params and reassigns
     * them so the views are laid out again; controls with null params are skipped. Nothing happens
     * unless labelReplay exists and its tag is null, so setting a tag on that label turns resizing
     * off.
     */
    fun adjustLayout() {
        Log.d(TAG, "adjustLayout invoked!!")

        labelReplay?.run {
            if (tag != null) return@run

            ad?.apply {
                layoutParams?.let {
                    it.width = adWidthInPixel
                    it.height = adHeightInPixel
                    layoutParams = it
                }
            }

            logo?.apply {
                layoutParams?.let {
                    it.width = logoWidthInPixel
                    it.height = logoHeightInPixel
                    layoutParams = it
                }
            }

            btnRestore?.apply {
                layoutParams?.let {
                    it.width = restoreWidthInPixel
                    it.height = restoreHeightInPixel
                    layoutParams = it
                }
            }

            btnRestoreComplete?.apply {
                layoutParams?.let {
                    it.width = replayWidthInPixel
                    it.height = restoreHeightInPixel
                    layoutParams = it
                }
            }

            btnAudioSwitcher?.apply {
                layoutParams?.let {
                    it.width = audioSwitchWidthInPixel
                    it.height = audioSwitchHeightInPixel
                    layoutParams = it
                }
            }

            btnMore?.apply {
                layoutParams?.let {
                    it.width = moreWidthInPixel
                    it.height = moreHeightInPixel
                    layoutParams = it
                }
            }

            replay?.run {
                layoutParams?.let {
                    it.width = replayWidthInPixel
                    it.height = replayHeightInPixel
                    layoutParams = it
                }
            }

            learnMore?.run {
                layoutParams?.let {
                    it.width = learnMoreWidthInPixel
                    it.height = learnMoreHeightInPixel
                    layoutParams = it
                }
            }

            // Text is resized only when the view width differs from the screen width; sizes are
            // set in raw pixels because getDimension already returned pixels.
            if (textScale != 1.0f) {
                labelReplay?.run {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSizeReplay)
                }
                labelLearnMore?.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSizeLearnMore)
            }
        }
    }

   abstract fun setupViews()

    /**
     * Metrics are captured before setupViews so the screen width is known by the first layout
     * pass; without a window manager they keep their defaults.
     */
    override fun onFinishInflate() {
        Log.d(TAG, "onFinishInflate invoked!!")
        super.onFinishInflate()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        windowManager?.defaultDisplay?.getMetrics(metrics)
        setupViews()
    }

    /**
     * Rescales only when the bounds changed and the width differs from the last one handled, so
     * repeated passes at the same width do no work.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Log.d(TAG, "onLayout($changed/$l/$t/$r/$b) invoked!!")
        super.onLayout(changed, l, t, r, b)

        orientationVertical()
        if (changed) {
            Log.d(TAG, "width : $currentW")

            if (currentW != r-l) {
                currentW = r - l

                // Example: r - l = 540 on a 1080 px wide screen gives scale 540 / 320 = 1.6875 and
                // textScale 0.5, halving the dimen text sizes.
                scale = r.minus(l).div(DEFAULT_WIDTH.toDouble())
                textScale = (r.minus(l)).div(metrics.widthPixels.toFloat())

                Log.d(TAG, "scale : $scale")
                Log.d(TAG, "textScale : $textScale")
                Log.d(TAG, "textScale != 1f ? ${textScale != 1.0f}")


                if (context != null && textScale != 1.0f) {

                    scaledTextSizeReplay = context.resources.getDimension(R.dimen.size_complete_replay) * textScale
                    scaledTextSizeLearnMore = context.resources.getDimension(R.dimen.size_complete_learn_more) * textScale
                    scaledTextSizeBtnMore =  context.resources.getDimension(R.dimen.size_video_more) * textScale

                    Log.e(TAG, "scaledTextSizeReplay : $scaledTextSizeReplay")
                    Log.e(TAG, "scaledTextSizeLearnMore : $scaledTextSizeLearnMore")
                    Log.e(TAG, "scaledTextSizeBtnMore : $scaledTextSizeBtnMore")
                }

                adjustLayout()

            }
        }
    }
}
