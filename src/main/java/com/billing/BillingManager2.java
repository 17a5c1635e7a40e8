package com.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.admin.linkedphone.Main3Activity;
import com.admin.linkedphone.SessionManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Owns the billing client of one activity. On setup it stores the SKU details JSON of every plan
 * in the session under the plan's id, which is where the purchase buttons read it back from. A
 * completed purchase is handed to Main3Activity, which validates it with the server.
 */
public class BillingManager2 implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager2";

    /** The subscription plans the app sells, as named by SelectPlan and SelectedBusinessNumber. */
    private static final List<String> PLAN_SKUS = Arrays.asList(
            "solopreneur_local_plan",
            "entrepreneur_local_plan",
            "solopreneur_toll_free_plan",
            "entrepreneur_toll_free_plan",
            "entrepreneur_local_plan_renew",
            "entrepreneur_toll_free_plan_renew",
            "small_team_local_plan_renew",
            "small_team_toll_free_plan_renew");

    /** Callbacks to the activity that owns this manager. */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final SessionManager session;
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    private int mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    public BillingManager2(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        session = new SessionManager(activity.getApplicationContext());
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        // Once connected, the plans' details are fetched and stored before the listener hears
        // that setup is done.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetails(new Runnable() {
                    @Override
                    public void run() {
                        mBillingUpdatesListener.onBillingClientSetupFinished();
                    }
                });
            }
        });
    }

    /** Stores each plan's SKU details JSON in the session under its SKU id, then runs onDone. */
    private void querySkuDetails(final Runnable onDone) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(PLAN_SKUS)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                mBillingClientResponseCode = responseCode;
                if (responseCode == BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        session.setgreetingtype(skuDetails.getSku(), skuDetails.getOriginalJson());
                    }
                } else {
                    Log.w(TAG, "SKU details query failed. Response code: " + responseCode);
                }
                onDone.run();
            }
        });
    }

    /** Starts the purchase flow for the given plan. */
    public void initiatePurchaseFlow(final Activity activity, final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching purchase flow for " + skuDetails.getSku());
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                mBillingClientResponseCode = mBillingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /** Called by the billing client when a purchase flow ends. */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        mBillingClientResponseCode = resultCode;
        if (resultCode == BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d(TAG, "Purchase completed: " + purchase.getSku());
                Intent validate = new Intent(mActivity, Main3Activity.class);
                validate.putExtra("validatetoken", "true");
                validate.putExtra("purchasejson", purchase.getOriginalJson());
                mActivity.startActivity(validate);
            }
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (resultCode == BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /** The last response code the billing client gave. */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /** Ends the billing connection. */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
        mIsServiceConnected = false;
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                mBillingClientResponseCode = billingResponseCode;
                // An answer that arrives after destroy() is dropped.
                if (mBillingClient != null && billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /** Runs the request now if connected, or after connecting again. Does nothing once destroyed. */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null) {
            return;
        }
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
