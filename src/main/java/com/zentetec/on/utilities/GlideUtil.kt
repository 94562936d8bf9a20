/*
 * Wraps single Glide calls that load a URL or a drawable resource into an ImageView. Every method
 * builds its own request tied to the given context and keeps no state, so the methods can be
 * called in any order.
 */
package com.zentetec.on.utilities

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Loads images into image views with Glide.
 */
class GlideUtil {

    fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun loadImageWithResource(context: Context, resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }

    /**
     * The placeholder shows while the URL loads, and the error image takes its place when the load
     * fails.
     */
    fun loadImageWithPlaceHolderAndError(context: Context, url: String, imageView: ImageView, placeholder: Int, error: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView)
    }

    // always fetched again: neither the memory nor the disk cache is used
    fun loadImageWithSkipCache(context: Context, url: String, imageView: ImageView, placeholder: Int, error: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(error)
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
    }

    /**
     * asBitmap decodes the answer to a still bitmap, so an animated image shows only its first
     * frame.
     */
    fun loadImageAsBitmap(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asBitmap().load(url).into(imageView)
    }
}
