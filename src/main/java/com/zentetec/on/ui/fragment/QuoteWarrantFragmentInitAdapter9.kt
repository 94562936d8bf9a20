/*
 * Holds an object that takes a Boolean when called and ignores it.
 */
package com.zentetec.on.ui.fragment

private object QuoteWarrantFragmentInitAdapter9 : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
    }
}
