// Stand-in for Google Play Billing Library 1.x SkuDetailsResponseListener (not served), written for this app.
package com.android.billingclient.api;

import java.util.List;

/** Receives the answer to BillingClient.querySkuDetailsAsync; the list is null on failure. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
