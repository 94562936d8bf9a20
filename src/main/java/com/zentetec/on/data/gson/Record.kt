/*
 * Wraps a mutable list of RecordStock entries in one stocks field.
 */
package com.zentetec.on.data.gson

import java.util.ArrayList

data class Record constructor(
    val stocks: ArrayList<RecordStock>
)
