// Stand-in for Google Play Billing Library 1.x Purchase (not served), written for this app.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from its JSON ("orderId", "productId", "purchaseToken"). */
public class Purchase {
    private final String originalJson;
    private final JSONObject parsedJson;

    /** The signature is not checked by this stand-in, so it is not kept. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
