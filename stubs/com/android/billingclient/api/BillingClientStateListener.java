// Stand-in for Google Play Billing Library 1.x BillingClientStateListener (not served), written for this app.
package com.android.billingclient.api;

/** Told when a connection started by BillingClient.startConnection is set up or lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
