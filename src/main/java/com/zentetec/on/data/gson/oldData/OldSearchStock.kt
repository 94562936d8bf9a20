/*
 * Holds one search entry's chiName, code and lock value, each as a string.
 */
package com.zentetec.on.data.gson.oldData

data class OldSearchStock (
    val chiName: String,
    val code: String,
    val lock: String
) {
}
