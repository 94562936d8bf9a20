/*
 * Holds an object that is called with no arguments and does nothing.
 */
package com.zentetec.on.ui.fragment

private object QuoteWarrantFragmentGetStockDetail2 : () -> Unit {
    override fun invoke() {
    }
}
