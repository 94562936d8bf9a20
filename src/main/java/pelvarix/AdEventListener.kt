/*
 * Callbacks reporting an ad's load, failure, click, open, close and impression.
 */
package pelvarix

interface AdEventListener {
    fun onAdLoaded()

    fun onAdFailed()

    fun onAdClicked()

    fun onAdClosed()

    fun onAdOpened()

    fun onAdImpression()
}
