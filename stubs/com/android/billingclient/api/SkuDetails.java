// Stand-in for the Google Play Billing library: the Play Store billing service is not on this machine.
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
