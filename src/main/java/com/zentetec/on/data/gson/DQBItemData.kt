/*
 * Holds one dated row of balance, amount and in/out flow text.
 */
package com.zentetec.on.data.gson

data class DQBItemData(
    val date: String,
    val balance: String,
    val amount: String,
    val in_outFlow: String
)
