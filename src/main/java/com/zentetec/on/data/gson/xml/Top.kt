/*
 * Ranking model with a nullable mode, a nullable type and a nullable list of TopStock entries.
 */
package com.zentetec.on.data.gson.xml

data class Top(val mode: String?,
               val rank: ArrayList<TopStock>?,
               val type: String?)
