/*
 * Holds one stock record with two flags and renders a short text form of it.
 */
package com.zentetec.on.data.dao

data class StockRecordDB(var id: Long = 0,
                         var stockCode: String = "",
                         var stockLocation: String = "",
                         var lock: Boolean = false,
                         var delay: Boolean = false) {

    override fun toString(): String {
        // Location is left out. For example, id 7 and code "ABC" with both flags set give "7 ABC L
        // D".
        var result = "$id ${stockCode}"

        if (lock) {
            result += " L"
        }

        if (delay) {
            result += " D"
        }

        return result
    }
}
