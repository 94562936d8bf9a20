/*
 * Is the outermost user wrapper: userInfo holds OldUserInfo, whose user holds OldUser.
 */
package com.zentetec.on.data.gson.oldData

data class OldUserSettings(
    val userInfo: OldUserInfo
) {
}
