// Stand-in for Smaato's SmaatoSdk: initialisation has nothing to set up.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private SmaatoSdk() {
    }

    public static void init(Application application, String publisherId) {
    }
}
