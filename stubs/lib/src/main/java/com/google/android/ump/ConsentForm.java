// Stand-in for Google UMP's ConsentForm: only its dismissed listener is used; the stand-in never shows a form.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
