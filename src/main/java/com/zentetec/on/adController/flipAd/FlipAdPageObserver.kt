/*
 * Interface with a single callback for moving on to the next page.
 */
package com.zentetec.on.adController.flipAd

interface FlipAdPageObserver {
    fun toNextPage()
}
