// Stand-in for Google Play Billing Library 1.x PurchasesUpdatedListener (not served), written for this app.
package com.android.billingclient.api;

import java.util.List;

/** Told how a purchase flow ended; purchases is null when nothing was bought. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
