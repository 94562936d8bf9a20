/*
 * Holds userPID, userPassword, userLoginStatus and userName, each kept as a string.
 */
package com.zentetec.on.data.gson.oldData

data class OldUser(
    val userPID: String,
    val userPassword: String,
    val userLoginStatus: String,
    val userName: String
) {
}
