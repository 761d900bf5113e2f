// Stand-in for the Google Play Billing library: the Play Store billing service is not on this machine.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
