/*
 * Holds one sector's market summary as text values plus its active and listed securities; every
 * property has a default, so a bare instance starts with empty strings and empty lists.
 */
package com.zentetec.on.data.gson

/**
 * Counts, ratios and percentages are kept as strings, so callers must parse them and handle an
 * empty value; isVol is the only property that can change after construction.
 */
data class Overall constructor(
    val dateTime: String = "",
    val sectorId: String = "",
    val sectorName: String = "",
    val diffChange: String = "",
    val previousChange: String = "",
    val sectorTurnover: String = "",
    val sectorTurnoverRatio: String = "",
    val averageTurnover: String = "",
    val averagePE: String = "",
    val sectorVolume: String = "",
    val averageVolume: String = "",
    val noOfUp: String = "",
    val upPercentage: String = "",
    val noOfDown: String = "",
    val downPercentage: String = "",
    val noOfUnchange: String = "",
    val unchangePercentage: String = "",
    val activeSecurity: List<ActiveSecurity> = emptyList(),
    val security: List<Security> = emptyList(),
    var isVol: Boolean = false,
)
