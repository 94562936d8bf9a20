/*
 * Fluent builder describing one span: its range plus an optional relative size and colour.
 */
package com.zentetec.on.utilities

class SpansStatus {

    // -999999 marks a value that was not set
    var size: Float = -999999f
        private set
    /**
     * Because of the sentinel, the colour int -999999 itself can never be applied.
     */
    var color: Int = -999999
        private set

    /**
     * With both bounds left at 0 the range is empty.
     */
    var start: Int = 0
        private set
    var end: Int = 0
        private set


    fun setSize(pSize: Float): SpansStatus {
        this.size = pSize
        return this
    }

    fun setStart(pStart: Int): SpansStatus {
        this.start = pStart
        return this
    }

    fun setEnd(pEnd: Int): SpansStatus {
        this.end = pEnd
        return this
    }

    fun setColor(pColor: Int): SpansStatus {
        this.color = pColor
        return this
    }
}
