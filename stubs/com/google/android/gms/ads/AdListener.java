// Stand-in for the Google Mobile Ads SDK: ad events; since nothing loads, no call arrives.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
