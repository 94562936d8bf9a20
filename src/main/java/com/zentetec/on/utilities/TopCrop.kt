/*
 * Scales a bitmap for Glide until it covers the target size, centres it across and pins its top,
 * then draws it into a pooled bitmap so whatever falls outside the target is cut. equals, hashCode
 * and updateDiskCacheKey tie every instance to one ID for Glide's memory and disk cache keys.
 */
package com.zentetec.on.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Like center crop, but keeps the top of the image: scaled to fill the target, cut off below.
 */
class TopCrop : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // An input already at the target size comes back as it is, with no new bitmap.
        if (toTransform.width == outWidth && toTransform.height == outHeight) return toTransform
        // The larger ratio makes the image cover both sides. 100x200 into 100x100 gives max(1,
        // 0.5) = 1, no shift across, and the lower 100 rows fall off. 200x100 into 100x100 also
        // gives 1, and the shift of (100 - 200) / 2 = -50 cuts 50 columns from each side.
        val scale = maxOf(outWidth.toFloat() / toTransform.width, outHeight.toFloat() / toTransform.height)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((outWidth - toTransform.width * scale) / 2f, 0f)
        // A null source config falls back to ARGB_8888.
        val result = pool.get(outWidth, outHeight, toTransform.config ?: Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(toTransform, matrix, Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG))
        return result
    }

    /**
     * All instances are equal and share the ID's hash, so Glide reuses cached results of any
     * TopCrop.
     */
    override fun equals(other: Any?) = other is TopCrop

    override fun hashCode() = ID.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    companion object {
        private const val ID = "com.zentetec.on.utilities.TopCrop"
    }
}
