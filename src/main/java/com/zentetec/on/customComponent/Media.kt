package com.zentetec.on.customComponent

import android.net.Uri
import com.zentetec.on.adController.itvc.ItvcCombine

/**
 * Wraps a media Uri together with its ad settings.
 */
class Media(val mediaUri: Uri) {
    var googleAdsPath: String? = null
    var itvcCombine : ItvcCombine? = null

    /**
     * equals() implementation is to be consistent with hashcode.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (this === other) {
            return true
        }

        if (other !is Media) {
            return false
        }

        // Only mediaUri counts. Two Media with the same Uri but different ad settings are equal
        // and share a hash.
        return mediaUri == other.mediaUri
    }

    /**
     * Overriding only because of equals
     */
    override fun hashCode(): Int {
        return mediaUri.hashCode()
    }
}
