// Stand-in for Google UMP's UserMessagingPlatform: every update answers that no consent is required
// (ConsentStatus.NOT_REQUIRED), so no consent form is ever shown. Callbacks run on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import stubs.ads.AdPlaceholder;

public final class UserMessagingPlatform {
    private static int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            AdPlaceholder.MAIN.post(() -> {
                consentStatus = ConsentStatus.NOT_REQUIRED;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    /** No form is required, so the listener is told at once that there is nothing to show (no error). */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                         final ConsentForm.OnConsentFormDismissedListener listener) {
        AdPlaceholder.MAIN.post(() -> listener.onConsentFormDismissed(null));
    }
}
