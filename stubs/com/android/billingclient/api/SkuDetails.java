// Stand-in for Google Play Billing Library 1.x SkuDetails (not served), written for this app.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One store item, read from its JSON ("productId"). */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
