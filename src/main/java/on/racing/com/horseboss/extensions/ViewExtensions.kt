/*
 * Extension helpers for Android views: short accessors for context and text colour, a vertical
 * slide-out and slide-in pair keyed on translationY, layout inflation into a parent, and Glide
 * image loading. Every loader passes the URL through App.instance.formatUrl and shows the same
 * preload drawable while loading and on failure.
 */
package on.racing.com.horseboss.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.utilities.TopCrop
import on.racing.com.horseboss.core.GlideApp

val View.ctx: Context get() = context

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

// Slides the view up by its own height, only when it is at rest
fun View.slideExit() {
    // Requiring exactly zero means a repeat call while the view is mid-animation or already hidden
    // does not restart the slide.
    if (translationY == 0f)
        // A view 120 px tall ends at translationY -120, fully above its resting place.
        animate().translationY(-height.toFloat())
}

// Slides the view back into place if it was moved up
fun View.slideEnter() {
    if (translationY < 0f)
        animate().translationY(0f)
}

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    // With attachToRoot false, the parent only supplies layout params and the returned view is not
    // yet attached.
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}


fun ImageView.loadImgByRatio(imageUrl: String) {
    // The TopCrop transform is applied to the loaded image before it is shown.
    GlideApp.with(context)
            .load(App.instance.formatUrl(imageUrl))
            .apply(RequestOptions().transform(TopCrop()))
            .error(R.drawable.money18_preload_android)
            .placeholder(R.drawable.money18_preload_android)
            .into(this)
}

fun ImageView.loadImage(imageUrl: String) {
    GlideApp.with(context).load(App.instance.formatUrl(imageUrl))
            .error(R.drawable.money18_preload_android)
            .placeholder(R.drawable.money18_preload_android)
            .into(this)
}

fun ImageView.loadOdnXmlImage(imageUrl: String, sourceCallBack: (Drawable) -> Unit) {
    GlideApp.with(context).load(App.instance.formatUrl(imageUrl))
            .error(R.drawable.money18_preload_android)
            .placeholder(R.drawable.money18_preload_android)
            .into(object : DrawableImageViewTarget(this) {
                // The superclass call puts the drawable into the view first, so the callback runs
                // after the image is displayed.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    super.onResourceReady(resource, transition)
                    sourceCallBack(resource)
                }
            })
}

// Lazy without synchronization, meant for use on a single thread
fun <T> androidLazy(initializer: () -> T) =
        lazy(LazyThreadSafetyMode.NONE, initializer)
