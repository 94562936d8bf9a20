/*
 * Serializable value holding landindId and landingParm, compared by value as a data class.
 */
package com.zentetec.on.data

import java.io.Serializable

data class LandingData(
    val landindId : String,
    val landingParm : String
) : Serializable {
}
