// Stand-in for the Vpon SDK's VponMobileAds: initialisation has nothing to set up.
package com.vpon.ads;

import android.content.Context;

public class VponMobileAds {
    public static void initialize(Context context) {
    }
}
