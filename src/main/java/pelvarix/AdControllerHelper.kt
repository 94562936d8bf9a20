/*
 * Static helpers that get a controller by transaction id and then downcast the AdListener2 to
 * InReadAdController or NativeAdController2 to reach its methods. Each helper throws
 * ClassCastException if the controller is of the other type.
 */
package pelvarix

import com.vpon.view.VponVideoView

class AdControllerHelper {
    companion object ControllerOps {
        fun createController(txId: String?): AdListener2<*> {
            return AbsVponAdController.getController(txId)
        }

        fun getVideoView(vponAdController: AdListener2<*>?): VponVideoView {
            // The parameter is nullable, but this non-null cast throws on a null argument.
            return (vponAdController as InReadAdController).createFullScreenVideoView()
        }

        fun pauseAd(vponAdController: AdListener2<*>) {
            (vponAdController as NativeAdController2).startMeasurement()
        }

        /**
         * A null controller passes this nullable cast, and the call is then skipped.
         */
        fun resumeAd(vponAdController: AdListener2<*>?) {
            (vponAdController as NativeAdController2?)?.stopMeasurement()
        }

        fun destroyAd(vponAdController: AdListener2<*>) {
            (vponAdController as NativeAdController2).attachMediaView()
        }

        fun getAdInfo(vponAdController: AdListener2<*>): AdInfo {
            return (vponAdController as InReadAdController).getViewershipListener()
        }
    }
}
