/*
 * Holds an ad target and ad id as a serializable value, printed by toString.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import java.io.Serializable

data class OpxAdObj(
    val target: String,
    val ad_id: String
) : Serializable {
    override fun toString(): String {
        return "OpxAdObj(target=$target, ad_id=$ad_id)"
    }
}
