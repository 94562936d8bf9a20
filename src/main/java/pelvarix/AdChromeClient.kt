/*
 * Sets how an ad WebView's chrome behaves: it marks non-error console messages as handled and
 * refuses every geolocation request.
 */
package pelvarix

import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

class AdChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        // Denies access and does not remember the choice.
        callback.invoke(origin, false, false)
    }
}
