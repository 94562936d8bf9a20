package com.zentetec.on.amazon

import android.util.Base64

/**
 * Encodes the push subscription requests for the post body.
 */
class Calc {
    fun base64_enc(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
