/*
 * Wraps a single OldUser record under the user field.
 */
package com.zentetec.on.data.gson.oldData

data class OldUserInfo(
    val user: OldUser
) {
}
