// Stand-in for Google Play Billing Library 1.x BillingClient (not served), written for this app.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing client that never reaches a store. It connects at once, answers SKU queries from the
 * small catalogue below, and every purchase flow ends unpaid (USER_CANCELED, no purchase), unless
 * a test has queued a purchase with {@link #setPendingTestPurchase(String)}. Answers are posted to
 * the main looper, as a real client answers later; under Robolectric's paused looper a test runs
 * them with shadowOf(Looper.getMainLooper()).idle().
 */
public class BillingClient {

    /** Response codes passed to the listeners and returned by launchBillingFlow. */
    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Product types. */
    public interface SkuType {
        String SUBS = "subs";
    }

    /**
     * The store catalogue stand-in: SKU id, price, price in micros, title. The ids and prices are
     * the app's plans as SelectPlan, SelectVirtualNumber and SelectedBusinessNumber show them.
     */
    private static final String[][] CATALOGUE = {
            {"solopreneur_local_plan", "$14.99", "14990000", "Solopreneur Plan"},
            {"entrepreneur_local_plan", "$19.99", "19990000", "Entrepreneur Plan"},
            {"solopreneur_toll_free_plan", "$24.99", "24990000", "Solopreneur Plan"},
            {"entrepreneur_toll_free_plan", "$39.99", "39990000", "Entrepreneur Plan"},
            {"entrepreneur_local_plan_renew", "$19.99", "19990000", "Entrepreneur Plan"},
            {"entrepreneur_toll_free_plan_renew", "$39.99", "39990000", "Entrepreneur Plan"},
            {"small_team_local_plan_renew", "$49.99", "49990000", "Small Team Plan"},
            {"small_team_toll_free_plan_renew", "$99.99", "99990000", "Small Team Plan"},
    };

    private static Purchase pendingTestPurchase;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * FOR TESTS ONLY; main code must never call this. Queues one purchase: the next
     * launchBillingFlow for the SKU named by the JSON's "productId" reports OK with a Purchase
     * built from this JSON (which should also carry "orderId" and "purchaseToken"). Pass null to
     * clear the queue.
     */
    public static synchronized void setPendingTestPurchase(String originalJson) {
        if (originalJson == null) {
            pendingTestPurchase = null;
            return;
        }
        try {
            pendingTestPurchase = new Purchase(originalJson, "");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not purchase JSON: " + originalJson, e);
        }
    }

    /** Takes the queued test purchase if it is for this SKU, leaving it queued otherwise. */
    private static synchronized Purchase takePendingTestPurchase(String sku) {
        Purchase purchase = pendingTestPurchase;
        if (purchase == null || !purchase.getSku().equals(sku)) {
            return null;
        }
        pendingTestPurchase = null;
        return purchase;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers with the catalogue entries for the asked SKUs of the asked type; unknown SKUs are left out. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                }
            });
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            for (String[] row : CATALOGUE) {
                if (row[0].equals(sku) && SkuType.SUBS.equals(params.getSkuType())) {
                    details.add(catalogueEntry(row));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    private static SkuDetails catalogueEntry(String[] row) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", row[0]);
            json.put("type", SkuType.SUBS);
            json.put("price", row[1]);
            json.put("price_amount_micros", Long.parseLong(row[2]));
            json.put("price_currency_code", "USD");
            json.put("title", row[3]);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the purchase flow. The flow later reports USER_CANCELED with no purchases, or OK with
     * the queued test purchase when one is queued for this SKU.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final Purchase purchase = takePendingTestPurchase(params.getSkuDetails().getSku());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    return;
                }
                if (purchase == null) {
                    purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesListener.onPurchasesUpdated(BillingResponse.OK, purchases);
                }
            }
        });
        return BillingResponse.OK;
    }
}
