// Stand-in for the Google Mobile Ads SDK: no ad service is reachable here, nothing loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
